/*
 * Tag label view that inflates the tag_mark layout in every constructor and then lets a caller
 * fill it through setTagContent, which writes the tag text and picks the icon from the emoticon's
 * state. When the emoticon has no local file yet, the method only asks the shared Facehub API for
 * the full-size image and passes the caller's handler along, leaving the icon image as it was.
 */
package com.bellatec.facehub.rcmmdPage.rcmmdSection;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.ui.view.SpImageView;

public class TagMark extends FrameLayout {

    private Context context;
    private View mainView;
    private Drawable iconDefault;
    private Drawable iconSelected;

    public TagMark(Context context) {
        super(context);
        initView(context);
    }

    public TagMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TagMark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagMark(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context) {
        this.context = context;
        mainView = LayoutInflater.from(context).inflate(R.layout.tag_mark, null);
        addView(mainView);
    }

    /**
     * The attributes are not read, so every constructor ends in the same inflation.
     */
    private void initView(Context context, AttributeSet attrs) {
        initView(context);
    }

    //设置内容
    public void setTagContent(Emoticon icon, String tag, ResultHandlerInterface resultHandlerInterface) {
        // Looked up on each call; both ids must exist in the inflated tag_mark layout, or the cast
        // or the setText call fails.
        SpImageView iconImage = (SpImageView) findViewById(R.id.tag_mark_icon);
        TextView tagTextView = (TextView) findViewById(R.id.tag_mark_text);
        tagTextView.setText(tag);
        if(icon == null){
            iconImage.setImageResource(R.drawable.tag_mark_icon_default);
        }
        else{
            // A failed download shows the same default icon as a missing emoticon, and no new
            // download is started for it here.
            if(icon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL) iconImage.setImageResource(R.drawable.tag_mark_icon_default);
            else {
                if(icon.getAutoPath() != null)iconImage.displayCircleImage(icon.getAutoPath());
                else  FacehubApi.getApi().getEmoticonApi().download(icon,Emoticon.Size.FULL,resultHandlerInterface);
            }
        }
    }
}
