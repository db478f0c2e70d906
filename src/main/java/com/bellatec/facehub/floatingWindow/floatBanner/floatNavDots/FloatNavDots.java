/*
 * Draws a row of page-indicator dots in a horizontal list, one dot per page, with the current page
 * shown in the selected image. Callers call setCount first, which sizes the list to fit that many
 * dots and selects the first one, then call setCurrent as the page changes. Both methods write
 * fields that the inner adapter reads on every redraw, so notifying the adapter is what makes a
 * change appear.
 */
package com.bellatec.facehub.floatingWindow.floatBanner.floatNavDots;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.view.HorizontalListView;

public class FloatNavDots extends FrameLayout {

    private Context context;
    HorizontalListView dotListView;
    FloatNavAdapter adapter;
    private View mainView;
    /**
     * Dot total and selected index, shared with the adapter; current starts at -1, so no dot is
     * selected until setCount runs.
     */
    int count=0;
    int current=-1;

    public FloatNavDots(Context context) {
        super(context);
        init(context);
    }

    public FloatNavDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatNavDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatNavDots(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context)
    {
        this.context=context;
        mainView = LayoutInflater.from(context).inflate(R.layout.float_nav_dots,null);
        this.addView(mainView);

        dotListView=(HorizontalListView)mainView.findViewById(R.id.float_dots);
        adapter=new FloatNavAdapter();

        dotListView.setAdapter(adapter);
    }

    public void setCount(int c)
    {
        this.count=c;

        Resources r=context.getResources();
        // Pixel width of the list: each dot takes its height plus a margin on both sides, e.g. 5
        // dots with 8px height and 2px margin give 5*(8+2*2)=60px.
        int realDotCount=c*(r.getDimensionPixelSize(R.dimen.float_dot_height)+r.getDimensionPixelSize(R.dimen.float_dot_margin)*2);

        // Keeps the list's existing height; the centering rule only takes effect when the list
        // sits in a RelativeLayout.
        RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(realDotCount, dotListView.getLayoutParams().height);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);

        dotListView.setLayoutParams(p);

        current = 0;
        adapter.notifyDataSetChanged();
    }

    public void setCurrent(int c)
    {
        // No range check: a value outside 0..count-1 matches no position, so every dot is drawn
        // unselected.
        current=c;
        adapter.notifyDataSetChanged();
    }

    class FloatNavAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView==null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.float_nav_dot_item, parent, false);
                Holder h = new Holder();
                h.imgView = (ImageView) convertView.findViewById(R.id.dot_img);
                convertView.setTag(h);

            }
            // The image is set on every call, for new and reused rows alike, because a recycled
            // row may still show another dot's state.
            Holder holder = (Holder) convertView.getTag();

            if(position==current)
                holder.imgView.setImageResource(R.drawable.dot_selected);
            else
                holder.imgView.setImageResource(R.drawable.dot_unselected);

            return convertView;
        }

        class Holder{
            ImageView imgView;
        }
    }

}
