/*
 * Shows a grid of eight randomly fetched emoticons that shake until each one's download finishes,
 * and refetches them when the user pulls a trigger bar. onCreate wires the adapter, the shared
 * Preview and the CollectDrawer together. When the adapter asks for a preview, the Preview opens;
 * favoring from the Preview opens the drawer; and hiding the drawer calls back into the Preview.
 * Every pull also replaces a hint bubble's text with a random string and replays an expand
 * animation. Leaving is gated by a two-second startup flag and the global
 * Constants.isViewAnimating flag, and the system back key lets the drawer and the preview consume
 * it first.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.TriggerBar;

import java.util.ArrayList;

public class RandomActivity extends BaseSwipeActivity {
    /**
     * Kept as a field so the anonymous listeners below can pass the activity where `this` would
     * name the listener itself.
     */
    private Context context = this;
    private Preview preview;
    private RandomAdapter randomAdapter;
    private GridView randomGrid;
    /**
     * Stays true for the first 2000 ms after onCreate, and the on-screen back button ignores taps
     * until then; the system back key does not check it.
     */
    private boolean justCreate = true;
    private CollectDrawer collectDrawer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_random);

        View backBtn = findViewById(R.id.random_back_btn);
        backBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        backBtn.setOnClickListener(new OnBackClick());


        preview = (Preview)findViewById(R.id.preview);
        collectDrawer = (CollectDrawer)findViewById(R.id.collect_drawer);


        //随机列表
        randomGrid = (GridView)findViewById(R.id.random_grid);
        randomAdapter = new RandomAdapter(this);
        randomGrid.setAdapter(randomAdapter);
        randomAdapter.setPreviewInterface(new RandomPreviewInterface());
        
        preview.setFavorInterface(new RandomSingleFavorInterface());//每个emoticon的收藏
        collectDrawer.setDrawerHideListener(new OnRandomDrawerHideListener());//设置抽屉关闭监听


        //gird区域的向下偏移量
        int gridMarginTop = (int)(ViewUtils.getScreenHeight(this) * 0.042);
        //向下偏移
        View randomArea =  findViewById(R.id.grid_area);
        // The top margin is 4.2% of the screen height, so a 1920 px screen gives (int)80.64 = 80
        // px. The cast requires grid_area's parent to supply margin layout params, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)randomArea.getLayoutParams();
        params.topMargin = gridMarginTop;
        randomArea.setLayoutParams(params);
        //屏蔽滑动
        randomGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes only MOVE and SCROLL events, so the grid can never
                // scroll, while DOWN and UP still reach it and item taps keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_SCROLL;
            }
        });
        //添加手势拉动
        TriggerBar triggerBar = (TriggerBar)findViewById(R.id.random_trigger);
        triggerBar.setTriggerPullInterface(new TriggerBar.TriggerPullInterface() {
            @Override
            public void onTriggerPulled() {
                // A pull while any cell is still shaking starts no second request; the bubble and
                // the grade update below still run on every pull.
                if(randomAdapter.isAllStopped()){//只有摇匀后才有效
                    refreshRandom();
                    RecordOperation.recordEvent(context, "随便看看-摇一摇");
                }

                refreshBubble();
                FacehubApi.getApi().updateGradeRage(context);
            }
        });


        refreshRandom();//刷新随机列表

        //延迟
        final Handler handler = new Handler();
        // The Handler is created on the UI thread, so the flag is cleared on that thread two
        // seconds after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                justCreate = false;
            }
        },2000);
    }

    //刷新气泡信息
    private void refreshBubble(){
        // Picks a random hint, decides whether it needs one or two lines, collapses the bubble,
        // and animates it open, then fixes the text's line mode near the animation's end.
        final View randomBubble = findViewById(R.id.random_bubble);
        final TextView randomText = (TextView)findViewById(R.id.random_text);

        String randomHint = getResources().getString(R.string.random_hint);
        String[] hints = getResources().getStringArray(R.array.random_hints);
        // Math.random() is in [0,1), so choice runs from 0 to length-1; with 5 hints, 0.99 gives
        // 4. An empty array would make hints[0] throw.
        int choice = (int)(Math.random() * hints.length);
        randomText.setText(hints[choice]);

        //展开解决
        ViewGroup.LayoutParams params = randomBubble.getLayoutParams();
        // Measuring with 0,0 passes UNSPECIFIED specs, so oldWidth is the bubble's natural width
        // for the new text and becomes the width the animation restores.
        randomBubble.measure(0,0);
        final int oldWidth = randomBubble.getMeasuredWidth();
        final int logoHeight = getResources().getDimensionPixelSize(R.dimen.random_logo_height);
        int tempH = logoHeight;
        boolean show = false;
        // Two lines are used when the text is wider than the space from the bubble's left edge to
        // the screen's right edge minus the side margin; for example, a 1080 px screen, a bubble
        // at 200 px and a 40 px margin give an 840 px limit.
        if(randomText.getMeasuredWidth() > (ViewUtils.getScreenWidth(context) - ViewUtils.getLeftOnWindow(randomBubble) - getResources().getDimensionPixelSize(R.dimen.random_bubble_margin_sides))){
            show = true;
            randomText.setMaxLines(2);
            tempH *= 2;
            LogEx.fastLog("显示两行");
        } else {
            show = false;
            LogEx.fastLog("显示一行");
        }
        final boolean finalShow = show;
        // The width collapses to the search bar's right padding, so the bubble starts hidden
        // behind the magnifier before widening.
        params.width = getResources().getDimensionPixelSize(R.dimen.search_bar_padding_right);//遁入放大镜后面
        // tempH is 2 logo heights for two lines or 1 for one line, so the start height is half of
        // that; a 40 px logo starts at 40 px (two lines) or 20 px (one line).
        params.height = (int)(tempH/2.0f)  ;//设置为单行高度
        randomBubble.setLayoutParams(params);

        //由高向右展开
        AnimationSet animationSet = new AnimationSet(true);
        ResizeAnimation resizeAnimationW = new ResizeAnimation(randomBubble,oldWidth,true);//宽展开动画
        ResizeAnimation resizeAnimationH = new ResizeAnimation(randomBubble,tempH);//高展开动画

        // The slide distance is a quarter of the logo height for one line and a sixteenth for two;
        // a 64 px logo gives 16 px or 4 px, moved down to 0.
        float ori = getResources().getDimensionPixelSize(R.dimen.random_logo_height)/4.0f;//logo高的4分之一
        if(show){
            ori = getResources().getDimensionPixelSize(R.dimen.random_logo_height)/16.0f;//logo高的16分之一
        }
        //向下位移传入
        TranslateAnimation translateAnimation =  new TranslateAnimation(0,0,ori,0);

        animationSet.addAnimation(translateAnimation);//向上位移
        animationSet.addAnimation(resizeAnimationH);//高先展开
        animationSet.addAnimation(resizeAnimationW);//再宽展开
        // Setting the duration on the set applies 200 ms to all three child animations, so they
        // run in parallel.
        animationSet.setDuration(200);
        randomBubble.startAnimation(animationSet);


        // 1800/10 gives 180 ms, so the line mode switches just before the 200 ms expansion ends.
        final long time = (long)(1800/10.0f);
        randomText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(finalShow){
                    randomText.setSingleLine(false);
                    randomText.setMaxLines(2);
                }else{
                    randomText.setSingleLine(true);
                    randomText.setMaxLines(1);
                }
            }
        },time);
    }

    //刷新随机列表
    private void refreshRandom(){
        // Every cell starts shaking here; each one stops only when its own download finishes,
        // whether it succeeds or fails. If the list request fails, all of them are stopped so
        // further pulls can refetch.
        randomAdapter.startShifting();//开始摇晃
        // The count of 8 must match the loop bound in onError, which stops cells 0–7.
        FacehubApi.getApi().getListApi().getRandomWithCount(8, new ResultHandlerInterface() {//获取随机图集的列表
            @Override
            public void onResponse(Object result) {
                List list = (List)result;//随机图集<Emoticon>
                for(int i = 0; i<list.getCount();i++){
                    // An effectively final copy is needed for the anonymous callback, and it ties
                    // each download to the grid cell at the same list position.
                    final int finalI = i;
                    Emoticon.Size size = ImageUtils.getAutoSizeByNetType(list.getEmotcionAt(i));
                    //将emo下载到本地
                    FacehubApi.getApi().getEmoticonApi().download(list.getEmotcionAt(i), size, new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object result) {
                            randomAdapter.stopShifting(finalI);//停止抖动
                        }

                        @Override
                        public void onError(Exception e) {
                            randomAdapter.stopShifting(finalI);//停止抖动
                            // Inside the anonymous handler, getClass() reports the anonymous
                            // class's name, not RandomActivity.
                            Logger.v("emo",getClass().getName() + " : Get random failed!\nerror message : " + e);
                        }
                    });
                }

            }

            @Override
            public void onError(Exception e) {
                LogEx.fastLog("Get random failed!\nerror message : " + e.toString());
                // The bound mirrors the 8 requested above, so each cell that started shaking is
                // stopped and the next pull passes isAllStopped.
                for(int i = 0; i < 8; i++){
                    randomAdapter.stopShifting(i);//停止抖动
                }
            }
        });

    }



    class OnBackClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Unlike onBackPressed, this button does not close an open preview or drawer; it
            // simply does nothing while either is visible.
            if(justCreate)return;
            if(Constants.isViewAnimating)return;// 主界面动画未结束
            if(preview.getVisibility() == View.VISIBLE || collectDrawer.getVisibility() == View.VISIBLE)return;//详情界面大图和收藏界面
            exitActivity();
        }
    }

    //退出activity
    private void exitActivity(){
        // Calls the superclass directly, so the override below and its drawer/preview handling are
        // skipped.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if(Constants.isViewAnimating)return;
        //自己的特色事件
        if(collectDrawer.onBackPressHandled())return;
        if(preview.onBackPressHandled())return;
        super.onBackPressed();
    }

    class OnRandomDrawerHideListener implements DrawerHideListener {
        @Override
        public void onDrawerHide() {
            preview.rescuePreview();
        }
    }


    //随便看看自定义预览接口
    class RandomPreviewInterface implements PreviewInterface{
        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emos, Preview.PreviewScene scene) {
            // All arguments pass unchanged to the single Preview declared in the layout.
            preview.show(emoticon,emos,scene);
        }

        @Override
        public void onHidePreview() {

        }
    }
    //随便看看自定义收藏接口（收藏）
    class RandomSingleFavorInterface implements SingleFavorInterface{

        @Override
        public void onFavor(Emoticon emo, Preview.PreviewScene scene) {
            // The scene from the preview is passed on unchanged to the drawer.
            collectDrawer.showDrawer(emo,scene);
        }
    }

}
