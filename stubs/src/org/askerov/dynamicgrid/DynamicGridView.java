// Stand-in for the DynamicGrid library (org.askerov.dynamicgrid): a GridView with an edit mode in
// which one item can be dragged to another cell. startEditMode(position) enters edit mode and picks
// up that item; while the finger moves, the item is moved (in the BaseDynamicGridAdapter) to the
// cell under the finger, if both positions may be reordered; lifting the finger reports a drop.
// There is no floating drag image or wobble animation in this stand-in.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private OnEditModeChangeListener editModeChangeListener;
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        editModeChangeListener = listener;
    }

    /** This stand-in never wobbles, so the setting has nothing to change. */
    public void setWobbleInEditMode(boolean wobble) {
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode(int position) {
        if (!editMode) {
            editMode = true;
            if (editModeChangeListener != null) {
                editModeChangeListener.onEditModeChanged(true);
            }
        }
        BaseDynamicGridAdapter adapter = dynamicAdapter();
        if (adapter != null && position >= 0 && position < adapter.getCount() && adapter.canReorder(position)) {
            dragPosition = position;
            if (dragListener != null) {
                dragListener.onDragStarted(position);
            }
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
        if (editMode) {
            editMode = false;
            if (editModeChangeListener != null) {
                editModeChangeListener.onEditModeChanged(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode || dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The grid never scrolls when the finger nears its top or bottom, unlike the
                // library, so a drag reaches only visible cells.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                BaseDynamicGridAdapter adapter = dynamicAdapter();
                if (adapter != null && target != INVALID_POSITION && target != dragPosition
                        && adapter.canReorder(target)) {
                    int old = dragPosition;
                    adapter.reorderItems(old, target);
                    dragPosition = target;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(old, target);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    private BaseDynamicGridAdapter dynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter) adapter : null;
    }
}
