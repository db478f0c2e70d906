/*
 * Models an emoticon package: an ordered list of emoticons with a uid, database id, name, type,
 * modification time and share state. Adding, removing, renaming, reordering and moving do not
 * change the list in place. They hand this List to the list API from FacehubApi, except
 * changeEmoticonPosition, which reorders locally first and then reports the new order. Database
 * writes go through saveToDB, which queues ListDAO.save on a single-thread scheduler that belongs
 * to each instance.
 */
package com.bellatec.facehub.api;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/* Facehub List (Package)
 *
 * 可运用在相当于表情包这一概念
 * 多放在ListContainer中保存
 */

public class List {
    public static final String timeline = "timeline"; //一些类型(如时间线")

    public enum ShareState{none, yes, no}

    public static final String TYPE_SYSTEM = "default_system";   //系统内置表情
    public static final String wechat = "wechat";
    public static final String weibo = "weibo";
    public static final String qq = "qq";


    protected ShareState canShare = ShareState.none;
    /**
     * Row id in the LIST table. It stays null until ListDAO first inserts this List, which stores
     * the new row id here.
     */
    protected Long id;
    protected String uid;
    protected String name;
    public boolean hasDetail;   //List应当意味着可以有详细页面

    private Emoticon cover;
    protected String type;
    private long modifiedAt;

    private ArrayList<Emoticon> emoticons = new ArrayList<>();

    public Emoticon getCover() {
        // An explicit cover wins; otherwise the first emoticon is used, and an empty list with no
        // cover gives null.
        return (cover!=null)?cover:(emoticons.size()>0?emoticons.get(0):null);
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
        this.uid = id;
    }


    public String getName() {
        return name;
    }

    public List(String uid) {
        this.uid = uid;
        emoticons = new ArrayList<>();
    }

    /**
     * An index at or past the end gives null instead of throwing; on a 3-item list, index 3
     * returns null.
     */
    public Emoticon getEmotcionAt(int index){
        return emoticons.size()>index?emoticons.get(index):null;
    }

    /**
     * Linear scan comparing uids; the first match is returned, or null when none matches.
     */
    public Emoticon getEmoticonById(String id) {
        for (int i = 0; i < emoticons.size(); i++) {
            if (emoticons.get(i).getUId().equals(id)) {
                return emoticons.get(i);
            }
        }
        return null;
    }

    /**
     * Adds up getFsize of every emoticon into an int, giving 0 for an empty list.
     */
    public int getFileSize() {
        int sum = 0;
        for (int i = 0; i < emoticons.size(); i++) {
            sum += emoticons.get(i).getFsize();
        }
        return sum;
    }

    /**
     * Uses equals through ArrayList.indexOf, so it returns -1 when the emoticon is absent.
     */
    public int getIndexByEmoticon(Emoticon Emoticon) {
        return emoticons.indexOf(Emoticon);
    }

    /**
     * Unlike the batch overload, this path neither bumps collect nor records an event before
     * forwarding.
     */
    public void addEmoticon(Emoticon Emoticon) {
        ArrayList<Emoticon> emoticonsArr = new ArrayList<>();
        emoticonsArr.add(Emoticon);
        FacehubApi.getApi().getListApi().add(this, emoticonsArr);
    }

    /**
     * Each emoticon gets its collect counter incremented and a P5 event keyed by its uid. All
     * events go out in one batch before the list API adds the emoticons.
     */
    public void addEmoticon(ArrayList<Emoticon> emoticonsArr) {
        ArrayList<RecordEvent> recordEvents = new ArrayList<>();

        for(int i=0;i<emoticonsArr.size();i++){
            emoticonsArr.get(i).collect++;          //添加(收藏), collect++
            recordEvents.add(new RecordEvent(RecordEvent.EventKey.P5,emoticonsArr.get(i).getUId()));
        }
        RecordEventApi.getInstance().updateBatch(recordEvents);
        FacehubApi.getApi().getListApi().add(this, emoticonsArr);
    }

    public void removeEmoticon(Emoticon emoticon){
        ArrayList<Emoticon> emoticonsArr = new ArrayList<>();
        emoticonsArr.add(emoticon);
        FacehubApi.getApi().getListApi().remove(this, emoticonsArr);
    }

    public void removeEmoticon(ArrayList<Emoticon> emoticonsArr){
        FacehubApi.getApi().getListApi().remove(this, emoticonsArr);
    }

    public int getCount() {
        return emoticons.size();
    }

    public void rename(String new_name) {
        // Skips the API call when the name is unchanged.
        if (!new_name.equals(getName())) {
            FacehubApi.getApi().getListApi().rename(this, new_name);
        }
    }

    public String getShareUrl() {
        return "http://www.facehub.me//showPackage/" + uid;
    }

    public void save(String destination) {
        FacehubApi.getApi().getListApi().savePackage(destination, this);
    }

    public int getWeight() {
        return 0;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the backing list itself, so a caller's changes alter this List directly.
     */
    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }

    protected void setEmoticons(ArrayList<Emoticon> emos) {
        this.emoticons = emos;
    }

    /**
     * Holds the most recently scheduled save so the next saveToDB can cancel it.
     */
    ScheduledFuture<?> saveTask;
    ScheduledExecutorService worker = newWorker();

    /**
     * One core thread that may time out after a second idle, so a List with no pending save keeps
     * no live thread.
     */
    private static ScheduledExecutorService newWorker() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
    // Debounced save: a pending save is cancelled and rescheduled one second later
    protected void saveToDB() {
        // cancel(false) lets a save that has already started run to completion.
        if(saveTask!=null)
            saveTask.cancel(false);
        final List list = this;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ListDAO.save(list);
            }
        };
        saveTask = worker.schedule(task,1, TimeUnit.SECONDS);
    }

    /**
     * The target index counts positions after the removal. With [a,b,c], moving 0 to 2 removes a
     * to give [b,c]; since 2 is at least the size, a is appended, giving [b,c,a]. Moving 2 to 0
     * gives [c,a,b]. The list API is told the new order afterwards.
     */
    public void changeEmoticonPosition(int from, int to) {
        if(from!=to){
            Emoticon emo = emoticons.get(from);
            emoticons.remove(from);
            if(to>=emoticons.size())
                emoticons.add(emo);
            else
                emoticons.add(to,emo);
            FacehubApi.getApi().getListApi().position(this);
        }
    }

    public void move(ArrayList<Emoticon> emoticons, List dest){
        FacehubApi.getApi().getListApi().move(this, dest, emoticons);
    }

    public void move(Emoticon emoticon, List dest){
        ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
        emoticons.add(emoticon);
        FacehubApi.getApi().getListApi().move(this, dest, emoticons);
    }
}
