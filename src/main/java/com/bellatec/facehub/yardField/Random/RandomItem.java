/*
 * Builds a single porthole cell from a drawee for the emoticon image, a shade overlay that plays a
 * spinning GIF, and a flag that marks GIFs. The spinning movie is decoded once from a raw resource
 * when the view is built, and it is attached to the GIF view each time the shade is shown. Showing
 * an emoticon or the failure image sets the image first and lifts the shade half a second later.
 * Two inner click listeners post PreviewShow events that hide or show the preview.
 */
package com.bellatec.facehub.yardField.Random;

import android.content.Context;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.Event.PreviewShow;
import com.bellatec.facehub.R;
import com.bellatec.facehub.ui.view.gifDisplay.GifView;
import com.bellatec.facehub.view.OldDrawee;

import de.greenrobot.event.EventBus;

public class RandomItem extends LinearLayout {
    private Context context;
    private View shade;
    private Movie shiftingM;
    GifView shiftingView;
    OldDrawee draweeView;
    private Emoticon emoticon;
    private View gifFlag;

    public RandomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated without a parent and added afterwards, so the later findViewById
        // calls search it as a child of this view.
        View mainView = inflate(context, R.layout.random_item, null);
        shade = mainView.findViewById(R.id.shifting_shade);
        addView(mainView);
        // The movie is decoded once per cell and reused for every spin.
        shiftingM = Movie.decodeStream(context.getResources().openRawResource(R.raw.shifting));
        shiftingView = (GifView) findViewById(R.id.shifting_view);
        draweeView = (OldDrawee) findViewById(R.id.porthole);
        gifFlag = findViewById(R.id.random_gif_flag);
    }

    public void showEmoticon(Emoticon emoticon) {
        this.emoticon = emoticon;
        draweeView.setEmoticon(emoticon);
        // The flag is reset first because the cell is reused across rounds, so a flag from an
        // earlier GIF does not remain.
        gifFlag.setVisibility(GONE);
        // Mark GIFs when not on Wi-Fi
        if (FacehubApi.NetworkType_2 != FacehubApi.NetworkType.Wifi && emoticon.getFormat() == Emoticon.Format.GIF) {
            gifFlag.setVisibility(VISIBLE);
        }
        // The shade is lifted 500 ms after the image is set. hideShifting checks visibility, so a
        // repeat call does nothing.
        draweeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideShifting();
            }
        }, 500);
    }

    public void showFailEmoticon() {
        draweeView.setResourceImage(R.drawable.load_fail);
        draweeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideShifting();
            }
        }, 500);
    }

    public void showShifting() {
        // The adapter redraws every cell on each stopShifting call, and this check stops a cell
        // that is already spinning from having its movie set again.
        if(shade.getVisibility()!=VISIBLE) {
            shiftingView.setMovie(shiftingM);
            shade.setVisibility(VISIBLE);
        }
    }

    public void hideShifting() {
        // The GIF is cleared only when the shade was visible, which matches the check in
        // showShifting.
        if(shade.getVisibility()!=GONE) {
            shade.setVisibility(GONE);
            shiftingView.clearGif();
        }
    }

    /**
     * Posts a hide-preview event for the yard.
     */
    class OnFrameClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            PreviewShow event1 = new PreviewShow();
            event1.show = false;
            event1.operator = "yard";
            EventBus.getDefault().post(event1);
        }
    }

    class OnPortholeClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Takes the emoticon from the tapped view's tag and keeps it in the field before
            // posting a show-preview event with the random list.
            emoticon = (Emoticon) v.getTag();
            PreviewShow event = new PreviewShow();
            event.emoticon = emoticon;
            event.operator = "yard";
            event.list = FacehubApi.getApi().getListContainer().get("random");
            event.show = true;
            EventBus.getDefault().post(event);
        }
    }
}
