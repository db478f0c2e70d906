/*
 * Draws one row of the lists column: a circular cover image and a list name, inflated from
 * mine_list_item into this frame. The name color follows a stored selected flag, while onReset and
 * onDragSelected switch the cover and text between default and enlarged sizes read once in
 * initView. setEditBtn and setCoverAndName choose what the cover shows. The adapter calls
 * setSelected before onReset or onDragSelected, so the recolor in onReset sees the current
 * selection.
 */
package com.bellatec.facehub.mineField;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.SpImageView;

public class MineListItem extends FrameLayout {
    private Context                 context;
    private View                    mainView;
    private View                    mainLinearLayout;
    private SpImageView             coverImageView;
    private TextView                listNameText;
    private boolean                 selected;
    private int                     coverWidthDef;
    private int                     coverWidthEx;
    private float                   textSizeDef;
    private float                   textSizeEx;
    private int                     textColorDef;
    private int                     textColorSelected;

    public MineListItem(Context context) {
        super(context);
        initView(context);
    }
    public MineListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MineListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MineListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With a null root the inflated layout's own layout_ attributes are dropped, and addView
        // gives it default FrameLayout parameters.
        mainView =  LayoutInflater.from(context).inflate(R.layout.mine_list_item, null);
        addView(mainView);
        mainLinearLayout = mainView.findViewById(R.id.main_linearlayout);
        coverImageView = (SpImageView)mainView.findViewById(R.id.cover_image);
        listNameText = (TextView)mainView.findViewById(R.id.list_name);
        Resources resources = getResources();
        coverWidthDef = resources.getDimensionPixelSize(R.dimen.list_cover_width);
        coverWidthEx = resources.getDimensionPixelSize(R.dimen.list_cover_width_ex);
        // Text sizes are held as pixel values, which is why setTextSize below passes
        // COMPLEX_UNIT_PX.
        textSizeDef = resources.getDimensionPixelSize(R.dimen.list_name_text_size);
        textSizeEx = resources.getDimensionPixelSize(R.dimen.list_name_text_size_ex);
        textColorDef = getResources().getColor(R.color.list_name_text_grey);
        textColorSelected = getResources().getColor(R.color.theme_color);
    }

    public void setCover(int resId) {
        coverImageView.displayCircleImage(resId);
    }

    public void setName(String listName) {
        listNameText.setText(listName);
    }


    /**
     * True while the row shows the edit button; setCoverAndName sets it back to false.
     */
    private boolean isAddBtn=false;
    public void setEditBtn(){
        isAddBtn=true;
        // Clearing first drops any cover left from a recycled list row before the button icon is
        // shown.
        coverImageView.clear();
        coverImageView.displayImage(R.drawable.rename_list);
        listNameText.setText("编辑列表");
    }

    public void setCoverAndName(Emoticon coverEmoticon, final String listName){
        isAddBtn=false;
        // The cover's own image is shown only when it exists, is neither downloading nor failed,
        // and has a path; every other case, including a null cover, falls back to default_cover.
        if (coverEmoticon != null && coverEmoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING && coverEmoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOAD_FAIL && coverEmoticon.getAutoPath() != null){
            ((SpImageView) findViewById(R.id.cover_image)).displayCircleImage(coverEmoticon.getAutoPath());
        }
        else{
            ((SpImageView) findViewById(R.id.cover_image)).clear();
            ((SpImageView) findViewById(R.id.cover_image)).displayCircleImage(R.drawable.default_cover);
        }
        listNameText.setText(listName);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection here only recolors the name; size and background are left to onReset and
        // onDragSelected.
        this.selected = selected;
        resetTextColor();
    }

    private void resetTextColor(){
        if(selected)
            listNameText.setTextColor(textColorSelected);
        else
            listNameText.setTextColor(textColorDef);
    }

    public void onReset(){
        // The background is made transparent in both states, so only cover size and text differ
        // between them.
        mainLinearLayout.setBackgroundColor(Color.TRANSPARENT);
        // The same params object is changed and set back, which makes the view lay out again at
        // the new size.
        ViewGroup.LayoutParams params = coverImageView.getLayoutParams();
        params.height = coverWidthDef;
        params.width = coverWidthDef;
        coverImageView.setLayoutParams(params);
        // Reapplies the selection color, which onDragSelected leaves untouched.
        resetTextColor();
        listNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeDef);
    }

    public void onDragSelected(){
        mainLinearLayout.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams params = coverImageView.getLayoutParams();
        // The enlarged width is used for both sides, keeping the cover square.
        params.height = coverWidthEx;
        params.width = coverWidthEx;
        coverImageView.setLayoutParams(params);
        listNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeEx);
    }
}
