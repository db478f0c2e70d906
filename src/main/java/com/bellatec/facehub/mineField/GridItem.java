/*
 * Builds a square FrameLayout cell that wraps the grid_item layout and exposes its thumbnail and
 * selection-icon views. The four constructors mirror FrameLayout's so the cell can be created in
 * code or from XML. Each one repeats the same inflate-and-lookup steps, so a change to one must be
 * copied to the others.
 */
package com.bellatec.facehub.mineField;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellatec.facehub.R;

/**
 * Each constructor inflates grid_item with a null root and adds it as the item's content. The
 * getters return views from that inflated tree.
 */
public class GridItem extends FrameLayout {
    private Context mContext;
    private ImageView emoticonThumb;
    private ImageView selectIcon;
    private FrameLayout mainContent;

    public GridItem(Context context) {
        super(context);
        this.mContext = context;

        // The root of grid_item must be a FrameLayout, or this cast fails; addView with no params
        // gives the child FrameLayout's default layout params.
        mainContent = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.grid_item, null);
        addView(mainContent);
        emoticonThumb = (ImageView) mainContent.findViewById(R.id.emoticon_thumb);
        selectIcon = (ImageView) mainContent.findViewById(R.id.select_icon);
    }

    public GridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        mainContent = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.grid_item, null);
        addView(mainContent);
        emoticonThumb = (ImageView) mainContent.findViewById(R.id.emoticon_thumb);
        selectIcon = (ImageView) mainContent.findViewById(R.id.select_icon);
    }

    public GridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        mainContent = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.grid_item, null);
        addView(mainContent);
        emoticonThumb = (ImageView) mainContent.findViewById(R.id.emoticon_thumb);
        selectIcon = (ImageView) mainContent.findViewById(R.id.select_icon);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation;
     * callers below that level must not use it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;

        mainContent = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.grid_item, null);
        addView(mainContent);
        emoticonThumb = (ImageView) mainContent.findViewById(R.id.emoticon_thumb);
        selectIcon = (ImageView) mainContent.findViewById(R.id.select_icon);
    }

    /**
     * After the normal pass the height is forced to equal the measured width, so a 240 px wide
     * column yields a 240×240 cell. Children were still measured against the original height spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    /**
     * Returns the emoticon_thumb view.
     */
    public ImageView getemoticonGridItem(){
        return emoticonThumb;
    }

    public ImageView getSelectIcon() {
        return selectIcon;
    }
}
