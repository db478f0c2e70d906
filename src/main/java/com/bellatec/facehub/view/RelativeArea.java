/*
 * Shows one related pack for a chosen emoticon: a cover, a name, a subtitle and a six-cell grid of
 * thumbnails plus a count. getRelative asks the API for related packs, and the answer arrives on
 * EventBus as a ResultEvent. onEvent hands it to refreshData, which picks the pack at packIndex,
 * advances the index and starts the cover and thumbnail downloads. The refresh button calls
 * refreshData again to step to the next pack, and taps on the cover or a grid cell open the detail
 * screen for the shown pack. isMoving and maxHeight decide when finished downloads may redraw the
 * grid.
 */
package com.bellatec.facehub.view;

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

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.HelpMotheds;
import com.bellatec.facehub.R;
import com.bellatec.facehub.yardField.recommandField.rcmmdExtra.detail.RcmmdDetailActivity;

import de.greenrobot.event.EventBus;

public class RelativeArea extends FrameLayout {
  Context context;
  private GridView gridView;
  private FrameLayout mainView;
  private RelativeAdapter adapter;
  Emoticon emoticon;
  private List list;
  /**
   * Index of the next related pack to show; refreshData advances it and wraps it to 0.
   */
  private int packIndex = 0;
  /**
   * Starts true, so download callbacks do not redraw the grid until setMoving(false) is called.
   */
  private boolean isMoving = true;
  /**
   * Must be set to a positive value before download callbacks may redraw the grid; at -1 that path
   * is disabled.
   */
  private int maxHeight = -1;

  DynamicHeightDraweeView coverView;
  TextView relativePackName;
  TextView subName;

  public RelativeArea(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    mainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.preview_relative_area, null);
    adapter = new RelativeAdapter();

    coverView = (DynamicHeightDraweeView) mainView.findViewById(R.id.relative_cover);
    coverView.setHeightRatio(1.0d);

    gridView = (GridView) mainView.findViewById(R.id.relative_grid);
    gridView.setAdapter(adapter);
    gridView.setOnTouchListener(new DisableScroll());

    View refresh = mainView.findViewById(R.id.refresh);
    refresh.setOnTouchListener(new HelpMotheds.OnTouchEffect1(0.6f));
    refresh.setOnClickListener(new RefreshClick());

    maxHeight = -1;
    relativePackName = (TextView) mainView.findViewById(R.id.relative_pack_name);
    subName = (TextView) mainView.findViewById(R.id.relative_sub_name);
    coverView.setOnClickListener(new ShowDetailClick());

    // Registration happens here and in onAttachedToWindow, both guarded by isRegistered. A view
    // that is detached and reattached therefore receives events again without registering twice.
    if (!EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().register(this);

    addView(mainView);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    if (EventBus.getDefault().isRegistered(this))
      EventBus.getDefault().unregister(this);
    super.onDetachedFromWindow();
  }

  public void setMoving(boolean moving) {
    boolean last = isMoving;
    isMoving = moving;
    // Only the true-to-false transition redraws the grid, which picks up thumbnails that finished
    // downloading while redraws were suppressed.
    if (last && !isMoving) {
      adapter.notifyDataSetChanged();
    }
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  public void getRelative(Emoticon emoticon) {
    if (emoticon == null)
      return;
    // Passing the same instance again is ignored, so no second request is sent. A different
    // instance resets the pack state, and list becomes null so taps on the cover show the wait
    // toast until data arrives.
    if (this.emoticon == emoticon)
      return;
    this.emoticon = emoticon;
    list = null;
    packIndex = 0;
    relativePackName.setText("");
    subName.setText("");
    coverView.setResourceImage(R.drawable.default_cover);
    // The result is not returned here; it comes back as a ResultEvent handled by onEvent.
    FacehubApi.getApi().getEmoticonApi().getRelate(emoticon);
  }

  @SuppressWarnings("unused")
  public void onEvent(ResultEvent event) {
    // Only successful get_relate results are handled, and the packs are read from the event's
    // emoticon.
    if (event.status.type == Status.Type.ok) {
      if (event.type == ResultEvent.Type.get_relate) {
        Logger.v("hehe", "event : " + event.toString());
        if (event.emoticon.getRelate() != null && event.emoticon.getRelate().size() > 0)
          Logger.v("hehe", "GetRelated success!\n" +
              "list : " + event.emoticon.getRelate().get(0).getName());
        refreshData(event.emoticon);
      }
    }
  }

  public void refreshData(Emoticon emoticon) {
    if (emoticon == null || emoticon.getRelate() == null || emoticon.getRelate().size() == 0)
      return;
    // Example: with 3 related packs, successive calls show packs 0, 1 and 2, then packIndex 3 is
    // reset to 0, so the refresh button cycles through them. A null or empty relate list returns
    // earlier and leaves the current pack on screen.
    if (packIndex >= emoticon.getRelate().size())
      packIndex = 0;
    list = emoticon.getRelate().get(packIndex);
    Logger.v("hehe", "Get Related Pack No." + packIndex + "\nPack Name : " + list.getName());
    Logger.d("hehe", "list has detail ? : " + list.hasDetail);
    packIndex++;

    coverView.clear();
    relativePackName.setText(list.getName() + "");
    subName.setText(list.getSub_title() + "");

    final Emoticon cover = list.getCover();
    // The cover size is chosen from the current network type.
    final Emoticon.Size size = HelpMotheds.getAutoSizeByNetType();
    FacehubApi.getApi().getEmoticonApi().download(cover, size, new ResultHandlerInterface() {
      @Override
      public void onResponse(Object success) {
        coverView.setEmoticon(cover);
        Logger.v("hehe", "cover id : " + cover.getId());
      }

      @Override
      public void onError(Exception ex) {
        Logger.e("hehe", "Related Pack Cover Download Fail!\n" +
            "listName : " + list.getName() + "\n" +
            "Cover Id : " + cover.getId() + "\n" +
            "Cover Url : " + cover.getFileUrl(size));
      }
    });

    // Downloads the first five emoticons at MEDIUM size, one for each image cell in the grid.
    for (int i = 0; i < 5; i++) {
      Emoticon temp = list.getEmotcionAt(i);
      FacehubApi.getApi().getEmoticonApi().download(temp, Emoticon.Size.MEDIUM, new ResultHandlerInterface() {
        @Override
        public void onResponse(Object success) {
          // After a download the grid is redrawn only when not moving, maxHeight is positive and
          // the view has grown to at least maxHeight.
          if (!isMoving)
            if (maxHeight > 0)
              if (getHeight() >= maxHeight)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Exception ex) {
        }
      });
    }
  }

  class RelativeAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      // Six cells: positions 0 to 4 show emoticons and position 5 shows the pack's count.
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
    public View getView(int position, View convertView, ViewGroup parent) {
      Holder holder;
      holder = new Holder();
      // Views are inflated once and reused through the Holder tag, and each newly inflated cell
      // gets its own detail click listener.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.relative_item, parent, false);
        holder.image = (DynamicHeightDraweeView) convertView.findViewById(R.id.item);
        holder.last = convertView.findViewById(R.id.relative_last);
        holder.countView = (TextView) convertView.findViewById(R.id.relative_count);
        holder.image.setHeightRatio(1.0d);
        convertView.setTag(holder);
        convertView.setOnClickListener(new ShowDetailClick());
      } else {
        holder = (Holder) convertView.getTag();
      }

      if (position < 5) {
        // A cell is cleared when the pack has no emoticon at that position.
        if (list != null && list.getEmotcionAt(position) != null)
          holder.image.setEmoticon(list.getEmotcionAt(position));
        else
          holder.image.setImageURI(null);
        holder.last.setVisibility(View.GONE);
      } else {
        holder.last.setVisibility(View.VISIBLE);
        // Before a pack is loaded, list is null; the exception is caught and an ellipsis is shown
        // in place of the count.
        try {
          holder.countView.setText(list.getCount() + "");
        } catch (NullPointerException e) {
          holder.countView.setText("…");
        }
      }

      return convertView;
    }

    class Holder {
      DynamicHeightDraweeView image;
      View last;
      TextView countView;
    }
  }

  class DisableScroll implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
      // Consuming move and scroll events keeps the grid from scrolling, while returning false for
      // other actions lets taps reach the cell click listeners.
      if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_SCROLL)
        return true;
      return false;
    }
  }

  class RefreshClick implements OnClickListener {
    @Override
    public void onClick(View v) {
      // Steps to the next related pack of the current emoticon without sending a new getRelate
      // request.
      refreshData(emoticon);
    }
  }

  class ShowDetailClick implements OnClickListener {
    @Override
    public void onClick(View v) {
      // list stays null until the first pack is shown.
      if (list == null) {
        Toast.makeText(v.getContext(), "不要心急嘛~还没加载好~", Toast.LENGTH_SHORT).show();
      } else {
        String listId = list.getId();
        Intent intent = new Intent(context, RcmmdDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail activity receives the pack id under the "listId" key.
        bundle.putString("listId", listId);
        intent.putExtras(bundle);
        context.startActivity(intent);
      }
    }
  }
}
