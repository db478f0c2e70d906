/*
 * Feeds a 3×3 grid whose center cell is hidden and whose eight outer "porthole" cells play a
 * shifting animation until each one is stopped. A stopped cell then shows one emoticon from the
 * "randomWithCount" list, or a failure image. startShifting clears the stop set, stopShifting adds
 * one emoticon index per call, and isAllStopped reports true once eight have been recorded. Grid
 * positions are turned into emoticon indices by parsePosition and get a per-position gravity. Taps
 * on a shown emoticon go to previewInterface, which does nothing until setPreviewInterface
 * replaces it.
 */
package com.bellatec.facehub.fragment;

import android.content.Context;
import android.graphics.Movie;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.api.Emoticon;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.List;
import com.bellatec.facehub.ui.view.gifDisplay.GifMovieView;
import com.bellatec.facehub.ui.view.gifDisplay.GifView;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.views.Preview;

import java.io.InputStream;
import java.util.ArrayList;

class RandomAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private int itemMargin = 0;
    private int itemWidth = 0;
    /**
     * Holds emoticon indices (after parsePosition), not grid positions; a repeated index is stored
     * again.
     */
    private ArrayList<Integer> stopIndexes = new ArrayList<>();
    /**
     * Decoded once from the raw resource and shared by every holder.
     */
    private Movie shiftingM;
    private PreviewInterface previewInterface = new PreviewInterface() {
        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> list, Preview.PreviewScene flag) {

        }

        @Override
        public void onHidePreview() {

        }
    };

    public RandomAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Side margin of 3% of the screen width, truncated, e.g. 1080 px gives 32.
        itemMargin = (int) (ViewUtils.getScreenWidth(context) * 0.03);
        InputStream is = context.getResources().openRawResource(R.raw.shifting);
        shiftingM = Movie.decodeStream(is);
    }

    /**
     * Clears the stopped set and redraws, so every outer cell shows the shifting animation again.
     */
    public void startShifting() {
        stopIndexes.clear();

        isAllStopped = false;

        notifyDataSetChanged();
    }

    /**
     * Each call counts toward the eight needed by isAllStopped, even when the index is already
     * present.
     */
    public void stopShifting(int index) {
        Integer stopIndex = index;
        stopIndexes.add(stopIndex);
        LogEx.fastLog("stop positions : " + stopIndexes.size());
        notifyDataSetChanged();
    }
    private boolean isAllStopped = false;
    public boolean isAllStopped() {
        try {
            // Needs at least eight recorded stops, e.g. seven gives false.
            isAllStopped = !(stopIndexes.size() < 8);
        } catch (NullPointerException e) {
            LogEx.fastLog("Get Random failed.Maybe network is unavailable.");
            return false;
        }
        return isAllStopped;
    }

    @Override
    public int getCount() {
        // Fixed at nine cells: eight emoticon slots plus the hidden center.
        return 9;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.random_item, parent, false);
            RandomHolder holder = new RandomHolder();
            holder.portHoleArea = convertView.findViewById(R.id.porthole_area);
            holder.gifView = (GifView) convertView.findViewById(R.id.gif_view);
            holder.gifView.setShowAsCircle(true);
            holder.shiftingGifView = (GifMovieView) convertView.findViewById(R.id.shifting_gif_view);
            holder.gifFlag = convertView.findViewById(R.id.gif_flag);
            holder.portholeShade = (ImageView) convertView.findViewById(R.id.porthole_shade);
            convertView.setTag(holder);
        }

        RandomHolder holder = (RandomHolder) convertView.getTag();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.portHoleArea.getLayoutParams();
        layoutParams.leftMargin = itemMargin;
        layoutParams.rightMargin = itemMargin;
        layoutParams.gravity = Gravity.CENTER;
        // Corner cells lean toward the middle row, while the top and bottom middle cells lean
        // outward.
        switch (position) {
            case 0:
            case 2:
            case 7:
                layoutParams.gravity = Gravity.BOTTOM;
                break;
            case 1:
            case 6:
            case 8:
                layoutParams.gravity = Gravity.TOP;
                break;
            case 3:
            case 4:
            case 5:
                layoutParams.gravity = Gravity.CENTER;
                break;
        }
        holder.portHoleArea.setLayoutParams(layoutParams);
        convertView.setVisibility(View.VISIBLE);
        // The center cell keeps its space in the grid but shows nothing.
        if (position == 4) {

            convertView.setVisibility(View.INVISIBLE);

            holder.hideShifting();

        } else {
            int emoticonIndex = parsePosition(position);

            holder.gifFlag.setVisibility(View.GONE);
            // Cleared because recycled views may still carry a listener from an earlier emoticon.
            holder.portHoleArea.setOnClickListener(null);
            if (!stopIndexes.contains(emoticonIndex)) {
                holder.showShifting();
            } else {
                //保存了8个emoticon的列表容器
                if (FacehubApi.getApi().getListContainer().get("randomWithCount") != null) {
                    final Emoticon emoticon = FacehubApi.getApi().getListContainer().get("randomWithCount").getEmotcionAt(emoticonIndex);

                    // A missing auto path shows the failure image; a null emoticon leaves the cell
                    // as it was.
                    if (emoticon != null && emoticon.getAutoPath() == null) {
                        holder.showFailEmoticon();
                    } else if (emoticon != null) {
                        holder.showEmoticon(emoticon);
                        holder.portHoleArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewInterface.onShowPreview(emoticon,
                                        FacehubApi.getApi().getListContainer().get("randomWithCount").getEmoticons(), Preview.PreviewScene.RANDOM);
                            }
                        });
                    }
                } else {
                    holder.showFailEmoticon();
                }

            }
        }

        return convertView;
    }

    /**
     * Numbers the outer cells clockwise from the top-left: 0, 1 and 2 stay the same, then 5→3,
     * 8→4, 7→5, 6→6 and 3→7, so indices 0–7 each appear once.
     */
    private int parsePosition(int position) {
        int emoticonIndex = position;
        switch (position) {
            case 3:
                emoticonIndex = 7;
                break;
            case 5:
                emoticonIndex = 3;
                break;
            case 7:
                emoticonIndex = 5;
                break;
            case 8:
                emoticonIndex = 4;
                break;
        }
        return emoticonIndex;
    }

    public void setPreviewInterface(PreviewInterface previewInterface) {
        this.previewInterface = previewInterface;
    }

    /**
     * Caches one cell's views; it is stored as the view tag and reused when the view is recycled.
     */
    class RandomHolder {
        View portHoleArea;
        GifView gifView;
        GifMovieView shiftingGifView;
        View gifFlag;
        ImageView portholeShade;
        boolean showFail = true;

        public void showEmoticon(Emoticon emoticon) {
            gifView.setEmoticon(emoticon);
            gifFlag.setVisibility(View.GONE);
            // The GIF badge appears only for GIF emoticons and only when the network type is not
            // Wifi.
            if (FacehubApi.NetworkType_2 != FacehubApi.NetworkType.Wifi) {
                if (emoticon.getFormat() == Emoticon.Format.GIF) {
                    gifFlag.setVisibility(View.VISIBLE);
                }
            }
            // The shifting overlay is removed 600 ms after the emoticon is set.
            gifView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideShifting();
                }
            }, 600);
        }

        public void showFailEmoticon() {
            gifView.setGifAssets(gifView.getResources().getString(R.string.load_fail_path));
            gifView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideShifting();
                }
            }, 600);
        }

        public void showShifting() {

            // The visibility check keeps the movie from restarting on every bind of a cell that is
            // already shifting.
            if (portholeShade.getVisibility() != View.VISIBLE) {
                shiftingGifView.setMovie(shiftingM);

                portholeShade.setVisibility(View.VISIBLE);
            }
        }

        public void hideShifting() {
            if (portholeShade.getVisibility() != View.GONE) {
                shiftingGifView.clearGif();
                portholeShade.setVisibility(View.GONE);
            }
        }
    }
}
