/*
 * Models one emoticon collection as an ordered in-memory list of Emoticon objects plus display and
 * sharing metadata. Changes such as add, remove, rename, move, reorder and save-as-package are not
 * applied locally, except reordering. Each one is forwarded, with this list, to the list API
 * obtained from FacehubApi. Share-permission changes are broadcast as ShareTriggerEvent on the
 * default EventBus. Database writes are debounced: saveToDB cancels any pending write and
 * schedules a new one a second later on one scheduler thread shared by all instances.
 */
package com.bellatec.facehub.models;

import com.bellatec.facehub.Event.ShareTriggerEvent;
import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.RecordEventApi;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class List {
    /**
     * none means setCanShare has never been called on this instance, so isCanShare can report
     * three states rather than a plain boolean.
     */
    public enum ShareState{
        none,yes,no
    }
    public static final String TYPE_SYSTEM = "default_system";
    /**
     * Destination strings compared by share; wechat and timeline both go through wechat.shareURL,
     * with the destination passed on so that call can tell them apart.
     */
    public static final String qq = "qq";
    public static final String wechat = "wechat";
    public static final String weibo = "weibo";
    public static final String timeline = "timeline";
    public String type = "user";//"system"表示为系统(default_*)分组,因为某些不能删除. "user"是用户自建(和这个一样的)分组,可以删除

    public String uid;
    public String name;
    public long modifiedAt;
    public Emoticon cover;
    public boolean hasDetail = false;
    public int collect;
    public String description;
    public String source;
    /**
     * Handle of the pending delayed save; saveToDB cancels it before scheduling a new one, so only
     * the latest request runs.
     */
    ScheduledFuture<?> saveTask;

    public Long id;
    /**
     * Index order matters: getEmotcionAt, changeEmoticonPosition and the getCover fallback all
     * work by position in this list.
     */
    private ArrayList<Emoticon> emoticons=new ArrayList<>();

    public Emoticon getCover() {
        // An explicitly set cover wins; otherwise the first emoticon is used, and null is returned
        // for an empty list without a cover.
        return cover!=null?cover:emoticons.size()>0?emoticons.get(0):null;
    }

    protected ShareState canShare = ShareState.none;

    public ShareState isCanShare() {
        return canShare;
    }

    /**
     * The tri-state is updated first, then the event carries this list and the flag to
     * subscribers; it is posted even when the value did not change.
     */
    public void setCanShare(boolean canShare) {
        this.canShare = canShare ? ShareState.yes : ShareState.no;
        ShareTriggerEvent event = new ShareTriggerEvent();
        event.list = this;
        event.canShare = canShare;
        EventBus.getDefault().post(event);
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public int getCollect() {
        return collect;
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

    /**
     * Only uids "recent" and "hot" count as non-user lists; a null uid throws NullPointerException
     * here.
     */
    public boolean isUserList(){
        if((uid.equals("recent")) || (uid.equals("hot")) ){
            return false;
        }
        return true;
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

    public String getName(){
        return name;
    }
    private static final ScheduledExecutorService SHARED_WORKER = Executors.newSingleThreadScheduledExecutor();
    /**
     * All Lists share one single-thread scheduler, so delayed saves run one at a time and
     * in order.
     */
    ScheduledExecutorService worker = SHARED_WORKER;

    public List(String uid){
        this.uid=uid;

        emoticons=new ArrayList<>();
    }
    public Emoticon getEmotcionAt(int index){

        // Indices at or past the size give null, e.g. size 3 and index 3 returns null; a negative
        // index still throws from ArrayList.get.
        return (emoticons.size()>index)?emoticons.get(index):null;
    }
    /**
     * Linear scan returning the first emoticon whose uid equals id, or null when none matches.
     */
    public Emoticon getEmoticonById(String id){
        for(int i=0;i<emoticons.size();i++){
            if(emoticons.get(i).getUId().equals(id)){
                return emoticons.get(i);
            }
        }
        return null;
    }
    /**
     * Sum of every emoticon's getFsize, accumulated in an int, so a total beyond Integer.MAX_VALUE
     * wraps around; an empty list gives 0.
     */
    public int getFileSize() {
        int count=0;
        for(int i=0;i<emoticons.size();i++){
            count+=emoticons.get(i).getFsize();
        }
        return count;
    }
    public int getIndexByEmoticon(Emoticon object){
        // Uses equals, returning -1 when the emoticon is not in this list.
        return emoticons.indexOf(object);
    }
    /**
     * Unlike the batch overload, this path neither increments collect nor records a P5 event.
     */
    public void addEmoticon(Emoticon object){
        ArrayList<Emoticon> emos =new ArrayList<>();
        emos.add(object);
        FacehubApi.getApi().getListApi().add(this,emos);
    }
    /**
     * Each emoticon's collect count is bumped and one P5 record event per emoticon is queued, then
     * all are sent as one batch before the API add; an empty input still sends an empty batch.
     */
    public void addEmoticon(ArrayList<Emoticon> object){

        ArrayList<RecordEvent> rec_events = new ArrayList<>();
        for(int i=0;i<object.size();i++){
            object.get(i).collect++;
            rec_events.add(new RecordEvent(RecordEvent.EventKey.P5,object.get(i).getUId()));
        }
        RecordEventApi.getInstance().updateBatch(rec_events);

        FacehubApi.getApi().getListApi().add(this,object);
    }
    public void removeEmoticon(Emoticon object){
        ArrayList<Emoticon> emos =new ArrayList<>();
        emos.add(object);
        FacehubApi.getApi().getListApi().remove(this,emos);
    }
    public void removeEmoticon(ArrayList<Emoticon> object){
        FacehubApi.getApi().getListApi().remove(this,object);
    }
    public int getCount(){
        return emoticons.size();
    }
    /**
     * Skips the API call when the name is unchanged; a null new_name throws, while a null current
     * name lets the rename go through.
     */
    public void rename(String new_name){
        if(!new_name.equals(getName()))
            FacehubApi.getApi().getListApi().rename(this,new_name);
    }
    public String getShareUrl(){
        return "http://www.stickers.example/showPackage/"+uid;
    }

    public void share(String destination) {
        // The cover image path is null when there is no cover, and each share target receives that
        // null as is.
        String imgPath = getCover() != null ? getCover().getAutoPath() : null;
        // Unknown destinations fall through and do nothing; a null destination throws here.
        if (destination.equals(qq)) {
            FacehubApi.getApi().qq.sharePackage(FacehubApi.getActivity(), this, imgPath);
        } else if (destination.equals(wechat) || destination.equals(timeline)) {
            FacehubApi.getApi().wechat.shareURL(FacehubApi.getContext(), getShareUrl(), getName(), "", imgPath, destination);
        } else if (destination.equals(weibo)) {
            try {
                FacehubApi.getApi().weibo.shareContent(FacehubApi.getContext(), imgPath, getShareUrl());
            } catch (IOException e) {
                // A failed weibo share is only printed, so callers get no signal of it.
                e.printStackTrace();
            }
        }
    }

    public void save(String destination) {
        FacehubApi.getApi().getListApi().savePackage(destination,this);
    }
    public int getWeight(){

        // Every list reports weight 0.
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The live backing list is returned, not a copy, so edits by callers change this list
     * directly.
     */
    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }

    public void setEmoticons(ArrayList<Emoticon> emoticons) {
        this.emoticons = emoticons;
    }
    /**
     * Debounce: e.g. calls at 0 s and 0.5 s cancel the first task and save once at about 1.5 s;
     * cancel(false) lets a save already running finish.
     */
    public void saveToDB(){
        if(saveTask!=null){
            saveTask.cancel(false);
        }
        // Inside the anonymous Runnable, this would mean the Runnable, so the list is captured in
        // a local first.
        final List li=this;
        Runnable task = new Runnable(){

            @Override
            public void run() {

                ListDAO.save(li);
            }};
        saveTask=worker.schedule(task, 1, TimeUnit.SECONDS);
    }

    /**
     * The element is removed first, so to applies to the shortened list: with [a,b,c,d], moving 0
     * to 3 leaves [b,c,d], size 3, so a is appended as [b,c,d,a]; moving 3 to 0 gives [d,a,b,c].
     * The new order is then pushed through the position call, and an out-of-range from throws.
     */
    public void changeEmoticonPosition(int from, int to) {
        if(from==to)return;
        final Emoticon emo=emoticons.get(from);
        emoticons.remove(from);
        if(to>=emoticons.size()){
            emoticons.add(emo);
        }else{
            emoticons.add(to,emo);
        }
        FacehubApi.getApi().getListApi().position(this);
    }
    public void move(ArrayList<Emoticon> emoticons, List dest) {
        // This list is the source and dest is the target; the local emoticons are not changed
        // here.
        FacehubApi.getApi().getListApi().move(this,dest,emoticons);
    }

    public void move(Emoticon emoticon, List receiverList) {
        ArrayList<Emoticon> emoticons = new ArrayList<>();
        emoticons.add(emoticon);
        FacehubApi.getApi().getListApi().move(this,receiverList,emoticons);
    }

    /** A package's sub title, as the recommend section's packages carry it. */
    public String sub_title;
    public String getSub_title() {
        return sub_title;
    }
}
