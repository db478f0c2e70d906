/*
 * A ViewPager adapter that builds one page per Emoticon in its list, each page holding a GifView.
 * setEmoticons copies a whole list, while setEmoticon replaces the list with a single item and
 * sets relativeMode. Both call notifyDataSetChanged, and because getItemPosition returns
 * POSITION_NONE, every live page is destroyed and rebuilt on each change.
 */
package com.bellatec.facehub.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.gifDisplay.GifView;

import java.util.ArrayList;

class PreviewAdapter extends PagerAdapter {
    private ArrayList<Emoticon> emoticons = new ArrayList<>();
    private boolean relativeMode = false;

    Context mContext;
    LayoutInflater mLayoutInflater;

    public PreviewAdapter(Context context){
        mContext = context;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setEmoticons(ArrayList<Emoticon> emo){
        relativeMode = false;
        // Copies the list, so later changes to the caller's list do not change getCount.
        emoticons = new ArrayList<>(emo);
        notifyDataSetChanged();
    }

    public void setEmoticon(Emoticon emo){
        relativeMode = true;
        emoticons = new ArrayList<>();
        emoticons.add(emo);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so callers that modify it change the pages without a notify.
     */
    public ArrayList<Emoticon> getEmoticons() {
        return emoticons;
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page is still valid, which forces
        // instantiateItem to run again for each visible position.
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the match
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the layout params come from the container, and the
        // page is added explicitly below.
        View itemView = mLayoutInflater.inflate(R.layout.preview_item, container, false);

        GifView imageView = (GifView) itemView.findViewById(R.id.preview_image);
        // A failed download wins even if a full-size file path exists. Otherwise the full-size
        // file is shown, and with neither, the loading asset named in the string resource is
        // shown.
        if (emoticons.get(position).getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL){
            imageView.setGifAssets("load_fail.png");
        }else if (emoticons.get(position).getFilePath(Emoticon.Size.FULL) != null)
            imageView.setGifPath(emoticons.get(position).getFilePath(Emoticon.Size.FULL));
        else {
            imageView.setGifAssets(itemView.getResources().getString(R.string.loading_asset_name));
        }
        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires preview_item's root to be a FrameLayout, or a ClassCastException is
        // thrown here.
        container.removeView((FrameLayout) object);
    }
}
