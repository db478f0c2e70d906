/*
 * Binds the first loadedCount emoticons of the hot list to cards in the staggered grid. Each view
 * keeps its ViewHolder as its tag, so recycled views are rebound rather than inflated again. The
 * owner sets the list, the card width and a click listener, then raises loadedCount through
 * setLoadedCount, which redraws the grid. Image and send taps go to the owner's listener with the
 * Emoticon as the view tag. The like button bumps its own count on screen and posts a scene event
 * and a FavorEvent.
 */
package com.bellatec.facehub.yardField.HotFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.Event.FavorEvent;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.ui.view.GifFlag;
import com.bellatec.facehub.view.SetCollectSceneEvent;

import de.greenrobot.event.EventBus;

public class WaterfallAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private FacehubApi api;
    private List hotList=null;

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        this.collectDrawer = collectDrawer;
    }

    private CollectDrawer collectDrawer=null;
    private int cardWidth;

    public void setCardWidth(int cardWidth) {
        this.cardWidth = cardWidth;
    }

    private View.OnClickListener onClickListener=null;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setHotList(List hotList) {
        this.hotList = hotList;
    }

    private int loadedCount = 0;

    /**
     * Redraws at once, since getCount reports this value rather than the list size.
     */
    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
        notifyDataSetChanged();
    }
    public int getLoadedCount() {
        return loadedCount;
    }

    public WaterfallAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only positions below loadedCount are ever bound, so the list may hold more emoticons
        // than are shown; with no list set, the grid is empty whatever the count.
        return (hotList==null)?0:loadedCount;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final Emoticon emoticon = hotList.getEmotcionAt(position);

        //static class to implements the viewHolder pattern.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.emotcion_new, parent, false);
            viewHolder.cardImage = (DynamicHeightDraweeView) convertView.findViewById(R.id.card_image);
            viewHolder.gifFlag=(GifFlag)convertView.findViewById(R.id.hot_gif_flag);
            viewHolder.hotLike=convertView.findViewById(R.id.hot_card_like);
            viewHolder.hotSend = convertView.findViewById(R.id.hot_card_send);

            viewHolder.sendCount=(TextView)convertView.findViewById(R.id.hot_card_send_text);
            viewHolder.favorCount=(TextView)convertView.findViewById(R.id.hot_card_like_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.emoticon=emoticon;

        // The card keeps the image's aspect ratio, e.g. an emoticon 200 px wide and 100 px high
        // gives 0.5, making the card half as tall as it is wide.
        double radio = (double) emoticon.getHeight() / emoticon.getWidth();
        viewHolder.cardImage.setHeightRatio(radio);
        // These tags are how OnCardClick and the like handler find the emoticon behind a tapped
        // view.
        viewHolder.cardImage.setTag(emoticon);
        viewHolder.hotLike.setTag(emoticon);
        viewHolder.hotSend.setTag(emoticon);

        viewHolder.sendCount.setText(""+emoticon.getUse());
        viewHolder.favorCount.setText(""+emoticon.getCollect());
        // Hidden on every bind because views are recycled; it is shown again only for a GIF that
        // has a local path and is not at full size.
        viewHolder.gifFlag.setVisibility(View.GONE);

        // Without a local path, setEmoticon blanks the image and forgets the previous emoticon, so
        // a reused view shows no stale emoticon.
        if (emoticon.getAutoPath()==null){
            viewHolder.cardImage.setEmoticon(emoticon);
        }
        if (emoticon.getAutoPath()!=null){
            if (!(emoticon.getAutoSize()== Emoticon.Size.FULL)){
                //小图；
                if (emoticon.getFormat()== Emoticon.Format.GIF){
                    //gif;
                    viewHolder.gifFlag.show();
                }
            }
            viewHolder.cardImage.setEmoticon(emoticon);
        }

        viewHolder.cardImage.setOnClickListener(onClickListener);
        viewHolder.hotSend.setOnClickListener(onClickListener);
        // A new listener is attached on each bind, so it captures this position's emoticon rather
        // than one from an earlier use of the recycled view.
        viewHolder.hotLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordOperation.recordEvent(v.getContext(),"今日最火-快捷收藏");

                SetCollectSceneEvent sce=new SetCollectSceneEvent();
                sce.scene= RecordOperation.MainActivityScene.HOT_FAST;
                // The scene event is posted before the FavorEvent below.
                EventBus.getDefault().post(sce);

                FavorEvent e=new FavorEvent(v.getContext()); //热页标志。
                e.emoticon=emoticon;
                e.collectMode=FavorEvent.SINGLE_MODE;
                e.isInHot=true;
                // The lookup runs on the like view itself, so the count text must sit inside it;
                // only the number on screen goes up by one, and the emoticon's collect count is
                // not changed here.
                TextView t = (TextView) v.findViewById(R.id.hot_card_like_text);
                // parseInt relies on the text still being what getView wrote from getCollect, a
                // plain integer.
                t.setText((Integer.parseInt(t.getText().toString())+1) +"");
                EventBus.getDefault().post(e);
            }
        });
        return convertView;
    }


    public void onEvent(FavorEvent e){
    }

    static class ViewHolder {
        DynamicHeightDraweeView cardImage;
        GifFlag gifFlag;
        View hotLike;
        View hotSend;
        TextView sendCount;
        TextView favorCount;
        Emoticon emoticon;
    }


}
