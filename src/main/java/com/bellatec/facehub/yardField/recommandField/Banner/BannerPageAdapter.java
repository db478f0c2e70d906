/*
 * Supplies the pages of a banner pager from a list of recommendation headers. Each page shows the
 * header's emoticon image at full size. Tapping a page opens RcmmdDetailActivity for the list id
 * held in the header's content. setHeaders swaps the backing list. Because getItemPosition reports
 * every page as gone, a data-set change rebuilds all pages instead of keeping the old ones.
 */
package com.bellatec.facehub.yardField.recommandField.Banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.Recommend;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.view.ResizableImageView;

import java.util.ArrayList;

public class BannerPageAdapter extends PagerAdapter{
    private Context mContext;
    public BannerPageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Starts empty so getCount returns 0 before setHeaders is called; setHeaders replaces the
     * reference rather than copying the list.
     */
    private ArrayList<Recommend.Header> headers = new ArrayList<Recommend.Header>();

    public void setHeaders(ArrayList<Recommend.Header> headers) {
        this.headers = headers;
    }

    @Override public int getCount() {
        return headers.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated layout itself, so a view
        // belongs to a page only when it is that same object.
        return view == ((FrameLayout) object);
    }
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rcmmd_banner_item, container, false);

        // The header's content string is stored as the view's tag so the shared click listener can
        // read which list to open.
        String listId = headers.get(position).content;

        layout.setTag(listId);
        layout.setOnClickListener(new OnBannerPageClicked());

        // The image is decoded from the local full-size file on the calling thread each time a
        // page is instantiated.
        Bitmap b = BitmapFactory.decodeFile(headers.get(position).emoticon.getFilePath(Emoticon.Size.FULL));
        ResizableImageView bannerImage = (ResizableImageView) layout.findViewById(R.id.banner_image);
        bannerImage.setImageBitmap(b);


        container.addView(layout);
        return layout;
    }
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout) object);
    }


    class OnBannerPageClicked implements View.OnClickListener{

        @Override public void onClick(View view) {

            String listId = (String) view.getTag();
            Intent intent = new Intent(mContext, RcmmdDetailActivity.class);
            Bundle bd = new Bundle();
            bd.putString("listId",listId);
            intent.putExtras(bd);
            mContext.startActivity(intent);
        }
    }
}
