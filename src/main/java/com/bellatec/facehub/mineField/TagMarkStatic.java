/*
 * Builds a tag button from the tag_mark_static layout, made of an icon, a text label, a background
 * and a red dot. When the view comes from XML, attributes of the TagMarkStatic styleable supply a
 * default icon, a selected icon and the label. setSelected then swaps the background, text color
 * and icon, and showRedPoint and hideRedPoint toggle the dot.
 */
package com.bellatec.facehub.mineField;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.view.SpImageView;

public class TagMarkStatic extends FrameLayout {
    private Context                 context;
    private View                    mainView;
    private Drawable iconDefault;
    private Drawable iconSelected;

    public TagMarkStatic(Context context) {
        super(context);
        // Built from code there are no attributes, so icon and text stay as the layout defines
        // them and setSelected leaves the icon unchanged.
        initView(context);
    }
    public TagMarkStatic(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TagMarkStatic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagMarkStatic(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context) {
        this.context = context;
        mainView =  LayoutInflater.from(context).inflate(R.layout.tag_mark_static, null);
        addView(mainView);
    }

    private void initView(Context context, AttributeSet attrs) {
        initView(context);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs
                , R.styleable.TagMarkStatic, 0, 0);
        try {
            Drawable tagImage = typedArray.getDrawable(0);
            if(tagImage!=null){
                ((SpImageView)mainView.findViewById(R.id.tag_mark_icon)).setImageDrawable(tagImage);
                // The default icon is shown at once, so the unselected look is right before
                // setSelected is ever called.
                iconDefault = tagImage;
            }

            tagImage = typedArray.getDrawable(1);
            if(tagImage!=null)
                iconSelected = tagImage;

            String tagText = typedArray.getString(2);
            if(tagText != null)
                ((TextView)mainView.findViewById(R.id.tag_mark_text)).setText(""+tagText);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            typedArray.recycle();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        SpImageView spImageView = (SpImageView)findViewById(R.id.tag_mark_icon);
        TextView tagMarkText = (TextView)findViewById(R.id.tag_mark_text);
        if(selected){
            findViewById(R.id.main_back).setBackgroundResource(R.drawable.tag_mark_background_selected);
            tagMarkText.setTextColor(getResources().getColor(R.color.white));
            // Without a selected icon the default one is kept, so selection then changes only the
            // background and text color.
            if(iconSelected!=null)
                spImageView.setImageDrawable(iconSelected);
            else
            if(iconDefault!=null)
                spImageView.setImageDrawable(iconDefault);
        }else{
            findViewById(R.id.main_back).setBackgroundResource(R.drawable.tag_mark_background);
            tagMarkText.setTextColor(getResources().getColor(R.color.tag_mark_text_grey));
            // With no default icon the icon is left as it is, which may still be the selected one.
            if(iconDefault!=null)
                spImageView.setImageDrawable(iconDefault);
        }
    }

    public void hideRedPoint(){
        findViewById(R.id.recent_red_point).setVisibility(GONE);
    }

    public void showRedPoint(){
        findViewById(R.id.recent_red_point).setVisibility(View.VISIBLE);
    }
}
