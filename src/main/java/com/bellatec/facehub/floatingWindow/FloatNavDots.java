/*
 * Draws a centered row of page-indicator dots in a horizontal list, one dot per page, with the
 * current page drawn as selected. setCount sizes the list to fit the dots and resets the selection
 * to the first dot, and setCurrent moves the selection. Both rebind through the inner adapter,
 * which reads count and current from the enclosing view. scrollTo smooth-scrolls the list to a
 * given dot.
 */
package com.bellatec.facehub.floatingWindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.view.HorizontalListView;

public class FloatNavDots extends FrameLayout{
    HorizontalListView dotListView;
    FloatNavAdapter adapter;
    private Context context;

    int count = 0;
    /**
     * -1 selects no dot until setCount or setCurrent sets a real index.
     */
    int current = -1;
    private View mainView;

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

    private void init(Context context) {
        this.context = context;
        // Inflated without a parent, so the root's layout attributes from the XML are dropped and
        // addView applies this frame's default params.
        mainView = LayoutInflater.from(context).inflate(R.layout.float_nav_dots, null);
        addView(mainView);
        
        dotListView = (HorizontalListView)findViewById(R.id.float_dots);
        adapter = new FloatNavAdapter(context);
        dotListView.setAdapter(adapter);
    }

    public void scrollTo(int pos) {
        // Requires the list's layout manager to be a LinearLayoutManager; the cast throws
        // otherwise.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) dotListView.getLayoutManager();
        layoutManager.smoothScrollToPosition(dotListView, null, pos);
    }

    public void setCount(int count) {
        this.count  = count;

        Resources resources = context.getResources();
        // Each dot takes its height plus a margin on both sides. Example: 5 dots, 8 px high, 2 px
        // margin give 5 * (8 + 2 * 2) = 60 px.
        int width = count * (resources.getDimensionPixelSize(R.dimen.float_dot_height) +
                resources.getDimensionPixelSize(R.dimen.float_dot_margin) * 2);
        // Keeps the current height. RelativeLayout params mean the list's parent in float_nav_dots
        // must be a RelativeLayout for the centering rule to apply.
        RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(
                width, dotListView.getLayoutParams().height);
        lyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dotListView.setLayoutParams(lyParams);
        // A new count always restarts the selection at the first dot.
        current = 0;

        adapter.notifyDataSetChanged();
    }

    public void setCurrent(int current) {
        this.current = current;

        adapter.notifyDataSetChanged();
    }

    class FloatNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater layoutInflater;

        public FloatNavAdapter (Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = layoutInflater.inflate(R.layout.float_nav_dot_item,
                    parent, false);
            DotHolder viewHolder = new DotHolder(convertView);
            viewHolder.imgView = (ImageView) convertView.findViewById(R.id.dot_img);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DotHolder viewHolder = (DotHolder)holder;
            // Only the position equal to current gets the selected image; -1 or an index past the
            // count selects none.
            if (position == current) {
                viewHolder.imgView.setImageResource(R.drawable.dot_selected);
            } else {
                viewHolder.imgView.setImageResource(R.drawable.dot_unselected);

            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

        class DotHolder extends RecyclerView.ViewHolder {
            ImageView imgView;
            public DotHolder(View itemView) {
                super(itemView);
            }

        }


    }
}
