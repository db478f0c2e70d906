/*
 * Shows a grid of random emoticons and a hint bubble, and reloads both when the trigger bar is
 * pulled. A refresh starts every grid slot shifting through the adapter, then stops each slot once
 * its emoticon download succeeds or fails. With a network connection, slots are also stopped one
 * after another on a timer. Previews open through the Preview set by the host, which may arrive
 * after the view is built.
 */
package com.bellatec.facehub.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.ResizeAnimation;
import com.bellatec.facehub.api.Emoticon;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.List;
import com.bellatec.facehub.api.Logger;
import com.bellatec.facehub.api.ResultHandlerInterface;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.views.CollectDrawer;
import com.bellatec.facehub.views.Preview;
import com.bellatec.facehub.views.TriggerBar;

import java.util.ArrayList;

public class RandomFragment extends BaseFragment {
    private Preview mPreview;
    private Context context;
    private CollectDrawer collectDrawer;
    private GridView randomGrid;
    private RandomAdapter randomAdapter;
    /**
     * Set to false by a delayed task about 2 seconds after initView runs.
     */
    private boolean justCreate = true;

    /**
     * Wires the adapter, drawer listener, margins, touch blocking and trigger to the inflated
     * layout, then starts the first random load, so randomAdapter and randomGrid must exist before
     * refreshRandom is called.
     */
    @Override protected View initView(LayoutInflater inflater) {
        LogEx.fastLog("initView");
        View view = inflater.inflate(R.layout.fragment_random,null);
        context = getActivity();
        collectDrawer = (CollectDrawer) view.findViewById(R.id.collect_drawer);
        randomGrid = (GridView)view.findViewById(R.id.random_grid);
        randomAdapter = new RandomAdapter(context);
        randomGrid.setAdapter(randomAdapter);
        randomAdapter.setPreviewInterface(new RandomPreviewInterface());
        collectDrawer.setDrawerHideListener(new OnRandomDrawerHideListener());


        //设置表情区边距
        int gridMarginTop = (int)(ViewUtils.getScreenHeight(context) * 0.042);
        View randomArea = view.findViewById(R.id.grid_area);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)randomArea.getLayoutParams();
        // The top margin is 4.2% of screen height, truncated; for example a 1920 px tall screen
        // gives 80.64, stored as 80.
        params.topMargin = gridMarginTop;
        randomArea.setLayoutParams(params);
        //阻止表情区touch事件传递
        randomGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes only MOVE and SCROLL, so the grid never scrolls while
                // DOWN and UP still pass through and taps on items keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_SCROLL;
            }
        });

        TriggerBar triggerBar = (TriggerBar)view.findViewById(R.id.random_trigger);
        triggerBar.setTriggerPullInterface(new TriggerBar.TriggerPullInterface() {
            @Override public void onTriggerPulled() {
                // A new load starts only once every slot has stopped, so pulls during a running
                // shuffle never stack refreshes; the bubble hint changes on every pull regardless.
                if (randomAdapter.isAllStopped()) {
                    refreshRandom();
                    RecordOperation.recordEvent(context,"发现-随便看看-摇一摇");
                }
                refreshBubble();
            }
        });
        refreshRandom();

        //延迟2s后清除刚创建标记
        Handler handler = new Handler();
        // The Handler binds to the thread running initView, which is the UI thread for fragment
        // view creation.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                justCreate = false;
            }
        },2000);


        return view;
    }
    /**
     * Can be called before or after initView; previews are skipped until it is set.
     */
    public void setPreview(Preview preview) {
        this.mPreview = preview;
    }

    public CollectDrawer getCollectDrawer() {
        return collectDrawer;
    }



    class RandomSingleFavorInterface implements SingleFavorInterface {
        @Override public void onFavor(Emoticon emoticon, Preview.PreviewScene favorScene) {
            collectDrawer.showDrawer(emoticon,favorScene);
        }
    }

    class RandomPreviewInterface implements PreviewInterface {
        @Override public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {
            // Without a Preview set, requests to show a preview are ignored.
            if (mPreview != null)
                mPreview.show(emoticon,emoticons,previewScene);
        }
        @Override public void onHidePreview() {}
    }


    class OnRandomDrawerHideListener implements DrawerHideListener {
        @Override public void onDrawerHide() {

        }
    }

    /**
     * Picks a random hint, decides whether it needs one or two lines, shrinks the bubble and
     * animates it back to its measured size with a short upward slide.
     */
    private void refreshBubble() {
        final View randomBubble = getRootView().findViewById(R.id.random_bubble);
        final TextView randomText = (TextView) getRootView().findViewById(R.id.random_text);

        getResources().getString(R.string.random_hint);

        String[] hints = getResources().getStringArray(R.array.random_hints);
        // Math.random() is in [0,1), so the truncated index stays in 0..length-1; with 5 hints,
        // 0.73 gives 3.65 and index 3.
        int index = (int) (Math.random()*hints.length);
        String hintStr = hints[index];
        randomText.setText(hintStr);

        ViewGroup.LayoutParams params = randomBubble.getLayoutParams();
        // Measuring with 0,0 (UNSPECIFIED) yields the bubble's natural width, used as the width
        // target of the resize.
        randomBubble.measure(0,0);
        final int oldW = randomBubble.getMeasuredWidth();
        final int h = getResources().getDimensionPixelSize(R.dimen.random_logo_height);
        final int maxLines = 1;
        final boolean twoLines;
        final int newH;
        //文字超出可用宽度时显示两行
        if (randomText.getMeasuredWidth() > ViewUtils.getScreenWidth(context) - ViewUtils.getLeftOnWindow(randomBubble) - getResources().getDimensionPixelSize(R.dimen.random_bubble_margin_sides)) {
            // Taken when the text is wider than the space from the bubble's left edge to the
            // screen edge minus the side margin; the target height then doubles to two logo
            // heights.
            randomText.setMaxLines(2);
            twoLines = true;
            newH = h * 2;
            LogEx.fastLog("显示两行");
        } else {
            twoLines = false;
            newH = h;
            LogEx.fastLog("显示一行");
        }

        params.width = getResources().getDimensionPixelSize(R.dimen.search_bar_padding_right);
        // The animation starts from half the target height: h/2 for one line, h for two, growing
        // to newH.
        params.height = (int) (newH / 2.0f);
        randomBubble.setLayoutParams(params);

        AnimationSet animationSet = new AnimationSet(true);
        ResizeAnimation resizeAnimationW = new ResizeAnimation(randomBubble, oldW, true);
        ResizeAnimation resizeAnimationH = new ResizeAnimation(randomBubble, newH);

        // The slide starts lower for a single line; with a 64 px logo height it starts 16 px down
        // for one line and 4 px for two.
        float startY = getResources().getDimensionPixelSize(R.dimen.random_logo_height) / 4.0f;
        if (twoLines) {
            startY = getResources().getDimensionPixelSize(R.dimen.random_logo_height) / 16.0f;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,startY,0);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(resizeAnimationH);
        animationSet.addAnimation(resizeAnimationW);

        int duration = 200;
        animationSet.setDuration(duration);
        randomBubble.startAnimation(animationSet);
        // Line settings apply after 180 ms, just before the 200 ms animation ends.
        randomText.postDelayed(new Runnable() {
            @Override public void run() {
                if (twoLines) {
                    randomText.setSingleLine(false);
                    randomText.setMaxLines(2);
                } else {
                    randomText.setSingleLine(true);
                    randomText.setMaxLines(maxLines);
                }
            }
        },(long) (1800/10.0f));
    }
    /**
     * Starts every slot shifting, then stops slots as downloads finish. The random request runs
     * even without a network, so its error handler still gets the failure.
     */
    public void refreshRandom() {
        LogEx.fastLog("refresh random.");
        randomAdapter.startShifting();
        if(UtilMethods.checkNet()) {
            // Slot i stops at 250*i ms, so slot 0 stops at once and slot 8 at 2000 ms.
            for (int i = 0; i < 9; i++) {
                final int finalI = i;
                randomGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        randomAdapter.stopShifting(finalI);
                    }
                }, 250 * finalI);
            }
            LogEx.fastLog("@@ 随便摇一摇无网");
        }
        LogEx.fastLog("get Random");
        // Each returned emoticon's position in the list is used as the adapter slot to stop once
        // its download ends.
        FacehubApi.getApi().getListApi().getRandomWithCount(8,new ResultHandlerInterface() {
            @Override public void onResponse(Object response) {
                List list = (List) response;
                LogEx.fastLog("get random success -- size:" + list.getCount());

                for (int i = 0; i < list.getCount(); i++) {
                    final int finalI = i;
                    Emoticon.Size size = ImageUtils.getAutoSizeByNetType(list.getEmotcionAt(i));
                    // Download size is chosen by network type, and the slot stops on both success
                    // and error so a failed image never leaves it shifting.
                    FacehubApi.getApi().getEmoticonApi().download(list.getEmotcionAt(i),size, new ResultHandlerInterface() {
                        @Override public void onResponse(Object response) {
                            randomAdapter.stopShifting(finalI);
                            LogEx.fastLog("表情%d下载完成.",finalI);
                        }
                        @Override public void onError(Exception e) {
                            randomAdapter.stopShifting(finalI);
                            Logger.v("emo", getClass().getName() + " : Get random failed!\nerror message : " + e);
                        }
                    });
                }
            }
            @Override public void onError(Exception e) {
                LogEx.fastLog("Get random failed!\nerror message : " + e.toString());
            }
        });
    }
}
