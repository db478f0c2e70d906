/*
 * Provides a compound row for one FavorTag that lets the user pick favor, none or disfavor through
 * three switch views. initView inflates the layout, caches the child views in init2, hides them
 * all with onReset and wires the switches. setFavorTag copies the tag text into the three labels
 * and shows the tag's stored state. Each state method writes its state straight back into the
 * bound FavorTag, so that object carries the user's choice. setFavorTag must run before any switch
 * is tapped, because the state methods write to favorTag.
 */
package com.bellatec.facehub.rcmmdPage.favorTagChoose;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellatec.facehub.R;
import com.bellatec.facehub.api.FavorTag;

public class TagChooseItem extends FrameLayout{
    private TextView tagFavorText;
    private TextView tagDisfavorText;
    private TextView tagNoneText;
    private View tagFavor;
    private View tagDisfavor;
    private View tagNone;
    private View favorHeartSelected;
    private View favorHeartUnselected;
    private View noneSelected;
    private View noneUnselected;
    private View brokenHeartSelected;
    private View brokenHeartUnselected;
    private Context context;
    private View mainView;
    /**
     * Held by reference, so state changes made here are visible to whoever passed the tag in.
     */
    private FavorTag favorTag;

    public TagChooseItem(Context context) {
        super(context);
        initView(context);
    }


    public TagChooseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagChooseItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagChooseItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context=context;
        // The layout is inflated without a parent, so its root's layout parameters are dropped and
        // addView gives it default FrameLayout parameters.
        mainView= LayoutInflater.from(context).inflate(R.layout.tag_choose_item,null);
        addView(mainView);

        // R.id.tag_favor is also looked up as tagFavor in init2, so both fields refer to the same
        // view. Disfavor, by contrast, uses separate ids for its text and container.
        tagFavorText = (TextView) findViewById(R.id.tag_favor);
        tagDisfavorText = (TextView) findViewById(R.id.tag_disfavor_text);
        tagNoneText = (TextView) findViewById(R.id.tag_none);

        // init2 must run before onReset, which dereferences the fields that init2 fills.
        init2();
        onReset();

        View switchFavor=findViewById(R.id.switch_favor);
        View switchNone=findViewById(R.id.switch_none);
        View switchDisfavor=findViewById(R.id.switch_disfavor);

        // Each switch gets its own listener instance, and the listener dispatches on the view id.
        switchFavor.setOnClickListener(new OnSwitchClick());
        switchNone.setOnClickListener(new OnSwitchClick());
        switchDisfavor.setOnClickListener(new OnSwitchClick());
    }

    public void setFavorTag(final FavorTag favorTag){
        this.favorTag=favorTag;
        tagFavorText.setText(favorTag.tagContent);
        tagDisfavorText.setText(favorTag.tagContent);
        tagNoneText.setText(favorTag.tagContent);

        // An unrecognised state falls through to onNone, which also writes none back into the tag.
        onReset();
        switch (favorTag.getState()) {
            case favor:
                onFavor();
                break;
            case none:
                onNone();
                break;
            case disfavor:
                onDisfavor();
                break;
            default:
                onNone();
        }
    }

    private void init2(){
        tagFavor=findViewById(R.id.tag_favor);
        tagDisfavor=findViewById(R.id.tag_disfavor);
        tagNone=findViewById(R.id.tag_none);

        favorHeartSelected=findViewById(R.id.favor_heart_selected);
        favorHeartUnselected=findViewById(R.id.favor_heart_unselected);

        noneSelected=findViewById(R.id.none_selected);
        noneUnselected=findViewById(R.id.none_unselected);

        brokenHeartSelected=findViewById(R.id.broken_heart_selected);
        brokenHeartUnselected=findViewById(R.id.broken_heart_unselected);
    }

    /**
     * Hides all nine state views, leaving the row blank until one of the state methods runs.
     */
    private void onReset(){
        tagFavor.setVisibility(GONE);
        tagDisfavor.setVisibility(GONE);
        tagNone.setVisibility(GONE);

        favorHeartSelected.setVisibility(GONE);
        favorHeartUnselected.setVisibility(GONE);

        noneUnselected.setVisibility(GONE);
        noneSelected.setVisibility(GONE);

        brokenHeartUnselected.setVisibility(GONE);
        brokenHeartSelected.setVisibility(GONE);
    }

    /**
     * Each state method sets all nine views. It shows only its own label, the selected icon for
     * its own switch and the unselected icons for the other two.
     */
    private void onFavor(){
        favorTag.setState(FavorTag.STATE.favor);

        tagFavor.setVisibility(VISIBLE);
        tagDisfavor.setVisibility(GONE);
        tagNone.setVisibility(GONE);

        favorHeartSelected.setVisibility(VISIBLE);
        favorHeartUnselected.setVisibility(GONE);

        noneUnselected.setVisibility(VISIBLE);
        noneSelected.setVisibility(GONE);

        brokenHeartUnselected.setVisibility(VISIBLE);
        brokenHeartSelected.setVisibility(GONE);
    }

    private void onNone(){
        favorTag.setState(FavorTag.STATE.none);

        tagFavor.setVisibility(GONE);
        tagDisfavor.setVisibility(GONE);
        tagNone.setVisibility(VISIBLE);

        favorHeartSelected.setVisibility(GONE);
        favorHeartUnselected.setVisibility(VISIBLE);

        noneUnselected.setVisibility(GONE);
        noneSelected.setVisibility(VISIBLE);

        brokenHeartUnselected.setVisibility(VISIBLE);
        brokenHeartSelected.setVisibility(GONE);
    }

    private void onDisfavor(){
        favorTag.setState(FavorTag.STATE.disfavor);

        tagFavor.setVisibility(GONE);
        tagDisfavor.setVisibility(VISIBLE);
        tagNone.setVisibility(GONE);

        favorHeartSelected.setVisibility(GONE);
        favorHeartUnselected.setVisibility(VISIBLE);

        noneUnselected.setVisibility(VISIBLE);
        noneSelected.setVisibility(GONE);

        brokenHeartUnselected.setVisibility(GONE);
        brokenHeartSelected.setVisibility(VISIBLE);
    }


    class OnSwitchClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            onReset();
            // A click from any id other than the three switches falls back to the none state.
            switch(v.getId()){
                case R.id.switch_favor:
                    onFavor();
                break;
                case R.id.switch_none:
                    onNone();
                    break;
                case R.id.switch_disfavor:
                    onDisfavor();
                    break;
                default:
                    onNone();
            }
        }
    }

}
