/*
 * Shows one related pack at a time for a previewed emoticon: a cover, a name, a description and a
 * six-cell grid. getRelative resets the panel and asks the API for the emoticon's related lists.
 * refreshData, which the refresh button also runs, puts the next related pack into the shared list
 * field and starts downloads of its cover and first five emoticons. The grid adapter draws from
 * that list. Thumbnail downloads redraw the grid only when the panel is not moving and has reached
 * maxHeight, and setMoving redraws it once movement stops.
 */
package com.bellatec.facehub.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.Event.ExitShareEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.view.OldDrawee;

import de.greenrobot.event.EventBus;

public class RelativeArea extends FrameLayout {
    Context context;
    private GridView gridView;
    private FrameLayout mainView;
    private RelativeAdapter adapter;
    DynamicHeightDraweeView coverView;
    TextView subName;
    private List list;
    private int packIndex = 0;
    /**
     * Starts true, so download callbacks cannot redraw the grid until setMoving(false) has been
     * called.
     */
    private boolean isMoving = true; //如果正在移动,就不能进行刷新操作
    /**
     * Stays -1 until setMaxHeight gives a positive value, and until then download callbacks never
     * redraw the grid.
     */
    private int maxHeight = -1;
    TextView relativePackName;

    public void setMoving(boolean isMoving) {
        boolean last = this.isMoving;
        this.isMoving = isMoving;
        // Redraws only on a change from true to false, catching up on thumbnails that finished
        // downloading while the panel moved.
        if (last && !isMoving)
            adapter.notifyDataSetChanged();
    }

    public void setMaxHeight(int h) {
        maxHeight = h;
    }

    public RelativeArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.preview_relative_area, null);
        adapter = new RelativeAdapter();
        coverView = (DynamicHeightDraweeView) mainView.findViewById(R.id.relative_cover);
        coverView.setHeightRatio(1);
        gridView = (GridView) mainView.findViewById(R.id.relative_grid);
        gridView.setAdapter(adapter);
        gridView.setOnTouchListener(new DisableScroll());
        View refresh = mainView.findViewById(R.id.refresh);
        refresh.setOnTouchListener(new HelpMethods.OnTouchEffect1(0.6f));
        refresh.setOnClickListener(new RefreshClick());
        maxHeight=-1;

        relativePackName = (TextView) mainView.findViewById(R.id.relative_pack_name);
        subName = (TextView) mainView.findViewById(R.id.relative_sub_name);
        coverView.setOnClickListener(new ShowDetailClick());
        addView(mainView);
    }

    Emoticon emoticon;

    /**
     * Acts only for a non-null emoticon that is a different object from the last one, so repeated
     * calls with the same instance send no new request. It clears list and packIndex, blanks both
     * texts and shows the default cover. No callback is passed to getRelateList, so nothing here
     * fills the panel with the result.
     */
    public void getRelative(final Emoticon emoticon) {
        if (emoticon != null && this.emoticon != emoticon) {
            RecordOperation.recordEvent(context, "关联");
            this.emoticon = emoticon;
            list = null;
            packIndex = 0;
            relativePackName.setText("");
            subName.setText("");
            coverView.setResourceImage(R.drawable.default_cover);
            FacehubApi.getApi().getEmoticonApi().getRelateList(emoticon);
        }
    }

    class DisableScroll implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes move and scroll events so the grid cannot scroll. Other actions return
            // false, so taps still reach the cells' click listeners.
            return event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_SCROLL;
        }
    }

    /**
     * Does nothing unless the emoticon has at least one related list. packIndex names the pack to
     * show next and wraps to 0 past the end: with three related lists, successive calls show packs
     * 0, 1, 2, 0.
     */
    public void refreshData(final Emoticon emoticon) {
        if (emoticon != null && emoticon.getRelate() != null && emoticon.getRelate().size() > 0) {
            RecordOperation.recordEvent(context, "关联-切换表情包");

            if (packIndex >= emoticon.getRelate().size()) {
                packIndex = 0;
            }
            list = emoticon.getRelate().get(packIndex);
            Logger.v("hehe", "Get Related Pack No." + packIndex + "\nPack Name : " + list.getName());
            Logger.d("hehe", "list has detail ? : " + list.hasDetail);
            packIndex++;
            coverView.clear();
            relativePackName.setText("" + list.getName());
            subName.setText("" + list.getDescription());
            final Emoticon cover = list.getCover();
            final Emoticon.Size size = HelpMethods.getAutoSizeByNetType();
            // No new download starts while the cover is already downloading, and in that case this
            // call sets no cover image.
            if (cover.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING)
                FacehubApi.getApi().getEmoticonApi().download(cover, size, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        coverView.setEmoticon(cover);
                        Logger.v("hehe", "cover id : " + cover.getUId());
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.e("hehe", "Related Pack Cover Download Fail!");
                    }
                });

            // Prefetches up to the five thumbnail slots. Empty slots are skipped.
            for (int i = 0; i < 5; i++) {
                final Emoticon emoticon1 = list.getEmotcionAt(i);
                if (emoticon1 != null && emoticon1.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING)
                    FacehubApi.getApi().getEmoticonApi().download(list.getEmotcionAt(i), Emoticon.Size.MEDIUM, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            // A finished thumbnail redraws the grid only when the panel is still,
                            // maxHeight is set and the panel is at least that tall. If the panel
                            // was moving, setMoving(false) redraws it later.
                            if (!isMoving && maxHeight > 0 && getHeight() >= maxHeight) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
            }
        }
    }

    class ShowDetailClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // list is null before any pack has been shown and again after getRelative resets the
            // panel.
            if (list == null) {
                Toast.makeText(v.getContext(), "不要心急嘛~还没加载好~", Toast.LENGTH_SHORT).show();
            } else {
                RecordOperation.recordEvent(context, "关联-点开表情包");
                String listId = list.getUid();
                Intent intent = new Intent(context, RcmmdDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("listId", listId);
                intent.putExtras(bundle);
                context.startActivity(intent);
                // After the detail screen is started, an ExitShareEvent is posted on the default
                // EventBus.
                ExitShareEvent event = new ExitShareEvent();
                EventBus.getDefault().post(event);
            }

        }
    }

    class RefreshClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Cycles to the next related pack of the emoticon last stored by getRelative.
            refreshData(emoticon);

        }
    }

    class RelativeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Always six cells: positions 0 to 4 hold thumbnails and position 5 shows the pack's
            // emoticon count.
            return 6;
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
            // When convertView is recycled, this fresh Holder is discarded and the one stored in
            // the tag is used.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.relative_item, parent, false);
                holder.image = (OldDrawee) convertView.findViewById(R.id.item);
                holder.last = convertView.findViewById(R.id.relative_last);
                holder.countView = (TextView) convertView.findViewById(R.id.relative_count);

                holder.image.setHeightRatio(1);
                convertView.setTag(holder);
                convertView.setOnClickListener(new ShowDetailClick());
            }
            holder = (Holder) convertView.getTag();

            // A thumbnail cell shows the list's emoticon at this position. It is cleared when
            // there is no emoticon there or no list yet.
            if (position < 5) {
                if (list != null && list.getEmotcionAt(position) != null)
                    holder.image.setEmoticon(list.getEmotcionAt(position));
                else
                    holder.image.setImageURI((android.net.Uri) null);
                holder.last.setVisibility(View.GONE);
            } else {
                holder.last.setVisibility(View.VISIBLE);
                // With no list loaded, list.getCount() throws, and the catch shows an ellipsis
                // instead of a number.
                try {
                    holder.countView.setText("" + list.getCount());
                } catch (NullPointerException npe) {
                    holder.countView.setText("\u2026");
                }

            }
            return convertView;
        }

        class Holder {
            OldDrawee image;
            View last;
            TextView countView;
        }
    }


}
