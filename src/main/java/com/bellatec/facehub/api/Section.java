/*
 * Models one recommendation section: its names, id, cover, the series Recommend fills in, a fetch
 * status, and a page-by-page list of packages loaded by section name. getSeriesFromServer hands
 * the section to the shared Recommend instance, which reads and sets its status. series, body and
 * gettingMore are transient, so after deserialization the lists are null and the flag is false;
 * getSeriesNames and getMore handle that.
 */
package com.bellatec.facehub.api;

import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.models.Package;
import com.bellatec.facehub.presenter.PackageListPresenter;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable{
	public String name;
	public String fullName;
	public String id;
	private Emoticon cover;
	public transient ArrayList<Series> series = new ArrayList<Series>();
	public long modified_at = 0;

    public Emoticon getCover() {
        return cover;
    }

    public void setCover(Emoticon cover) {
        this.cover = cover;
    }

    /**
     * Set by Recommend: GETTING while a series request runs and blocks a second one, FAIL after an
     * error, NONE otherwise.
     */
    public enum SectionStatus{NONE,GETTING,FAIL}
	private SectionStatus status = SectionStatus.NONE;
	public void setStatus(SectionStatus st){
		status = st;
	}
	public SectionStatus getStatus(){
		return status;
	}
	/**
	 * Joins the non-null series names with a full-width comma, so names A, null, B give "A，B"; a
	 * null list, an empty list or all-null names give "...".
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
	public void getSeriesFromServer(final ResultHandlerInterface resultHandler) {
		FacehubApi.getApi().recommend.getSeriesOfSectionFromServer(this, resultHandler);


	}

	/** The section's packages loaded so far, page by page (getMore). */
	public transient ArrayList<List> body = new ArrayList<List>();
	public boolean hasMore = true;
	/**
	 * Not transient, unlike body; getMore resets it when body comes back null, so paging restarts
	 * from page one.
	 */
	private int pagesLoaded = 0;
	private transient boolean gettingMore = false;

	/**
	 * Requests the next page of the section's packages (by its name, as the square's package list
	 * pages them); the page is added to body and a section_more ResultEvent is posted. Returns
	 * false when the last page has been loaded already. While a page is on its way no second one
	 * is requested.
	 */
	public boolean getMore() {
		if (body == null) {
			body = new ArrayList<List>();
			pagesLoaded = 0;
			hasMore = true;
		}
		if (!hasMore) return false;
		// Returns true without a request while one is in flight, meaning more may still come.
		if (gettingMore) return true;
		gettingMore = true;
		final int limit = PackageListPresenter.LIMIT;
		// Asks for page pagesLoaded + 1, LIMIT packages per page.
		FacehubApi.getApi().getPackageApi().get(limit, pagesLoaded + 1, name, new ResultHandlerInterface() {
			@Override
			public void onResponse(Object response) {
				java.util.List<Package> packages = (java.util.List<Package>) response;
				for (Package pkg : packages) {
					List l = new List(pkg.id);
					l.setName(pkg.name);
					l.sub_title = pkg.sub_title;
					l.description = pkg.description;
					l.source = pkg.source;
					l.collect = pkg.collect;
					ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
					// Content emoticons are handles by id only; here only the cover gets a format
					// and URLs.
					if (pkg.contents != null)
						for (String id : pkg.contents) emoticons.add(Emoticon.getUnique(id));
					l.setEmoticons(emoticons);
					if (pkg.cover_detail != null) {
						Emoticon cover = Emoticon.getUnique(pkg.cover_detail.id);
						cover.setFormat(pkg.cover_detail.format);
						cover.setFileUrl(Emoticon.Size.MEDIUM, pkg.cover_detail.medium_url);
						cover.setFileUrl(Emoticon.Size.FULL, pkg.cover_detail.full_url);
						l.setCover(cover);
					}
					body.add(l);
				}
				pagesLoaded++;
				// A full page keeps hasMore true, so when the total is an exact multiple of LIMIT,
				// one more request returns an empty page and ends paging.
				hasMore = packages.size() >= limit;
				gettingMore = false;
				ResultEvent rs = new ResultEvent(ResultEvent.Type.section_more);
				rs.section = Section.this;
				EventBus.getDefault().post(rs);
			}

			@Override
			public void onError(Exception e) {
				// pagesLoaded is unchanged, so the next getMore asks for the same page again.
				gettingMore = false;
				ResultEvent rs = new ResultEvent(new Status(Status.Type.fail, Status.Message.server_denied), ResultEvent.Type.section_more);
				rs.section = Section.this;
				EventBus.getDefault().post(rs);
			}
		});
		return true;
	}
}
