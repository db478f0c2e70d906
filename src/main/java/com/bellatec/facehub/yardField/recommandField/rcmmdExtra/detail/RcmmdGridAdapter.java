/*
 * Fills a grid with the emoticons of one List, each in a square cell, and turns a tap on a cell
 * into a PreviewShow event posted on the default EventBus. setList must be called before rows are
 * drawn; until then the grid reports no items. A GIF badge is shown on a cell only for a GIF
 * emoticon while the network type is something other than Wifi.
 */
package com.bellatec.facehub.yardField.recommandField.rcmmdExtra.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.Event.PreviewShow;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.ui.view.GifFlag;

import de.greenrobot.event.EventBus;

public class RcmmdGridAdapter extends BaseAdapter{
    private Context mContext;
    private List list;

    public RcmmdGridAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List list) {
        this.list = list;
    }

    @Override public int getCount() {
        return list==null ? 0 : list.getCount();
    }
    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rcmmd_detail_grid_item, parent, false);
        }

        GifFlag gifFlag = (GifFlag) convertView.findViewById(R.id.detail_gif_flag);
        // Hidden first because a recycled cell may still show the badge from the emoticon it held
        // before.
        gifFlag.hide();
        DynamicHeightDraweeView fr = (DynamicHeightDraweeView) convertView.findViewById(R.id.detail_emoticon);
        // A ratio of 1 makes each cell's height equal to its width.
        fr.setHeightRatio((double) 1);
        Emoticon em = list.getEmotcionAt(position);
        fr.setEmoticon(em);
        //Gif表情的标识

        if (FacehubApi.NetworkType_2 != FacehubApi.NetworkType.Wifi) {
            if(em != null && em.getFormat().equals(Emoticon.Format.GIF)) {
                gifFlag.show();
            }else gifFlag.hide();
        }else gifFlag.hide();



        // The emoticon rides on the view's tag so the click listener knows which cell was tapped.
        convertView.setTag(em);
        convertView.setOnClickListener(new OnDetailItemClick());



        return convertView;
    }

    class OnDetailItemClick implements View.OnClickListener{

        @Override public void onClick(View view) {

            Emoticon e = (Emoticon) view.getTag();
            // The event carries the whole list along with the tapped emoticon and the operator
            // "detail", so a subscriber can show the preview within this list.
            PreviewShow event = new PreviewShow();
            RecordOperation.recordEvent(view.getContext(),"表情包-表情预览");
            event.operator = "detail";
            event.show = true;
            event.list = list;
            event.emoticon = e;
            EventBus.getDefault().post(event);
        }
    }
}
