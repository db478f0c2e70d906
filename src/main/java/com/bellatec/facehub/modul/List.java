/*
 * Models one emoticon list. It holds the list's emoticons in memory and sends every change of
 * membership, name, order or location to the list API from FacehubApi. Apart from
 * changeEmoticonPosition, which reorders the local array before reporting the new order, the
 * mutating methods leave the local array alone and pass the work to that API. The batch
 * addEmoticon also raises each emoticon's collect count and sends one P5 record event per
 * emoticon. saveToDB debounces writes: each call cancels the pending save and schedules
 * ListDAO.save one second later on this instance's own single-thread scheduler.
 */
package com.bellatec.facehub.modul;

import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.RecordEventApi;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class List {
    /**
     * These share-target strings match the type values that PackageDetail.share compares against.
     */
    public static final String timeline = "timeline";
    public static final String wechat = "wechat";
    public static final String qq = "qq";
    public static final String weibo = "weibo";
    public static final String TYPE_SYSTEM = "default_system";
    public String uid;
    public String type = "user";
    public Emoticon cover;
    public Long id;
    public boolean hasDetail;

    public long modifiedAt;

    public Emoticon getCover() {
        // An explicit cover wins; otherwise the first emoticon is used, and null comes back only
        // when both are absent.
        return cover != null ? cover : emoticons.size() > 0 ? emoticons.get(0) : null;
    }

    public void setCover(Emoticon cover) {
        this.cover = cover;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isUserList() {
        // The uids "recent" and "hot" are the only ones excluded; uid must be non-null, since
        // equals is called on it.
        return !uid.equals("recent") && !uid.equals("hot");
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modified_at) {
        this.modifiedAt = modified_at;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String id) {
        uid = id;
    }

    public enum ShareState {none, yes, no}

    public String name;

    /**
     * Starts at none, a third state distinct from yes and no.
     */
    protected ShareState canShare = ShareState.none;

    private ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();

    public List(String uid) {
        this.uid = uid;
        emoticons = new ArrayList<Emoticon>();
    }

    public String getName() {
        return name;
    }

    public Emoticon getEmotcionAt(int index) {
        // An index past the end gives null instead of throwing, but a negative index still reaches
        // ArrayList.get and throws.
        return emoticons.size() > index ? emoticons.get(index) : null;
    }

    public Emoticon getEmoticonById(String id) {
        for (int i = 0; i < emoticons.size(); i++) {
            // Linear scan that returns the first emoticon whose uid equals id, or null when none
            // matches.
            if (emoticons.get(i).getUId().equals(id))
                return emoticons.get(i);
        }
        return null;
    }


    public int getFileSize() {
        int size = 0;
        for (int i = 0; i < emoticons.size(); i++) {
            size += emoticons.get(i).getFsize();
        }
        return size;
    }

    public int getIndexByEmoticon(Emoticon emoticon) {
        // Uses Emoticon.equals and returns -1 when the emoticon is not in the list.
        return emoticons.indexOf(emoticon);
    }

    public void addEmoticon(Emoticon emoticon) {
        // Unlike the batch overload, this wraps the single emoticon without raising collect or
        // recording events.
        ArrayList<Emoticon> emoticonsArr = new ArrayList<Emoticon>();
        emoticonsArr.add(emoticon);
        FacehubApi.getApi().getListApi().add(this, emoticonsArr);
    }

    public void addEmoticon(ArrayList<Emoticon> emoticonsArr) {
        ArrayList<com.bellatec.facehub.modul.RecordEvent> recordEvents = new ArrayList<RecordEvent>();
        for (int i = 0; i < emoticonsArr.size(); i++) {
            // Each emoticon's collect is raised before the API call, and each one yields a single
            // P5 event; all of them go out in one batch.
            emoticonsArr.get(i).collect++;
            recordEvents.add(new RecordEvent(RecordEvent.EventKey.P5, emoticonsArr.get(i).getUId()));
        }
        RecordEventApi.getInstance().updateBatch(recordEvents);
        FacehubApi.getApi().getListApi().add(this, emoticonsArr);
    }

    public void removeEmoticon(Emoticon emoticon) {
        ArrayList<Emoticon> emoticonsArr = new ArrayList<Emoticon>();
        emoticonsArr.add(emoticon);
        FacehubApi.getApi().getListApi().remove(this, emoticonsArr);
    }

    public void removeEmoticon(ArrayList<Emoticon> emoticonsArr) {
        FacehubApi.getApi().getListApi().remove(this, emoticonsArr);
    }

    public int getCount() {
        return emoticons.size();
    }

    public void rename(String new_name) {
        // The API call is skipped when the name is unchanged; new_name must be non-null.
        if (!new_name.equals(getName())) {
            FacehubApi.getApi().getListApi().rename(this, new_name);
        }
    }

    public String getShareUrl() {
        return "http://www.sharehost.example//showPackage/" + uid;
    }

    public void save(String destination) {
        FacehubApi.getApi().getListApi().savePackage(destination, this);
    }

    public int getWeight() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }

    public void setEmoticons(ArrayList<Emoticon> emos) {
        emoticons = emos;
    }

    public void saveToDB() {
        // cancel(false) lets a save that is already running finish. For example, three calls
        // within one second produce a single ListDAO.save, made one second after the last call.
        if (saveTask != null)
            saveTask.cancel(false);
        // A captured final reference so that the anonymous Runnable saves this list.
        final List list = this;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ListDAO.save(list);
            }
        };
        saveTask = worker.schedule(task, 1, TimeUnit.SECONDS);
    }

    /**
     * 修改指定表情的位置至 to
     */
    public void changeEmoticonPosition(int from, int to) {
        if (from != to) {
            // The target index counts positions after removal. For [a,b,c,d], moving 0 to 2 gives
            // [b,c,d] and then [b,c,a,d]. A target past the new end appends.
            Emoticon emo = emoticons.get(from);
            emoticons.remove(from);
            if (to >= emoticons.size())
                emoticons.add(emo);
            else
                emoticons.add(to, emo);
            // The position call runs only after the local order has changed, so the API sees the
            // new arrangement.
            FacehubApi.getApi().getListApi().position(this);
        }
    }

    /**
     * 从list移动到dest
     */
    public void move(ArrayList<Emoticon> emoticons, List dest) {
        // Sends the given emoticons from this list to dest through the list API.
        FacehubApi.getApi().getListApi().move(this, dest, emoticons);
    }

    public void move(Emoticon emoticon, List dest) {
        ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
        emoticons.add(emoticon);
        FacehubApi.getApi().getListApi().move(this, dest, emoticons);
    }


    /**
     * The pending debounced save; it stays null until the first saveToDB call.
     */
    ScheduledFuture<?> saveTask;
    /**
     * Each List instance creates its own scheduler.
     */
    ScheduledExecutorService worker = newWorker();

    private static ScheduledExecutorService newWorker() {
        // One core thread, which may time out after one idle second, so an idle list keeps no
        // thread alive.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

}
