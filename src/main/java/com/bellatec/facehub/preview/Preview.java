/*
 * Shows a full-screen emoticon preview: a ViewPager of emoticons, buttons to send, save or favor
 * the one in view, and a "relative" area that is pulled down beneath it. EventBus drives it:
 * PreviewShow events fill the pager and show or hide the panel, get_relate results refresh the
 * relative area, NoQQEvent falls back to the system share sheet, and FavorEvent closes it.
 * Scrolling the pager sets currentEmoticon, which every button handler acts on. Vertical drags in
 * onTouchEvent either size the relative area or fade and lift the content to dismiss it, sharing
 * offset and the heights computed in onLayout with mRunnable.
 */
package com.bellatec.facehub.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.Logger;
import com.bellatec.facehub.Api.ResultHandlerInterface;
import com.bellatec.facehub.Event.FavorEvent;
import com.bellatec.facehub.Event.LoadHotEvent;
import com.bellatec.facehub.Event.PreviewShow;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.mineField.MineViewController;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.operationRecord.RecordOperation;
import com.bellatec.facehub.qqapi.NoQQEvent;
import com.bellatec.facehub.search.SearchMoreEvent;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Preview extends FrameLayout {
    private final String LOG_TAG="hehe";
    /**
     * Compared by equals with PreviewShow.operator to decide whether an event targets this
     * preview; the string "search" selects the plain-list paging path, and a MineViewController
     * operator suppresses full-size downloads in setCurrentEmoticon.
     */
    private Object operator;//界面持有者
    private ViewPager imagePager;
    private PreviewPagerAdapter adapter ;
    /**
     * True only while hidePreview's slide runs, so a second hidePreview call during that slide
     * starts nothing.
     */
    private boolean animating;//是否在播放动画
    /**
     * Set only from page scrolling in setCurrentEmoticon and null until the first scroll callback;
     * send, save, favor and the QQ fallback all read it.
     */
    private Emoticon currentEmoticon;//当前查看的表情
    private View closeBtn , previewShade;
    DynamicHeightDraweeView pinImage;
    /**
     * When true, showPreview swaps the favor button for the save button; hidePreview's end
     * callback swaps them back.
     */
    private boolean isInMine=false;//是否在"我的表情"中
    /**
     * Copied into each FavorEvent and used to pick the send analytics label; every PreviewShow
     * show event for this operator replaces it.
     */
    private RecordOperation.MainActivityScene scene=RecordOperation.MainActivityScene.DEFAULT;
    private View pin;
    View saveToLocal , favor;

    /**
     * Only the (Context, AttributeSet) constructor builds the view tree; with this one and the
     * three-argument one, mainContent stays null and the null checks in onAttachedToWindow,
     * onLayout, onTouchEvent and mRunnable skip their work.
     */
    public Preview(Context context) {
        super(context);
    }

    public Preview( Context context, AttributeSet attrs ) {
        super(context, attrs);
        // Inflated with no parent, so the layout root's XML layout params are dropped; addView
        // below gives it FrameLayout's default match-parent params instead.
        mainContent = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.preview,null );
        imagePager = (ViewPager) mainContent.findViewById(R.id.image_pager);
        adapter = new PreviewPagerAdapter(context);
        imagePager.setAdapter(adapter);
        closeBtn = mainContent.findViewById(R.id.close_preview);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Hides the whole preview and also this button, which showRelativeArea makes
                // visible again when the relative area opens.
                hidePreview();
                v.setVisibility(GONE);
            }
        });

        pin = mainContent.findViewById(R.id.preview_slide_pin);
        pinImage = (DynamicHeightDraweeView) pin.findViewById(R.id.pin_image);
        // Scales the pull indicator's height to 0.6 of its width via the custom view.
        pinImage.setHeightRatio(0.6);
        pinImage.setGifResourceImage(R.drawable.puller_pointer);

        previewShade = mainContent.findViewById(R.id.preview_guide);
        // Kept hidden here; showPreviewGuide decides on each show whether it appears or is
        // removed.
        previewShade.setVisibility(View.GONE);

        //相关表情area
        relativeArea = (RelativeArea) mainContent.findViewById(R.id.relative_area);

        back = mainContent.findViewById(R.id.preview_background);
        // Touches on the background set doDispatch to false and touches on the dispatch area set
        // it to true; both listeners return false, so the touch still flows on, and the flag
        // becomes onTouchEvent's return value.
        back.setOnTouchListener(new NotDispatchTouch());
        View dispatchArea = mainContent.findViewById(R.id.dispatch_area);
        dispatchArea.setOnTouchListener(new DispatchTouch());

        //下面,初始化为收起状态
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)relativeArea.getLayoutParams();
        params.height=0;
        relativeArea.setLayoutParams(params);
        isRelativeShown=false;
        relativeArea.setMoving(false);


        // Current-emoticon tracking and the load-more triggers hang off this listener rather than
        // off clicks.
        imagePager.setOnPageChangeListener(new PageChange());

        View qq      = mainContent.findViewById(R.id.qq_btn_group);
        View wechat  = mainContent.findViewById(R.id.wechat_btn_group);
        View weibo   = mainContent.findViewById(R.id.weibo_btn_group);
        View timeline= mainContent.findViewById(R.id.timeline_btn_group);
        saveToLocal=mainContent.findViewById(R.id.save_btn_group);
        favor=mainContent.findViewById(R.id.favor_btn_group);

        // One shared touch-effect instance serves all six button groups.
        HelpMethods.OnTouchEffect1 onTouch=new HelpMethods.OnTouchEffect1();
        qq.setOnTouchListener(onTouch);
        wechat.setOnTouchListener(onTouch);
        weibo.setOnTouchListener(onTouch);
        timeline.setOnTouchListener(onTouch);
        saveToLocal.setOnTouchListener(onTouch);

        // One listener serves the four send targets and save, branching on the clicked view's id.
        OnSendClickListener onSendClick=new OnSendClickListener();
        qq.setOnClickListener(onSendClick);
        wechat.setOnClickListener(onSendClick);
        weibo.setOnClickListener(onSendClick);
        timeline.setOnClickListener(onSendClick);
        saveToLocal.setOnClickListener(onSendClick);

        favor.setOnTouchListener(onTouch);

        favor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FavorEvent carries this view's context, which onEvent(FavorEvent) compares
                // by identity, so favoring from this preview also closes it.
                FavorEvent event=new FavorEvent(v.getContext());
                event.emoticon=currentEmoticon;
                event.collectMode=FavorEvent.SINGLE_MODE;
                event.scene=scene;
                EventBus.getDefault().post(event);
            }
        });

        // Registers with EventBus at construction; onDetachedFromWindow unregisters and
        // onAttachedToWindow registers again after a later reattach.
        addView(mainContent);
        runnable=new mRunnable();
        EventBus.getDefault().register(this);

    }

    public void setIsInMine(boolean isInMine){
        this.isInMine=isInMine;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check stops a second register call right after construction, because
        // the constructor has already registered this instance.
        if(mainContent!=null&&!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public Preview( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr );
    }

    public ViewPager getImagePager() {
        return imagePager;
    }

    public void setOperator( Object operator ) {
        this.operator = operator;
    }

    public void setRecordScene(RecordOperation.MainActivityScene scene){
        this.scene=scene;
    }

    /**
     * The inflated preview layout; null when one of the non-inflating constructors was used.
     */
    private FrameLayout mainContent;

    private View back;
    /**
     * Position of mainContent from the last layout pass; drags move the content by calling layout
     * with this rect's top shifted by offset, and release restores it.
     */
    private Rect originalRect=new Rect();
    /**
     * While true, reaching the last search result posts no further SearchMoreEvent.
     */
    private boolean isSearchingMore=false;
    private boolean doDispatch=true;//是否向子View分发Touch事件

    /**
     * Callers set this around a pending search page load so scrolling at the last page doesn't
     * request more again.
     */
    public void setSearchingMore(boolean searching){
        isSearchingMore=searching;
    }

    class NotDispatchTouch implements OnTouchListener{
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public boolean onTouch(View v, MotionEvent event) {
            doDispatch=false;
            return false;
        }
    }

    class DispatchTouch implements OnTouchListener{
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public boolean onTouch(View v, MotionEvent event) {
            doDispatch=true;
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(doDispatch){

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The work happens in onPageScrolled, which fires on every scroll frame, with position being
     * the page at the left edge of the viewport.
     */
    class PageChange implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            // A null mList means the adapter holds the plain list set from a search PreviewShow;
            // otherwise it holds a list object with an id.
            if(adapter.getmList()==null){
                if(operator!=null&&operator instanceof String && operator.equals("search") && adapter.getEmoticons().size()>0) {
                    Emoticon emoticon;
                    // A position past the plain list's end makes get throw, and the callback then
                    // returns quietly.
                    try{
                        emoticon	= (Emoticon) adapter.getEmoticons().get(position);
                        if(emoticon==null) return;
                    }
                    catch(Exception e){
                        return;
                    }

                    setCurrentEmoticon(emoticon);
                    // Example: with 20 results, scrolling onto position 19 posts SearchMoreEvent
                    // unless a search is already running.
                    if(!isSearchingMore && adapter.getCount()>0 && position==adapter.getCount()-1){
                        HelpMethods.fastLog("preview says search more !\nadapter count : "+adapter.getCount());
                        SearchMoreEvent event=new SearchMoreEvent();
                        EventBus.getDefault().post(event);
                    }
                    //如果相关Area已展开,刷新其相关表情.
                    if(isRelativeShown) {
                        relativeArea.getRelative(emoticon);
                    }
                }
            }
            else {//不是"搜索"
                Emoticon emoticon=adapter.getmList().getEmotcionAt(position);
                if( emoticon!=null){
                    setCurrentEmoticon(emoticon);
                    // Only the list whose id is "hot" loads more, and only when the last page is
                    // in view.
                    if(adapter.getmList().getId().equals("hot")&&position==adapter.getCount()-1){
                        LoadHotEvent event=new LoadHotEvent();
                        EventBus.getDefault().post(event);
                    }
                    //如果相关Area已展开,刷新其相关表情.
                    if(isRelativeShown) {
                        relativeArea.getRelative(emoticon);
                    }
                }

            }
        }

        @Override
        public void onPageSelected( int position ) {

        }

        @Override
        public void onPageScrollStateChanged( int state ) {

        }
    }

    /**
     * Keeps the emoticon being viewed and, off Wi-Fi, fetches its full-size file when none is
     * stored locally, unless the operator is a MineViewController. The success callback calls
     * notifyDataSetChanged so the pager can redraw with the downloaded file; a failure is only
     * logged.
     */
    private void setCurrentEmoticon( Emoticon emoticon){
        this.currentEmoticon = emoticon;
        if(FacehubApi.NetworkType_2!= FacehubApi.NetworkType.Wifi&&currentEmoticon.getFilePath(Emoticon.Size.FULL)==null && !(operator instanceof MineViewController)) {
            FacehubApi.getApi().getEmoticonApi().download(currentEmoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                    Logger.v("hehe", "Download error when show preview. Emoticon : "+emoticon.getId());
                }
            });
        }
    }

    /**
     * Each action needs the full-size file of currentEmoticon on disk; snsName records which
     * network was used so the analytics block after the switch can label the send.
     */
    class OnSendClickListener implements View.OnClickListener{
        @Override
        public void onClick(final View v ) {
            // Without a local full-size file there is nothing to share or copy, so a toast appears
            // and nothing else runs.
            if(currentEmoticon==null||currentEmoticon.getFilePath(Emoticon.Size.FULL)==null){
                Toast.makeText(getContext(),"图片有误，不可进行操作！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The literal "null" acts as a sentinel: save, the default case and a missing-WeChat
            // exit leave it unchanged, which skips the send analytics below.
            String snsName="null";
            switch(v.getId()){
                case R.id.wechat_btn_group:{
                    // The dialog appears before the WeChat check, so the missing-app path asks it
                    // to close with closeInTime(1); the cast needs the view's context to be a
                    // FragmentActivity.
                    final LoadingDialog dialog=new LoadingDialog();
                    dialog.show(((FragmentActivity)v.getContext()).getSupportFragmentManager(), null);
                    if(!FacehubApi.getApi().wechat.hasWechat()) {
                        Toast.makeText( v.getContext() , "未安装微信，无法发送",Toast.LENGTH_SHORT).show();
                        dialog.closeInTime(1);
                        break ;
                    }
                    Logger.v("test","click wechat_btn_group");
                    // The send runs 500 ms later on the view's message queue, after the loading
                    // dialog has been shown.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentEmoticon.send("wechat");
                        }
                    }, 500);
                    dialog.closeInTime(3);
                    snsName="微信";
                    break;
                }
                case R.id.timeline_btn_group:{
                    // Unlike the wechat case, this checks for WeChat before creating any dialog.
                    if(!FacehubApi.getApi().wechat.hasWechat()){
                        Toast.makeText( v.getContext() , "未安装微信，无法发送",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    final LoadingDialog dialog1=new LoadingDialog();
                    dialog1.show(((FragmentActivity)v.getContext()).getSupportFragmentManager(), null);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentEmoticon.send("timeline");
                        }
                    }, 500);
                    dialog1.closeInTime(2);
                    snsName="朋友圈";
                    break;

                }
                case R.id.qq_btn_group: {
                    // The QQ helper is given the view's context as an Activity, so that context
                    // has to be one; a missing QQ client is answered through NoQQEvent, handled in
                    // onEvent below.
                    FacehubApi.getApi().qq.setActivity( ( Activity ) v.getContext() );
                    currentEmoticon.send("qq");
                    snsName="QQ";
                    break;
                }
                case R.id.weibo_btn_group: {
                    FacehubApi.getApi().weibo.setContext(v.getContext());
                    currentEmoticon.send("weibo");
                    snsName="微博";
                    break;
                }
                case R.id.save_btn_group:{
                    // Copies the stored full-size file into a folder under external storage root,
                    // creating that one folder level with mkdir; if creation fails a toast shows
                    // and nothing else runs.
                    String fromPath=currentEmoticon.getFilePath(Emoticon.Size.FULL);
                    String foldPath=Environment.getExternalStorageDirectory()+"/面馆表情";
                    File fold=new File(foldPath);
                    if(!fold.exists()){
                        boolean flag=fold.mkdir();
                        if(!flag) {
                            Toast.makeText( v.getContext() , "保存失败,请重试!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Example: an id of 42 with a format whose toString is GIF gives the name
                    // 42.gif.
                    String fileName=currentEmoticon.getId()+"."+currentEmoticon.getFormat().toString().toLowerCase();
                    String toPath=fold.getPath()+"/"+fileName;
                    try{
                        // On success the preview closes and a download record is sent; an
                        // IOException is only logged, and the media-scan broadcast and analytics
                        // below still run.
                        HelpMethods.copyFile(fromPath, toPath);
                        Toast.makeText( v.getContext() , "保存成功！\n已保存至\"手机存储/面馆表情\"",Toast.LENGTH_SHORT).show();
                        hidePreview();
                        //记录这一次的下载
                        FacehubApi.getApi().getEmoticonApi().sendRecord(currentEmoticon.getId(),"download");
                    }catch(IOException e){
                        e.printStackTrace();
                        Log.v("hehe","" + e.toString());
                    }
                    //notify other apps
                    v.getContext().sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + toPath)));
                    RecordOperation.recordEvent(v.getContext(),"我的列表-预览-下载");
                    break;
                }
                default:break;
            }//end of switch

            if(!snsName.equals("null")){
                Context contextV=v.getContext();
                // Sends from the package detail screen use their own label whatever the scene;
                // otherwise scenes without a case here record nothing.
                if(contextV instanceof RcmmdDetailActivity){
                    RecordOperation.recordEvent(contextV,"表情包-表情预览-发送"+snsName);
                }
                else{
                    switch(scene){
                        case HOT_PREVIEW:RecordOperation.recordEvent(contextV,"今日最火-预览-发送"+snsName);break;
                        case RANDOM:RecordOperation.recordEvent(contextV,"随便逛逛-发送"+snsName);break;
                        case MINE_NOT_COPY:RecordOperation.recordEvent(contextV,"我的列表-预览-发送"+snsName);break;
                        case SEARCH:RecordOperation.recordEvent(contextV,"搜索-预览-发送"+snsName);break;
                        default:break;
                    }
                }
            }
        }
    }

    /**
     * Resets the pull state and the guide, then slides the panel in; the listener collapses the
     * relative area when the slide starts and makes the view visible when it ends. In "mine" mode
     * another slide starts first and favor is replaced by save.
     */
    public void showPreview(){
        showRelative=false;
        pinImage.setGifResourceImage(R.drawable.puller_pointer);
        isRelativeShown=false;
        // Marked as moving while the slide runs; hideRelativeArea clears this again when the slide
        // starts.
        relativeArea.setMoving(true);
        showPreviewGuide();
        closeBtn.setVisibility(GONE);
        if( isInMine ) {
            MySlideFadeInAnimation.startSlideAnimation(this , 0 );
            favor.setVisibility(GONE);
            saveToLocal.setVisibility(VISIBLE);
        }
        MySlideFadeInAnimation.startSlideAnimation(this , 0 , new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation ) {
                hideRelativeArea();
            }

            @Override
            public void onAnimationEnd( Animation animation ) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat( Animation animation ) {

            }
        } );
    }

    /**
     * Slides the panel out, guarded by animating against overlapping hides; when the slide ends
     * the view is hidden and favor, save and close return to their default visibility.
     */
    public void hidePreview(){
        if(!animating)
            MySlideFadeInAnimation.startSlideAnimation(this , 1 ,new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation ) {
                    animating=true;
                }

                @Override
                public void onAnimationEnd( Animation animation ) {
                    hideThis();
                    favor.setVisibility(VISIBLE);//在"我的表情"中会改变
                    saveToLocal.setVisibility(GONE);
                    closeBtn.setVisibility(GONE);
                    animating=false;
                }

                @Override
                public void onAnimationRepeat( Animation animation ) {

                }
            } );
    }

    /**
     * Hides at once with no animation and collapses the relative area; used by hidePreview's end
     * callback and by the drag-to-dismiss animation.
     */
    private void hideThis(){
        pinImage.setGifResourceImage(R.drawable.puller_pointer);
        setVisibility( GONE );
        hideRelativeArea();
    }

    public PreviewPagerAdapter getAdapter(){
        return adapter;
    }

    /**
     * offset is the vertical drag distance in pixels, positive when dragging up; offsetMax caps it
     * and scales the fade.
     */
    private int offset =0 , offsetMax=0;
    /**
     * The alpha last applied during an upward drag; it is the value the drag fade starts from on
     * release.
     */
    private float alpha=1.0f;

    /**
     * Recomputes the drag geometry on each layout of this view. relativeMaxHeight is content
     * height minus preview_height, the button row, the pin and chin_height, plus
     * edge_shadow_thick. Example: 1800 − 900 − 200 − 60 − 100 + 10 = 550. resistance is chin over
     * that, 100/550 ≈ 0.18, and offsetMax is 1800 − 550 = 1250.
     */
    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        super.onLayout(changed, l, t, r, b);
        if(mainContent!=null){
            originalRect.set(mainContent.getLeft(),mainContent.getTop(),mainContent.getRight(),mainContent.getBottom());
            relativeMaxHeight=mainContent.getHeight()-getResources().getDimensionPixelSize(R.dimen.preview_height)
                    -mainContent.findViewById(R.id.preview_btns).getHeight()-pin.getHeight()
                    -getResources().getDimensionPixelSize(R.dimen.chin_height)
                    +getResources().getDimensionPixelSize(R.dimen.edge_shadow_thick);
            resistance= (double)getResources().getDimensionPixelOffset(R.dimen.chin_height)/(double)relativeMaxHeight;
            relativeArea.setMaxHeight(relativeMaxHeight);
            offsetMax=mainContent.getHeight()-relativeMaxHeight;
        }
    }

    private RelativeArea relativeArea;
    /**
     * Zero until the first onLayout, so the drag thresholds only make sense after layout.
     */
    private int relativeMaxHeight =0;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that builds the
     * view.
     */
    Handler handler=new Handler();
    private double resistance=1.0;//相关Area展开后继续向下拖动时的阻力系数
    /**
     * Top margin of the guide shade so its hole lines up with the preview and share buttons.
     */
    private int holeHeight =0;
    Runnable runnable;

    /**
     * Shows the one-time guide shade on the first show and stores the flag right away, so the next
     * show removes the shade from its parent instead. Once removed it has no parent, and later
     * calls end up in the catch.
     */
    public void showPreviewGuide(){
        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "guide", Context.MODE_PRIVATE);
        Boolean hasShownGuide = sharedPref.getBoolean("hasShownPreviewGuide", false);

        if( hasShownGuide) {
            try {
                ((ViewGroup) previewShade.getParent()).removeView(previewShade);
            }
            catch(Exception e){
                e.getStackTrace();
            }
        }
        else{
            Resources r=getResources();
            // Sums preview_height, twice preview_btn_margin, the share image height and the share
            // text size, minus hole_margin; example 900 + 32 + 120 + 36 − 20 = 1068 px.
            holeHeight = (int)(r.getDimensionPixelSize(R.dimen.preview_height)
                    +2*(double)r.getDimensionPixelSize(R.dimen.preview_btn_margin)
                    +r.getDimensionPixelSize(R.dimen.preview_share_image_height)
                    +r.getDimensionPixelSize(R.dimen.preview_share_text_size) - r.getDimensionPixelSize(R.dimen.hole_margin));
            HelpMethods.fastLog("hole height : "+ holeHeight);
            View topView=previewShade.findViewById(R.id.arrow_shade_margin_top);
            ViewGroup.LayoutParams params=topView.getLayoutParams();
            params.height= holeHeight;
            topView.setLayoutParams(params);
            previewShade.setVisibility(View.VISIBLE);
            // Tapping the shade only hides it; the seen flag is already saved below.
            previewShade.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewShade.setVisibility(View.GONE);
                }
            });

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("hasShownPreviewGuide", true);
            editor.apply();
        }
    }

    private float startX=0 , startY=0;
    private boolean isBackTouched=false;
    /**
     * Set during a move when the area passes two thirds of relativeMaxHeight; read on release to
     * choose expand or collapse.
     */
    private boolean showRelative=false;//拖动结束时是否展开相关Area
    private boolean isRelativeShown=false;//相关Area是否已展开
    /**
     * True only when a move in the expanded state pulls the area to its full height or beyond; on
     * release it triggers a data refresh.
     */
    private boolean doGetRelative=false;

    /**
     * Handles the vertical drag: in the expanded state a move only resizes the relative area; when
     * collapsed, dragging down opens it and dragging up lifts and fades the content. Release
     * either dismisses the panel or snaps content back and settles the area open or closed. The
     * return value comes from doDispatch.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        int action=event.getAction();

        if(mainContent==null)
            return super.dispatchTouchEvent(event);

        // Multi-touch and any move while a shared view animation runs are consumed and ignored, so
        // a second finger can't disturb the drag.
        if(event.getPointerCount()>1 || HelpMethods.isViewAnimating) return true;

        switch(action){
            // Records the gesture start; every MOVE measures offset from this point.
            case MotionEvent.ACTION_DOWN:{
                startX=event.getX();
                startY=event.getY();
                relativeArea.setMoving(false);
                closeBtn.setVisibility(GONE);
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                closeBtn.setVisibility(GONE);
                relativeArea.setMoving(true);
                doGetRelative=false;
                //背景的移动
                offset=(int)(startY -event.getY());
                //相关Area的高度变化
                ViewGroup.LayoutParams params=relativeArea.getLayoutParams();

                // Height is relativeMaxHeight minus offset, so dragging up shrinks the area.
                // Example with max 550: offset 200 gives 350, below the integer two-thirds mark
                // 366, so showRelative is false. Dragging down 100 px adds only (int)(100 × 0.18)
                // = 18, giving 568, which sets doGetRelative.
                if( isRelativeShown) {//相关已展开,仅做展开&关闭动作,不需下拉.
                    // Clamping offset to relativeMaxHeight makes the height computed below zero
                    // rather than negative.
                    if( offset > relativeMaxHeight ){
                        params.height=0;
                        offset=relativeMaxHeight;
                        pinImage.setGifResourceImage(R.drawable.puller_pointer );
                    }
                    else
                        pinImage.setGifResourceImage(R.drawable.puller_pointer_up);
                    params.height=relativeMaxHeight - offset;
                    //offset<0 表示向下拖动
                    if(offset<0) {
                        params.height = relativeMaxHeight - (int) (offset * resistance);
                    }
                    relativeArea.setLayoutParams(params);
                    mainContent.forceLayout();
                    // Clearing offset keeps the content in place and stops the release code from
                    // treating this gesture as a dismiss.
                    offset=0;
                    if( params.height >= relativeMaxHeight*2/3 ){
                        showRelative=true;
                        if(params.height>=relativeMaxHeight)
                            doGetRelative=true;
                    }
                    else
                        showRelative=false;
                    break;
                }

                boolean shouldInvalidate=false;
                int pHeight=0;
                // Collapsed and dragging down: asks for relatives of the current emoticon on each
                // move and sizes the area to the drag distance, clamped to relativeMaxHeight.
                // Example with max 550: pulling 400 px passes (int)(550 × 2/3.0f) = 366, so it
                // opens on release.
                if(offset<0){//向下拖动起始时 即 isRelativeShown==false
                    relativeArea.getRelative(currentEmoticon);
                    pHeight=-offset;
                    if( pHeight >= relativeMaxHeight ) {
                        pHeight=relativeMaxHeight;
                        pinImage.setGifResourceImage(R.drawable.puller_pointer_up);
                    }
                    else
                        pinImage.setGifResourceImage(R.drawable.puller_pointer );
                    if( pHeight >= (int)(relativeMaxHeight*2/3.0f) )
                        showRelative=true;
                    else
                        showRelative=false;
                    offset=0;

                    shouldInvalidate=true;
                }
                else if( offset>offsetMax ) {//向上拖到顶
                    pHeight=0;
                    offset=offsetMax;
                    showRelative=false;
                }
                // Example: offset 625 of offsetMax 1250 gives alpha 0.5; a downward drag has reset
                // offset to 0, so alpha stays 1.
                alpha=1.0f-(float)offset/(float)offsetMax;
                mainContent.setAlpha(alpha);
                // A changed pull height resizes the area and schedules mRunnable in one second to
                // re-apply the content position, now with offset 0.
                if(shouldInvalidate && params.height!=pHeight) {
                    handler.postDelayed(runnable,1000);
                    params.height=pHeight;
                    relativeArea.setLayoutParams(params);
                    relativeArea.invalidate();
                    relativeArea.forceLayout();
                }
                else if( alpha < 1.0 ){//init : alpha=1
                    handler.removeCallbacks(runnable);
                    mainContent.invalidate();
                    mainContent.layout(originalRect.left, originalRect.top-offset, originalRect.right, originalRect.bottom);
                }
                else
                    handler.postDelayed(runnable,7);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                handler.removeCallbacks(runnable);
                // Example: with offsetMax 1250, lifting more than 208 px (1250/6) slides the
                // content up by its own height over 250 ms and then hides the preview; smaller
                // lifts restore it.
                if (offset>offsetMax/6) {//向上拖动超过一定限度，则关闭整个预览页，否则恢复原位。
                    AnimationSet a=new AnimationSet(true);
                    TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                    a.addAnimation(ta);
                    a.setDuration(250);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart( Animation animation ) {
                            HelpMethods.isViewAnimating=true;
                        }

                        @Override
                        public void onAnimationEnd( Animation animation ) {
                            HelpMethods.isViewAnimating=false;
                            mainContent.setAlpha(1.0f);
                            hideThis();
                        }

                        @Override
                        public void onAnimationRepeat( Animation animation ) {

                        }
                    });
                    mainContent.startAnimation(a);
                }
                else {
                    AnimationSet a=new AnimationSet(true);
                    float eY=(float)offset/(float)(offsetMax+offset);
                    TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, eY);
                    AlphaAnimation aa=new AlphaAnimation(alpha, 1.0f);
                    a.addAnimation(ta);
                    a.addAnimation(aa);
                    a.setDuration(250);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart( Animation animation ) {
                            HelpMethods.isViewAnimating=true;
                        }

                        @Override
                        public void onAnimationEnd( Animation animation ) {
                            HelpMethods.isViewAnimating=false;

                        }

                        @Override
                        public void onAnimationRepeat( Animation animation ) {

                        }
                    });
                    // Moves the content back to the rect captured in onLayout, undoing any upward
                    // shift from the drag.
                    mainContent.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

                    // Collapses unless the drag set showRelative or the area is already taller
                    // than two thirds of the max. Example with max 550: a 300 px area with
                    // showRelative false collapses, and a 400 px area opens fully.
                    if(!showRelative && relativeArea.getHeight() <= (int)(relativeMaxHeight*2/3.0f))
                        hideRelativeArea();
                    else {
                        showRelativeArea();
                    }
                    if(doGetRelative)
                        relativeArea.refreshData(currentEmoticon);
                    mainContent.setAlpha(1.0f);
                }
                break;
            }
        }//end of switch
        return doDispatch;
    }

    /**
     * Snaps the area to full height and marks it open; the close button appears only in this
     * state.
     */
    private void showRelativeArea() {
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)relativeArea.getLayoutParams();
        params.height=relativeMaxHeight;
        relativeArea.setLayoutParams(params);
        mainContent.forceLayout();
        isRelativeShown=true;
        pinImage.setGifResourceImage(R.drawable.puller_pointer_up);
        relativeArea.setMoving(false);
        closeBtn.setVisibility(VISIBLE);
    }

    /**
     * Collapses the area to zero height and resets the pull indicator; used by show, hide, release
     * and every PreviewShow show event.
     */
    private void hideRelativeArea() {
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)relativeArea.getLayoutParams();
        params.height=0;
        relativeArea.setLayoutParams(params);
        mainContent.forceLayout();
        isRelativeShown=false;
        pinImage.setGifResourceImage(R.drawable.puller_pointer);
        relativeArea.setMoving(false);
    }

    /**
     * Re-applies the dragged position: originalRect with its top moved up by the current offset.
     */
    class mRunnable implements Runnable{
        @Override
        public void run() {
            if( mainContent!=null) {
                mainContent.invalidate();
                mainContent.layout(originalRect.left, originalRect.top-offset, originalRect.right, originalRect.bottom);
            }
        }
    }

    /**
     * 监听列表广播
     */
    public void onEvent(PreviewShow event){
        // A show event for this operator sets the scene, shows the panel if hidden, loads the
        // adapter and jumps to the chosen emoticon. A hide event for any operator closes the panel
        // if it is visible. If the emoticon isn't in the plain list, indexOf gives −1, which
        // ViewPager clamps to the first page.
        if(event.operator.equals(operator)) {
            if(event.show) {
                this.scene=event.scene;
                if( getVisibility() != View.VISIBLE ) {
                    showPreview();
                }
                if(event.operator.equals("search")) {
                    adapter.setEmoticons(event.emoticons);
                    imagePager.setCurrentItem(event.emoticons.indexOf(event.emoticon));
                }
                else {
                    adapter.setEmoticons(event.list);
                    imagePager.setCurrentItem(event.list.getIndexByEmoticon(event.emoticon));
                }
                adapter.notifyDataSetChanged();
                hideRelativeArea();
            }
            else if( getVisibility() == View.VISIBLE)
                hidePreview();
        }
        else if( !event.show  && getVisibility() == View.VISIBLE ) {
            hidePreview();
        }

    }

    /**
     * 监听Api事件
     */
    public void onEvent(ResultEvent event) {
        // Only successful get_relate results refresh the relative area, and only while the preview
        // is visible.
        if (event.status.type == Status.Type.ok) {
            switch (event.type) {
                case get_relate: {
                    if(getVisibility()== VISIBLE) {
                        relativeArea.refreshData(event.emoticon);
                        HelpMethods.fastLog("收到get_relate事件,刷新关联包.");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 监听没QQ的广播
     */
    public void onEvent(NoQQEvent event) {
        // Acts only when QQ is missing, this preview is visible and the event's activity is this
        // view's context object; it then shares the current emoticon through the system chooser
        // path, logging any exception.
        if (!event.hasQQ && getVisibility() == VISIBLE && event.activity == getContext()) {
            try {
                HelpMethods.fastLog("currentEmoticon : " + currentEmoticon);
                systemShareQQ(currentEmoticon);
            } catch (Exception e) {
                e.getStackTrace();
                HelpMethods.fastLog("Preview 示未安装QQ 出错 : "+e.toString());

            }
        }
    }

    public void onEvent(FavorEvent event){
        // Closes after a favor posted from the same context, including this view's own favor
        // button.
        if(this.getContext()==event.getContext() && getVisibility()==View.VISIBLE){
            hidePreview();
        }
    }

    /**
     * Builds an ACTION_SEND intent with the full-size file as an image stream and aims it at the
     * first matching QQ activity; with no match, a toast shows instead.
     */
    private void systemShareQQ(Emoticon emoticon) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(emoticon.getFilePath(Emoticon.Size.FULL))));
        shareIntent.setType("image/*");

        //获取所有支持Intent.ACTION_SEND的activity

        ActivityInfo activityInfo =getActivity(shareIntent, "com.tencent.mobileqq");

        if (null == activityInfo) {
            Toast.makeText(getContext(), "未安装QQ客户端，无法操作", Toast.LENGTH_SHORT)
                    .show();
        } else {
            String activityName = activityInfo.name;
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componetName = new ComponentName(
                    activityInfo.applicationInfo.packageName, activityName);
            shareIntent.setComponent(componetName);
            getContext().startActivity(shareIntent);
        }
    }

    /**
     * Returns the first activity, in resolver order, that accepts the intent and whose package
     * name contains one of the listed QQ package names, or null when none does.
     */
    private ActivityInfo getActivity(Intent shareIntent, String appPackageName) {
        ActivityInfo activityInfo = null;

        List<ResolveInfo> activityList = getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            //得到包名
            final String packageName = app.activityInfo.packageName;
            if ((packageName.contains("com.tencent.mobileqq"))
                    ||(packageName.contains("com.tencent.mobileqqi"))
                    ||(packageName.contains("com.tencent.qq.kddi"))
                    ||(packageName.contains("com.tencent.qqlite")))
            {
                HelpMethods.fastLog("QQ客户端包名、activity名 : "+ app.activityInfo.packageName+"\n"+ app.activityInfo.name);
                activityInfo = app.activityInfo;
                break;
            }
        }
        return activityInfo;
    }
}
