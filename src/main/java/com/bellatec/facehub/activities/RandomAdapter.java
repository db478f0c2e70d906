/*
 * Drives a nine-cell grid of emoticon portholes where the centre cell stays invisible and each of
 * the other eight plays a shared shifting animation until the caller stops it. startShifting
 * resets every cell to animating, and stopShifting(emoID) marks one emoticon index as revealed.
 * After a reveal, getView reads that emoticon from the "randomWithCount" list in FacehubApi's list
 * container and shows it, or shows a load-failure image when it has no local path. Each change
 * calls notifyDataSetChanged so the grid rebinds, and clicking a revealed cell hands it and the
 * whole list to the preview callback set through setPreviewInterface.
 */
package com.bellatec.facehub.activities;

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
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.ui.view.gifDisplay.GifMovieView;
import com.bellatec.facehub.ui.view.gifDisplay.GifView;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.Preview;

import java.util.ArrayList;

class RandomAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Decoded once from the raw resource and shared by every cell's shifting view.
     */
    private Movie shiftingM;
    /**
     * Horizontal margin of each porthole, 3% of the screen width: on a 1080-pixel-wide screen,
     * 1080*0.03 = 32.4 truncates to 32.
     */
    private int itemMargin=0;
    private int itemWidth=0;
    public RandomAdapter(Context context){
        this.context=context;
        this.layoutInflater=LayoutInflater.from(context);
        itemMargin=(int)(ViewUtils.getScreenWidth(context)*0.03);
        shiftingM=Movie.decodeStream(context.getResources().openRawResource(R.raw.shifting));
    }

    /**
     * Emoticon indexes (0 to 7, as produced by parsePosition) revealed since the last
     * startShifting.
     */
    private ArrayList<Integer> stopIndexes=new ArrayList<Integer>();
    /**
     * No-op default, so clicks before setPreviewInterface is called do nothing.
     */
    private PreviewInterface previewInterface= new PreviewInterface() {
        @Override
        public void onShowPreview(Emoticon e, ArrayList<Emoticon> eList,Preview.PreviewScene previewScene) {

        }

        @Override
        public void onHidePreview() {

        }
    };

    public void startShifting(){
        stopIndexes.clear();
        isAllStopped=false;
        notifyDataSetChanged();
    }

    /**
     * Takes the emoticon index, not the grid position; grid position 3, for example, shows index
     * 7.
     */
    public void stopShifting(int emoID){
        stopIndexes.add(emoID);
        notifyDataSetChanged();
    }

    private boolean isAllStopped=false;
    /**
     * Compares the number of stopShifting calls since startShifting with 8, one per visible cell,
     * so a repeated ID also counts toward the total.
     */
    public boolean isAllStopped(){
        try{
            isAllStopped=stopIndexes.size()==8;
        }catch (NullPointerException e){
            LogEx.fastLog("Get Random failed.Maybe network is unavailable.");
            return false;
        }
        return isAllStopped;
    }

    @Override
    public int getCount() {
        // Fixed at nine cells: eight emoticons plus the hidden centre.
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
    public View getView(int position, View convertView1, ViewGroup parent) {
        View convertView=convertView1;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.random_item, parent, false);
            RandomHolder holder=new RandomHolder();
            holder.portHoleArea=convertView.findViewById(R.id.porthole_area);
            holder.gifView=(GifView)convertView.findViewById(R.id.gif_view);
            holder.gifView.setShowAsCircle(true);
            holder.shiftingGifView=(GifMovieView)convertView.findViewById(R.id.shifting_gif_view);
            holder.gifFlag=convertView.findViewById(R.id.gif_flag);
            holder.portholeShade=(ImageView)convertView.findViewById(R.id.porthole_shade);

            convertView.setTag(holder);
        }
        RandomHolder holder=(RandomHolder)convertView.getTag();
        // The porthole's params are edited in place and set back, so margins and gravity are
        // reapplied on every bind, including for recycled views.
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)holder.portHoleArea.getLayoutParams();
        params.leftMargin=params.rightMargin=itemMargin;

        params.gravity = Gravity.CENTER;
        // Staggers the portholes vertically: positions 1, 6 and 8 sit at the top, 0, 2 and 7 at
        // the bottom, and 3, 4 and 5 in the centre.
        switch (position){
            case 1:
            case 6:
            case 8:
                params.gravity=Gravity.TOP;
                break;
            case 0:
            case 2:
            case 7:
                params.gravity=Gravity.BOTTOM;
                break;
            case 3:
            case 4:
            case 5:
                params.gravity=Gravity.CENTER;
                break;

        }

        holder.portHoleArea.setLayoutParams(params);

        // A recycled view may have been the hidden centre cell, so visibility is restored first.
        convertView.setVisibility(View.VISIBLE);
        // The centre keeps its space in the grid as INVISIBLE, and its animation is cleared so it
        // doesn't run unseen.
        if(position==4){
            convertView.setVisibility(View.INVISIBLE);
            holder.hideShifting();
        }else{
            int emoID=parsePosition(position);
            // Reset for recycled views; showEmoticon turns the flag back on where needed.
            holder.gifFlag.setVisibility(View.GONE);
            holder.portHoleArea.setOnClickListener(null);
            // Cells not yet stopped keep or start the animation.
            if(!this.stopIndexes.contains(emoID)){
                holder.showShifting();
            }else{
                // If the list isn't loaded yet, nothing is drawn over the cell's current state.
                if(FacehubApi.getApi().getListContainer().get("randomWithCount")!=null) {
                    final Emoticon emoticon = FacehubApi.getApi().getListContainer().get("randomWithCount").getEmotcionAt(emoID);
                    //加载失败
                    if (emoticon != null && emoticon.getAutoPath() == null) {
                        holder.showFailEmoticon();
                    } else if (emoticon != null) {
                        holder.showEmoticon(emoticon);
                        // The listener is set only for a loaded emoticon; it is cleared above
                        // for every other cell.
                        holder.portHoleArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewInterface.onShowPreview(emoticon,FacehubApi.getApi().getListContainer().get("randomWithCount").getEmoticons(), Preview.PreviewScene.RANDOM);
                            }
                        });
                    }
                }
            }
        }
        return convertView;
    }

    // Maps a grid position to the index of the emoticon shown there
    private int parsePosition(int pos){
        // The eight visible cells cover indexes 0 to 7 exactly once: 5 gives 3, 3 gives 7, 7 gives
        // 5, 8 gives 4, and 0, 1, 2 and 6 map to themselves. Position 4 also maps to itself, but
        // getView never asks for it.
        int result=pos;
        if(pos==5){
            result=3;
        }else if(pos==3){
            result=7;
        }else if(pos==7){
            result=5;
        }else if(pos==8){
            result=4;
        }else {
            result=pos;
        }
        return result;
    }

    /**
     * Caches one cell's child views so recycled views skip findViewById; portholeShade's
     * visibility doubles as the record of whether the shifting animation is running.
     */
    class RandomHolder{
        GifView gifView;
        GifMovieView shiftingGifView;
        ImageView portholeShade;
        boolean showFail=true;
        View portHoleArea;
        View gifFlag;

        public void showEmoticon(Emoticon emoticon){
            gifView.setEmoticon(emoticon);
            gifFlag.setVisibility(View.GONE);
            // The GIF badge is shown only when the network type isn't Wifi and the emoticon's
            // format is GIF.
            if(FacehubApi.NetworkType_2!= FacehubApi.NetworkType.Wifi&&emoticon.getFormat()== Emoticon.Format.GIF){
                gifFlag.setVisibility(View.VISIBLE);
            }

            // The shifting overlay is removed 600 ms after the image is assigned rather than at
            // once.
            gifView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideShifting();
                }
            },600);
        }

        public void showFailEmoticon(){
            // Loads the failure image whose path is given by the load_fail_path string resource.
            gifView.setGifAssets(gifView.getResources().getString(R.string.load_fail_path));
            gifView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideShifting();
                }
            },600);
        }

        public void showShifting(){
            // Guarded by the shade's visibility, so rebinding a cell that is still animating
            // doesn't restart the movie.
            if(portholeShade.getVisibility()!=View.VISIBLE) {
                shiftingGifView.setMovie(shiftingM);
                portholeShade.setVisibility(View.VISIBLE);
            }
        }

        public void hideShifting(){
            // The same guard in reverse: the movie is cleared only once per reveal.
            if(portholeShade.getVisibility()!=View.GONE) {
                shiftingGifView.clearGif();
                portholeShade.setVisibility(View.GONE);
            }
        }
    }

    public void setPreviewInterface(PreviewInterface previewInterface){
        this.previewInterface=previewInterface;
    }
}
