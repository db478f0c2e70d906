// Stand-in for the DynamicGrid library (org.askerov.dynamicgrid): adapter base of a
// DynamicGridView. Holds the item list given to set(); DynamicGridView moves items in it while the
// user drags. Subclasses write getView and may forbid moving some positions via canReorder.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final List<Object> items = new ArrayList<>();

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
    }

    public void set(List<?> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is the id here; the library keeps a stable id per item.
        return position;
    }

    public boolean canReorder(int position) {
        return true;
    }

    /** Moves the item at {@code from} to {@code to}, shifting the items between. */
    void reorderItems(int from, int to) {
        Object item = items.remove(from);
        items.add(to, item);
        notifyDataSetChanged();
    }
}
