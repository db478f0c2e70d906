/*
 * Holds one sticker series: its emoticons in stored order, its tags, and tagsInfo, which maps each
 * tag to the emoticons it covers. The favor, none and disfavor tag lists are built lazily from
 * allTags and cached until tagStateChange clears them. tagStateChange also rebuilds the ranked
 * emoticon list that getEmoticons and getEmoticonsByCount return. Instances come through SeriesDAO
 * via getUnique, and the collect count is fetched over HTTP once and then kept in collectCount.
 */
package com.bellatec.facehub.api;

import android.database.sqlite.SQLiteDatabase;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Series
{

    /**
     * Database row id; null means the row was never inserted, so SeriesDAO.save inserts rather
     * than updates.
     */
    public Long id = null;

    public int showRows = 0;

    /**
     * -1 means the count has not been fetched yet, which makes getCollectCount issue a request.
     */
    private int collectCount = -1;

    private boolean isFavor = false;

    public ArrayList<FavorTag> allTags = new ArrayList<FavorTag>();
    /**
     * Lazy caches of allTags filtered by state; null means the next getter call rebuilds them, and
     * tagStateChange resets them to null.
     */
    private ArrayList<FavorTag> favorTags = null;
    private ArrayList<FavorTag> disFavorTags = null;
    private ArrayList<FavorTag> noneStates = null;

    public boolean isFavor()
    {
        return isFavor;
    }

    protected void setIsFavor(boolean isFavor)
    {
        this.isFavor = isFavor;
    }
    public String uid;
    public String name;
    public String belongToSectionId;


    public long modified_at;

    private Emoticon background;

    public Emoticon getBackground()
    {
        return background;
    }

    protected void setBackground(Emoticon background)
    {
        this.background = background;
    }

    /**
     * Built on first call from the favor-state tags in allTags and sorted by modified_at
     * ascending, so tags stamped 30 and 10 come back as 10, 30; later calls return the same list
     * until tagStateChange resets it.
     */
    public ArrayList<FavorTag> getFavorTags()
    {
        if(favorTags == null){
            favorTags = new ArrayList<FavorTag>();
            for(FavorTag tag : allTags){
                if(tag.getState() == FavorTag.STATE.favor){
                    favorTags.add(tag);
                }
            }
            Collections.sort(favorTags, new Comparator<FavorTag>() {
                @Override
                public int compare(FavorTag lhs, FavorTag rhs) {
                    return (int)(lhs.modified_at - rhs.modified_at);
                }
            });
        }
        return favorTags;
    }

    /**
     * Same lazy build and ascending modified_at order as getFavorTags, for tags in the none state.
     */
    protected ArrayList<FavorTag> getNoneStates()
    {
        if(noneStates == null){
            noneStates = new ArrayList<FavorTag>();
            for(FavorTag tag : allTags){
                if(tag.getState() == FavorTag.STATE.none){
                    noneStates.add(tag);
                }
            }
            Collections.sort(noneStates, new Comparator<FavorTag>() {
                @Override
                public int compare(FavorTag lhs, FavorTag rhs) {
                    return (int)(lhs.modified_at - rhs.modified_at);
                }
            });
        }
        return noneStates;
    }

    /**
     * Same lazy build and ascending modified_at order as getFavorTags, for tags in the disfavor
     * state.
     */
    public ArrayList<FavorTag> getDisFavorTags()
    {
        if(disFavorTags == null){
            disFavorTags = new ArrayList<FavorTag>();
            for(FavorTag tag : allTags){
                if(tag.getState() == FavorTag.STATE.disfavor){
                    disFavorTags.add(tag);
                }
            }
            Collections.sort(disFavorTags, new Comparator<FavorTag>() {
                @Override
                public int compare(FavorTag lhs, FavorTag rhs) {
                    return (int)(lhs.modified_at - rhs.modified_at);
                }
            });
        }
        return disFavorTags;
    }

    /**
     * Call after any tag's state changes, or the cached tag lists and the ranked order keep
     * showing the old states.
     */
    protected void tagStateChange() {
        disFavorTags = null;
        favorTags = null;
        noneStates = null;

        // Ranking works on a copy, so emoticons keeps its stored order for saving.
        ordered = new ArrayList<Emoticon>(emoticons);

        // Ranks are reset first because the loop below only adds and subtracts.
        for(Emoticon emo : ordered){
            emo._rank_ = 0;
        }
        // tagsInfo needs a list for every tag in allTags. Each emoticon gains 5 per favor tag
        // listing it and loses 5 per disfavor tag; none tags add nothing, so one in two favor tags
        // and one disfavor tag ends at 5.
        for(FavorTag tag : allTags){
            for(Emoticon emo : tagsInfo.get(tag)){
                switch (tag.getState()){
                    case favor:
                        if(emo != null) emo._rank_ += 5;
                        break;
                    case none:
                        if(emo == null){
                            Logger.e("hehe", this.getClass().getName() + " : emo null ? " + (emo == null) );
                        }
                        break;
                    case disfavor:
                        if(emo != null) emo._rank_ -= 5;
                        break;
                }
            }
        }

        // Highest rank first; Collections.sort is stable, so emoticons with equal rank keep their
        // stored order.
        Collections.sort(ordered, new Comparator<Emoticon>() {
            @Override
            public int compare(Emoticon lhs, Emoticon rhs) {
                return rhs._rank_ - lhs._rank_;
            }
        });
    }

    /**
     * 获取排序后的emoticons.
     * @param count 获取的数量.
     * @return Emoticons
     */
    public ArrayList<Emoticon> getEmoticonsByCount(int count){
        // A count above the list size copies the whole ranked list; otherwise the first count
        // entries are taken, so 10 emoticons and count 4 give the top four, and a count of 0 or
        // less gives an empty list.
        ArrayList<Emoticon> emoticons;
        if(count>getEmoticons().size()){
            emoticons = new ArrayList<Emoticon>(getEmoticons());
        }else{
            emoticons = new ArrayList<Emoticon>();
            for(int i = 0 ; i < count ; i++){
                emoticons.add(getEmoticons().get(i));
            }
        }
        return emoticons;
    }

    /**
     * Emoticons in stored order, written to the CONTENTS column by SeriesDAO.
     */
    protected ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
    protected ArrayList<Emoticon> ordered = null;//按照优先级排序以后的表情包.

    /**
     * 获取优先级排序后的表情.
     * @return ArrayList<Emoticon>
     */
    public ArrayList<Emoticon> getEmoticons(){
        // If tagStateChange has never run, the order is just a copy of emoticons with no ranking
        // applied.
        if(ordered == null){
            ordered = new ArrayList<Emoticon>(emoticons);
        }
        return ordered;
    }

    /**
     * ordered is not rebuilt here, so once set it keeps the old emoticons until tagStateChange
     * runs.
     */
    public void setEmoticons(ArrayList<Emoticon> emoticons){
        this.emoticons = emoticons;
    }
    /**
     * Resolved on each call by belongToSectionId through the recommend API; nothing is cached.
     */
    public Section getBelongToSection() {
        return FacehubApi.getApi().recommend.getSectionById(belongToSectionId);
    }

    /**
     * transient, so Java serialization skips it; SeriesDAO.inflate fills it with one entry per
     * non-NONE tag.
     */
    public transient HashMap<FavorTag, ArrayList<Emoticon>> tagsInfo = new HashMap<FavorTag, ArrayList<Emoticon>>();

    /**
     * If tagsInfo has no entry for this series' NONE tag, one is added listing every emoticon that
     * no other tag covers; with emoticons A, B, C and a single tag on A, NONE gets B and C, in
     * HashSet order.
     */
    protected void calculateNoneTag(){
        //这里看有没有none的tag
        FavorTag none = FavorTag.getUnique(this, "NONE");
        Logger.i("hehe", "none tag  series_UID = " + none.series.uid);
        if (!tagsInfo.containsKey(none))
        {
            //没有就说明有一些是没有tag的
            Set<Emoticon> all = new HashSet<Emoticon>(emoticons);
            HashSet<Emoticon> has_tag = new HashSet<Emoticon>();
            for (FavorTag fTag : tagsInfo.keySet())
            {
                has_tag.addAll(tagsInfo.get(fTag));
            }
            all.removeAll(has_tag);
            tagsInfo.put(none, new ArrayList<Emoticon>(all));
        }
    }
    public Series(){}
    public Series(String series_uid){
        this.uid = series_uid;
    }

    public void save(){
        SeriesDAO.save(this, true);
    }


    public static Series getUnique(String series_uid){
        FacehubApi.getApi().setFakeCacheSize((int) (FacehubApi.getApi().getFakeCacheSize() + 8192.0 * Math.random()));
        // Returns the shared instance cached by uid in SeriesDAO, loading or creating it on first
        // use.
        return SeriesDAO.getUniqueObject(series_uid);
    }

    /**
     * Same shared lookup, reading through the given database when the uid is not cached yet.
     */
    public static Series getUnique(String series_uid, SQLiteDatabase db){
        return SeriesDAO.getUniqueObject(series_uid, db);
    }

    public interface GetFavorCountResult{
        public void onResult(int count);
    }

    public void getCollectCount(final GetFavorCountResult resultHandler){
        // The first call answers asynchronously from the HTTP response; once collectCount is set,
        // later calls answer at once. If the response lacks data.collect, the handler gets 0 and
        // collectCount stays -1, so the next call asks again.
        if(collectCount == -1){
            RequestParams params = FacehubApi.getApi().getUser().getParams(true);
            params.add("id", uid);
            FacehubApi.getApi().getClient().get("https://www.sticker-service.example/recommends/get_series_detail", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        collectCount = response.getJSONObject("data").getInt("collect");
                        resultHandler.onResult(collectCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultHandler.onResult(0);
                    }
                }
            });

        }else{
            resultHandler.onResult(collectCount);
        }
    }

    /**
     * 重新获取一次series_detail
     * @param resultHandler
     */
    public void reGetDetail(ResultHandlerInterface resultHandler) {
        // Without a uid there is nothing to request, and resultHandler is not called.
        if(uid!=null){
            FacehubApi.getApi().recommend.getSeriesDetail(uid,resultHandler);
        }
    }
}
