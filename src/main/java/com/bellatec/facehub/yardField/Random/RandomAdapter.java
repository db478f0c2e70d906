/*
 * Feeds a fixed twelve-cell slot-machine grid: ten visible cells show the emoticons of the cached
 * "random" list, and two cells stay blank. startShifting clears the set of stopped list indices,
 * so every cell shows its spinning animation. Each stopShifting call records one index and redraws
 * the grid, and getView then swaps that cell to its emoticon or to a failure image. isAllStopped
 * tells the owner whether every list entry has been reported, and a tapped emoticon cell posts a
 * PreviewShow event on the default EventBus.
 */
package com.bellatec.facehub.yardField.Random;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.Event.PreviewShow;
import com.bellatec.facehub.R;
import com.bellatec.facehub.operationRecord.RecordOperation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RandomAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds list indices, not grid positions, whose download has reported; a cell keeps spinning
     * until its index is in this list.
     */
    private ArrayList<Integer> stopPositions = new ArrayList<>();
    /**
     * Holds the result of the last isAllStopped check; startShifting resets it.
     */
    private boolean isAllStopped = false;

    public RandomAdapter(Context context) {
        this.context = context;
        stopPositions.clear();
    }

    /**
     * Starts a new round by forgetting every stopped index and redrawing, so each visible cell
     * calls showShifting.
     */
    public void startShifting() {
        stopPositions.clear();
        isAllStopped = false;
        notifyDataSetChanged();
    }

    /**
     * Marks one list index as finished and redraws the whole grid. Indices are not deduplicated,
     * so each call adds one to the count that isAllStopped compares.
     */
    public void stopShifting(int position) {
        stopPositions.add((Integer) position);
        notifyDataSetChanged();
    }

    /**
     * True only when the stop count equals the list size; if the list is not loaded yet the lookup
     * throws and false is returned; after a failed fetch RandomFragment spins again anyway.
     */
    public boolean isAllStopped() {
        try {
            // For a ten-item list, ten stopShifting calls make this true and nine keep it false.
            isAllStopped = stopPositions.size() == ((List) FacehubApi.getApi().getListContainer().get("random")).getCount();
        } catch (NullPointerException e) {
            Logger.v("hehe", "Get Random failed.Maybe network is unavailable.");
            return false;
        }
        return isAllStopped;
    }

    @Override
    public int getCount() {
        // There are twelve cells: ten map to list indices 0 to 9, plus the two hidden cells 4 and
        // 7.
        return 12;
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
        if (convertView == null) {
            // The view is only inflated when the grid has no recycled view. A recycled view keeps
            // its previous listener, tag and image until it is rebound below.
            convertView = LayoutInflater.from(context).inflate(R.layout.random_grid_item, parent, false);
        }
        RandomItem item = (RandomItem) convertView.findViewById(R.id.random_porthole_item);
        // Cells 4 and 7 are hidden; the cells after them map to shifted list indices
        int displayedPosition = position;
        if (position == 4 || position == 7) {
            convertView.setVisibility(View.INVISIBLE);
            // Hidden cells still take touches: they post a hide-preview event and return false, so
            // the touch is not consumed.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    PreviewShow event1 = new PreviewShow();
                    event1.show = false;
                    event1.operator = "yard";
                    EventBus.getDefault().post(event1);
                    return false;
                }
            });
        } else {
            // Positions 0 to 3 stay 0 to 3, positions 5 and 6 become 4 and 5, and positions 8 to
            // 11 become 6 to 9, giving ten list indices.
            if(position < 4) displayedPosition = position;
            else if(position < 7) displayedPosition = position -1;
            else displayedPosition = position - 2;
        }
        // Hidden cells also reach this point with their own position (4 or 7), so they are bound
        // like list index 4 or 7 while invisible.
        if (!stopPositions.contains(displayedPosition)) {
            item.showShifting();
            // Clearing the tag makes any click listener left from an earlier binding ignore taps
            // while the cell spins.
            convertView.setTag(null);
        } else {
            // This is only reached for indices already stopped, which happens after the list
            // response has arrived.
            Emoticon emoticon = ((List) FacehubApi.getApi().getListContainer().get("random")).getEmotcionAt(displayedPosition);
            // A stopped entry without an auto path shows the failure image, and a null entry
            // leaves the cell as it was.
            if (emoticon != null && emoticon.getAutoPath() == null) {
                item.showFailEmoticon();
            } else if (emoticon != null) {
                item.showEmoticon(emoticon);
                // The tag carries the emoticon to OnPortholeClick, which ignores any view whose
                // tag is not an Emoticon.
                convertView.setTag(emoticon);
                convertView.setOnClickListener(new OnPortholeClick());
            }
        }
        return convertView;
    }

    /**
     * Opens the preview for the tapped cell's emoticon, passes the whole random list with it, and
     * records the operation through RecordOperation.
     */
    class OnPortholeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Emoticon) {
                Emoticon emoticon = (Emoticon) v.getTag();
                PreviewShow event = new PreviewShow();
                event.scene = RecordOperation.MainActivityScene.RANDOM;
                event.emoticon = emoticon;
                event.operator = "yard";
                event.list = (List) FacehubApi.getApi().getListContainer().get("random");
                event.show = true;
                EventBus.getDefault().post(event);
                RecordOperation.recordEvent(v.getContext(),"随便逛逛-预览");
            }
        }
    }
}
