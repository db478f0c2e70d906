package com.bellatec.facehub.api;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, but the series list is transient, so it comes back null after deserialization and
 * getSeriesNames then gives "...".
 */
public class Section implements Serializable{
	public String name;
	public String fullName;
	public String id;
	private Emoticon cover;
	public transient ArrayList<Series> series = new ArrayList<Series>();
	/**
	 * Stays 0 until a server response sets it; it is compared with the stored time to decide
	 * whether series must be fetched again.
	 */
	public long modified_at = 0;

    public Emoticon getCover() {
        return cover;
    }

    public void setCover(Emoticon cover) {
        this.cover = cover;
    }

    public enum SectionStatus{NONE,GETTING,FAIL}
	private SectionStatus status = SectionStatus.NONE;
	public void setStatus(SectionStatus st){
		status = st;
	}
	public SectionStatus getStatus(){
		return status;
	}
	/**
	 * Joins the non-null series names with a full-width comma, e.g. "A，B"; an empty or null list,
	 * or all names null, gives "...".
	 */
	public String getSeriesNames() {
		String retString = "";
		if(series == null)
			retString = "...";
		else {
			if (series.size() > 0) {
				retString = series.get(0).name != null ? series.get(0).name : "";
				for (int i = 1; i < series.size(); i++)
					if (series.get(i).name != null)
						retString = retString + "，" + series.get(i).name;
			}
			if(retString == null || retString.equals(""))
				retString = "...";
		}
		return retString;
	}
	/**
	 * Forwards to the shared Recommend instance, which owns the GETTING status guard against
	 * duplicate fetches.
	 */
	public void getSeriesFromServer(final ResultHandlerInterface resultHandler) {
		FacehubApi.getApi().recommend.getSeriesOfSectionFromServer(this, resultHandler);


	}
}
