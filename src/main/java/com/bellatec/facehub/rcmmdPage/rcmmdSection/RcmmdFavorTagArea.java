/*
 * A FrameLayout that inflates the favor-tag area and links a horizontal list to a FavorTagAdapter.
 * It also looks up the "etc" marker, the dislike counter and the add-tag prompt. setSeries passes
 * the series to the adapter and shows or hides those views based on the sizes of the liked and
 * disliked tag lists. While attached, the view listens on the default EventBus: a get_recommend
 * result refreshes the adapter on the main thread, and a FavorTagChangeEvent for the same series
 * object runs setSeries again.
 */
package com.bellatec.facehub.rcmmdPage.rcmmdSection;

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
import com.bellatec.facehub.api.Series;
import com.bellatec.facehub.events.FavorTagChangeEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.ui.view.HorizontalListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RcmmdFavorTagArea extends FrameLayout {
    private View mainView;
    private Context context;
    private FavorTagAdapter favorTagAdapter;
    private Series series;
    private TextView disFavorTagText;
    private View disFavorTag, tagEtc, addTag;

    public RcmmdFavorTagArea(Context context) {
        super(context);
        initView(context);
    }

    public RcmmdFavorTagArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RcmmdFavorTagArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RcmmdFavorTagArea(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Every constructor calls this, so the adapter and child views exist before setSeries or any
     * event handler uses them.
     */
    private void initView(Context context) {
        this.context = context;
        // With a null root the inflated layout's own layout_ attributes are not applied; addView
        // then gives it FrameLayout's default params.
        mainView = LayoutInflater.from(context).inflate(R.layout.rcmmd_favor_tag_area, null);
        addView(mainView);
        HorizontalListView favorTagList = (HorizontalListView) findViewById(R.id.favor_tag_list);
        favorTagAdapter = new FavorTagAdapter(context);
        favorTagList.setAdapter(favorTagAdapter);
        tagEtc = findViewById(R.id.tag_etc);
        disFavorTag = mainView.findViewById(R.id.disfavor_tag);
        disFavorTagText = (TextView) disFavorTag.findViewById(R.id.disfavor_tag_text);
        addTag = mainView.findViewById(R.id.add_tag);

    }

    // Registered only while attached, so the bus does not keep a reference to a discarded view.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering the same subscriber on the bus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * By greenrobot EventBus naming, this handler runs on the main thread, so touching the adapter
     * here is allowed.
     */
    public void onEventMainThread(ResultEvent event) {
        if (event.type == ResultEvent.Type.get_recommend) {
            favorTagAdapter.notifyDataSetChanged();
        }
    }

    public void onEvent(FavorTagChangeEvent event) {
        // The comparison is by reference, so only the exact Series instance this view holds
        // triggers a rebind.
        if (event.series == series)
            setSeries(series);
    }

    /**
     * Expects a non-null series whose liked and disliked lists are non-null, since both sizes are
     * read.
     */
    public void setSeries(Series _series) {
        this.series = _series;
        favorTagAdapter.setSeries(_series);
        ArrayList<FavorTag> like, dislike;
        like = series.getFavorTags();
        dislike = series.getDisFavorTags();
        // The add-tag prompt appears only when the series has no tags of either kind.
        if (like.size() <= 0 && dislike.size() <= 0) {
            addTag.setVisibility(View.VISIBLE);
        } else {
            addTag.setVisibility(View.GONE);
        }
        // The marker is reset first, then shown only when some liked tags are hidden by the
        // adapter's cap: four liked tags show three items plus the marker.
        tagEtc.setVisibility(View.GONE);
        if (like.size() > 3) {
            tagEtc.setVisibility(View.VISIBLE);
        }
        if (dislike.size() > 0) {
            disFavorTag.setVisibility(View.VISIBLE);
            // The counter shows how many tags are disliked; for example, two disliked tags show
            // "2".
            disFavorTagText.setText("" + dislike.size());
        } else {
            disFavorTag.setVisibility(View.GONE);
            disFavorTagText.setText("0");
        }

    }
}
