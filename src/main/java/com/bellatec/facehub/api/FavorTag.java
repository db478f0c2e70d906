/*
 * Records a favor, none or disfavor verdict for one tag text within a series, persisted as a row
 * of the FAVORTAG table. getUnique returns the one cached object per series and tag text, and
 * every real state change saves the row and broadcasts a FavorTagChangeEvent.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.events.FavorTagChangeEvent;

import de.greenrobot.event.EventBus;

public class FavorTag{
    public Long id; //IN TABLE

    public Series series;

    public String tagContent="";//IN TABLE
    protected STATE state= STATE.none;//IN TABLE
    public long modified_at=0;

    protected String emoticons_uid;
    protected String series_uid;

    public STATE getState() {
        return state;
    }

    /**
     * Acts only on an actual change: it stamps modified_at, lets the series react, saves, then
     * posts the event on the default EventBus. series must be set before calling.
     */
    public void setState(STATE state) {
        if(this.state!=state){
            this.state = state;
            this.modified_at=System.currentTimeMillis();
            series.tagStateChange();
            save();
            FavorTagChangeEvent event=new FavorTagChangeEvent();
            event.series=this.series;
            EventBus.getDefault().post(event);
        }
    }

    public enum STATE {
        favor, none,disfavor
    }

    public FavorTag(String tagContent){
        this.tagContent=tagContent;
        this.modified_at= System.currentTimeMillis();
    }

    public FavorTag(){
        this.modified_at= System.currentTimeMillis();
        this.state= STATE.none;
    }

    public boolean save(){
        FavorTagDao.save(this);
        return true;
    }

    static FavorTag getUnique(Series series,String tagContent){
        return FavorTagDao.getUniqueObject(series, tagContent);
    }

    @Override
    public String toString() {
        // Rows loaded from the database carry only series_uid until getUnique attaches the series.
        String sID="";
        if(series!=null){
            sID=series.uid;
        }else{
            sID=series_uid;
        }
        return "FAVORTAG id: "+this.id+" SeriesID: "+sID+" tagContent: "+this.tagContent+" state: "+this.state;
    }

}
