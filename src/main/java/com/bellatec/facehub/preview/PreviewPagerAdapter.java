/*
 * Pages a ViewPager through emoticons, one full-size image per page, taken either from a List
 * model or from a plain ArrayList of search results. Each setter stores its source, sets mLength
 * (the value getCount reports) and calls notifyDataSetChanged. The ArrayList setter turns
 * isInSearch on and nothing in this class turns it off, so from then on instantiateItem reads
 * emoticons instead of mList.
 */
package com.bellatec.facehub.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.R;
import com.bellatec.facehub.view.OldDrawee;

import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {
    private List mList;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean isInSearch = false;
    private ArrayList<Emoticon> emoticons = new ArrayList<>();
    int mLength = 0;
    Context mContext;
    LayoutInflater mLayoutInflater;

    public PreviewPagerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public List getmList() {
        return mList;
    }

    /**
     * A null list only zeroes the count. It keeps the old mList and calls
     * notifyDataSetChanged, so the pager is told the count changed.
     */
    public void setEmoticons(List list) {
        if (list == null) {
            mLength = 0;
            notifyDataSetChanged();
        } else {
            mList = list;
            mLength = mList.getCount();
            notifyDataSetChanged();
        }
    }

    /**
     * The length is taken as given, is not checked against list.getCount(), and becomes the page
     * count.
     */
    public void setEmoticons(List list, int length) {
        mList = list;
        mLength = length;
        notifyDataSetChanged();
    }


    public void setEmoticons(ArrayList<Emoticon> emoticons) {
        this.emoticons = emoticons;
        isInSearch = true;
        mLength = emoticons.size();
        notifyDataSetChanged();
    }

    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }


    /**
     * POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so a
     * new source shows even on pages already built.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself, as instantiateItem returns it.
        return view == ((FrameLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Emoticon emo;
        // Inflate the page layout
        View itemView = mLayoutInflater.inflate(R.layout.preview_item, container, false);

        // Retrieve the image view
        OldDrawee gifView = (OldDrawee) itemView.findViewById(R.id.preview_image);

        if (isInSearch) {
            // With an empty search list no page view is added to the container and null is
            // returned.
            if (emoticons.size() == 0)
                return null;
            emo = emoticons.get(position);
        } else {
            emo = mList.getEmotcionAt(position);
        }
        gifView.setEmoticon(emo, Emoticon.Size.FULL);

        // Add the page to the container
        container.addView(itemView);

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((FrameLayout) object);

    }


}
