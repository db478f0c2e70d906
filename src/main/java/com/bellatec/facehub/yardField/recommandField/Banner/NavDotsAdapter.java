/*
 * Builds one dot image per recommendation header for a banner indicator. The caller sets the
 * selected page with setCurrentPosition and then refreshes the list. After that, the dot at that
 * position gets the selected drawable and every other dot gets the plain one.
 */
package com.bellatec.facehub.yardField.recommandField.Banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatec.facehub.Api.Recommend;
import com.bellatec.facehub.R;

import java.util.ArrayList;

public class NavDotsAdapter extends BaseAdapter{
    private Context mContext;

    public NavDotsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    private ArrayList<Recommend.Header> headers = new ArrayList<Recommend.Header>();

    public void setHeaders(ArrayList<Recommend.Header> headers) {
        this.headers = headers;
    }

    /**
     * Both start at -1, meaning no page, so no dot is drawn selected until setCurrentPosition is
     * called.
     */
    private int currentPosition = -1;//当前页数
    private int lastPosition = -1;//上一个页数

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override public int getCount() {
        return headers.size();
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.nav_dot_item, parent, false);
            convertView.setTag(position);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.nav_dot_image);

        if(lastPosition != -1 && position == lastPosition){
            img.setImageResource(R.drawable.nav_dot);
        }

        if (position == currentPosition) {
            img.setImageResource(R.drawable.nav_dot_selected);
        } else {
            img.setImageResource(R.drawable.nav_dot);
        }
        // Records the selection just drawn; since this runs for each row, it ends each pass
        // holding currentPosition.
        lastPosition = currentPosition;

        return convertView;
    }
}
