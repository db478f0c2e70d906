/*
 * Hosts the random grid as a slot machine driven by a pull bar. refreshRandom sets every cell
 * spinning and fetches the "random" list. It then downloads each entry at a size chosen from the
 * network type and stops that entry's cell when its download succeeds or fails. A pull starts a
 * new round only when every cell has stopped or the list fetch failed. On the first layout the
 * grid width is derived from the view height; the result is kept in a field and reused when the
 * view is created again.
 */
package com.bellatec.facehub.yardField.Random;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Event.PreviewShow;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.view.TriggerBar;

import de.greenrobot.event.EventBus;

public class RandomFragment extends BaseFragment {
    Context mContext;
    View mainView;
    RandomAdapter adapter;
    /**
     * Holds the grid width in pixels from the first layout, where 0 means not computed yet. It is
     * stored even when it is too narrow to be applied.
     */
    private int gridViewWidth = 0;
    private int loadedCount = 0;
    /**
     * This flag is set only when the list fetch fails and is cleared at the start of each refresh.
     * It lets the pull bar restart a round that has no cells to stop.
     */
    private boolean loadFailed = false;

    public RandomFragment() {
    }

    /**
     * Returns a fragment with an empty argument bundle.
     */
    public static RandomFragment newInstance() {
        RandomFragment fragment = new RandomFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.random_fragment, container, false);
        mContext = mainView.getContext();
        // Touching the background hides any open preview, and returning false leaves the touch for
        // other handlers.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PreviewShow event1 = new PreviewShow();
                event1.show = false;
                event1.operator = "yard";
                EventBus.getDefault().post(event1);
                return false;
            }
        });

        adapter = new RandomAdapter(mContext);
        final GridView randomGrid = (GridView) mainView.findViewById(R.id.random_grid);
        randomGrid.setAdapter(adapter);
        // The first round starts as soon as the adapter is attached, before the pull bar is wired.
        refreshRandom();
        // Swallow move and scroll events so the grid does not scroll
        randomGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_SCROLL) {
                    return true;
                }
                return false;
            }
        });

        TriggerBar triggerBar = (TriggerBar) mainView.findViewById(R.id.random_trigger);
        triggerBar.setTriggerPullInterface(new TriggerBar.TriggerPullInterface() {
            @Override
            public void onTriggerPulled() {
                RecordOperation.recordEvent(mContext,"随便逛逛-拉杆");
                // A new spin is ignored while any cell is still animating, unless the list failed
                // to load.
                if (adapter.isAllStopped() || loadFailed) {
                    refreshRandom();
                }
            }
        });


        // A width computed for an earlier view is applied directly, without the two-thirds check
        // and without a layout listener.
        if (gridViewWidth != 0) {
            randomGrid.getLayoutParams().width = gridViewWidth;
        } else {
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            final int screenWidth = size.x;
            final int y = size.y;

            // The listener stays registered, so the width is recomputed on every global layout of
            // the grid.
            randomGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // While an input method is accepting text, this layout pass is skipped and
                        // no width is computed.
                        if (imm.isAcceptingText()) {
                            return;
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        HelpMethods.fastLog("Error when change layout of random : " + e.toString());
                    }

                    long time = System.currentTimeMillis();
                    int margin = getResources().getDimensionPixelSize(R.dimen.random_grid_margin);
                    // The width is three quarters of the height left after subtracting twice the
                    // margin: a 1600 px view with a 40 px margin gives (1600 - 80) * 3 / 4 = 1140.
                    gridViewWidth = (int)((mainView.getHeight() - 2*margin)*3/4.0);
                    // The width is applied only if it is at least two thirds of the screen width.
                    // On a 1080 px screen the limit is 720, so 1140 is applied, while a 600 px
                    // result would be stored but not applied.
                    if (gridViewWidth >= (int) (screenWidth * 2 / 3.0)) {
                        randomGrid.getLayoutParams().width = gridViewWidth;
                    }
                }
            });
        }


        return mainView;
    }


    /**
     * Resets the failure flag and sets every cell spinning before asking for a fresh random list.
     */
    private void refreshRandom() {
        loadFailed = false;
        adapter.startShifting();
        FacehubApi.getApi().getListApi().get("random", new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                final List list = (List) response;
                // Every entry's download starts at once; completions arrive in any order, and each
                // one stops only its own index.
                for (int i = 0; i < list.getCount(); i++) {
                    // finalI captures the loop index for the callback, which runs after the loop
                    // has moved on.
                    final int finalI = i;
                    Emoticon.Size size = HelpMethods.getAutoSizeByNetType();
                    FacehubApi.getApi().getEmoticonApi().download(list.getEmotcionAt(i), size, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            adapter.stopShifting(finalI);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed download still stops its cell, so isAllStopped can become
                            // true; getView then shows the failure image if the entry has no auto
                            // path.
                            adapter.stopShifting(finalI);
                            Logger.v("hehe", "Get random failed!\nerror message : " + e.toString());
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // On a failed list fetch no cell can be stopped (there is no list to show), so
                // the next pull is accepted instead.
                loadFailed = true;
                Logger.v("hehe", "Get random failed!\nerror message : " + e.toString());
            }
        });

    }


}
