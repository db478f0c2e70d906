/*
 * Shows a sliding emoticon preview overlay with a pager of emoticons, a pull handle, a strip of
 * three related emoticons, share and save buttons, a favor button and a thumbs-up toggle.
 * constructView inflates the layout once and wires the listeners. Callers then pass data through
 * show or showDirectly, which run initPreviewData before the overlay becomes visible. Pager
 * scrolls, related-emoticon taps, button clicks and login events act on the emoticon at the
 * pager's current item, read through getCurrentEmoticon. Fields such as lastPos, isRelativeShown
 * and hasRequestRelative, plus the global Constants.isViewAnimating flag, decide which gestures,
 * animations and network requests may run.
 */
package com.bellatec.facehub.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.ThumbsUpEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.EmoticonApi;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.interfaces.OnHidePreviewInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.ui.view.gifDisplay.GifMovieView;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.StringUtils;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Preview extends FrameLayout {
    private View mainView,mainArea,btnsArea,relativeArea,previewBody,thisView;
    private View shadeArea;
    /**
     * relateViews and gifFlags are parallel lists: slot i of one matches slot i of the other, and
     * setRelativeData fills slot i from the i-th related emoticon.
     */
    private ArrayList<SpImageView> relateViews=new ArrayList<SpImageView>();
    private ArrayList<GifFlag> gifFlags=new ArrayList<GifFlag>();
    private View pinArea;
    private GifMovieView pinImage;
    private ViewPagerEx viewPager;
    private View favorBtn;
    private PreviewAdapter previewAdapter;
    private TextView thumbsUp;

    /**
     * The default callback does nothing, so OnFavorClick can call onFavor before setFavorInterface
     * has supplied a real handler.
     */
    private SingleFavorInterface favorInterface=new SingleFavorInterface() {
        @Override
        public void onFavor(Emoticon Emoticon, PreviewScene favorScene) {
            //默认实现，无任何操作
        }
    };
    /**
     * Kept so OnSendClick can pass it to updateGradeRage.
     */
    private Context context;



    /**
     * Every constructor delegates to constructView, so each inflation path ends with the same view
     * tree and listeners.
     */
    public Preview(Context context) {
        super(context);
        constructView(context);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    /**
     * This constructor uses the four-argument FrameLayout super constructor, which exists only
     * from Lollipop on, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Preview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    private Object operator;//界面持有者

    public void setOperator(Object operator) {
        this.operator = operator;
    }

    /**
     * Replaces the no-op default; OnFavorClick calls it with the current emoticon and the current
     * scene.
     */
    public void setFavorInterface(SingleFavorInterface favorInterface) {
        this.favorInterface=favorInterface;
    }

    private void constructView(Context context){
        this.context = context;
        // Inflating with a null parent ignores the layout params of the XML root; addView then
        // attaches it with FrameLayout defaults.
        mainView= LayoutInflater.from(context).inflate(R.layout.preview,null);
        thisView=this;
        // One toast is built here and reused by the click-rate guards in OnSendClick and
        // OnRelativeEmoticonClick, so repeated fast taps do not pile up new toasts.
        tooFastToast=Toast.makeText(context, context.getResources().getString(R.string.be_slow),Toast.LENGTH_SHORT);
        tooFastToast.setGravity(Gravity.CENTER, 0, 0);

        this.addView(mainView);

        // These lookups must come after addView, because findViewById only searches children that
        // are already attached to this layout.
        previewBody=findViewById(R.id.preview_body);
        mainArea=findViewById(R.id.main_area);
        btnsArea=findViewById(R.id.btn_area);
        relativeArea=findViewById(R.id.relative_area);
        pinArea =findViewById(R.id.preview_slide_pin);
        thumbsUp = (TextView) findViewById(R.id.preview_tv_up);
        shadeArea=findViewById(R.id.shade_area);
        viewPager= (ViewPagerEx) findViewById(R.id.preview_pager);
        favorBtn=findViewById(R.id.favor_btn_group);
        pinImage= (GifMovieView) findViewById(R.id.pin_image);
        // The pin starts with the downward pointer; showRelative switches it to puller_pointer_up
        // only once the related area is fully open.
        pinImage.setMovieResource(R.drawable.puller_pointer);


        SpImageView relate0= (SpImageView) findViewById(R.id.relate_0);
        SpImageView relate1= (SpImageView) findViewById(R.id.relate_1);
        SpImageView relate2= (SpImageView) findViewById(R.id.relate_2);
        relate0.setHeightRatio(1);
        relate1.setHeightRatio(1);
        relate2.setHeightRatio(1);
        // Replaces the list built by the field initializer; the add order relate0, relate1,
        // relate2 defines the slot indexes used elsewhere.
        relateViews=new ArrayList<SpImageView>();
        relateViews.add(relate0);
        relateViews.add(relate1);
        relateViews.add(relate2);


        GifFlag gifFlag0= (GifFlag) findViewById(R.id.gif_flag0);
        GifFlag gifFlag1= (GifFlag) findViewById(R.id.gif_flag1);
        GifFlag gifFlag2= (GifFlag) findViewById(R.id.gif_flag2);
        // Added in the same order as relateViews so that gifFlags.get(i) marks relateViews.get(i).
        gifFlags.add(gifFlag0);
        gifFlags.add(gifFlag1);
        gifFlags.add(gifFlag2);


        previewAdapter=new PreviewAdapter(context);
        viewPager.setAdapter(previewAdapter);
        // onPageScrolled fires many times during one drag, so the per-page work below runs only
        // when the reported position differs from lastPos.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Relabels the thumbs-up button on every scroll callback, so it follows the
                // emoticon that is coming into view.
                autoShowThumbsUp();

                if(position!=lastPos){//拖到下一张
                    LogEx.fastLog("预览滚动 from "+lastPos + " to "+position);
                    if(previewScene==PreviewScene.SEARCH){//搜索场景需要记录下一个元素的查看次数
                        // Worked case: in the SEARCH scene, moving from page 2 to page 3 with
                        // lastPos 2 records one view for the current emoticon. With lastPos -1
                        // (just opened) or -2 (settling after a fling) nothing is recorded, but
                        // lastPos is still updated below.
                        if(lastPos!=-1&&lastPos!=-2){//首次为-1,快速滑动时为-2
                            FacehubApi.getApi().getEmoticonApi().updateEmoticonMeta(getCurrentEmoticon(), EmoticonApi.MetaType.view);
                        }
                    }
                    lastPos=position;

                    //当前表情如果未下载完成，下载完再更新
                    Preview.this.post(new Runnable() {
                        @Override
                        public void run() {
                            final Emoticon emoticon=getCurrentEmoticon();
                            // The full-size file is requested only when it is missing and no
                            // download is already running, so repeated scroll callbacks do not
                            // start duplicate downloads.
                            if(emoticon!=null&&emoticon.getFilePath(Emoticon.Size.FULL)==null&&emoticon.getDownloadStatus()!=Emoticon.DownloadStatus.DOWNLOADING){
                                FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                                    @Override
                                    public void onResponse(Object response) {
                                        // Refreshes the whole adapter so that the page whose file
                                        // just arrived redraws; errors are ignored and the page
                                        // stays as it was.
                                        previewAdapter.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onError(Exception e) {}
                                });
                            }
                        }
                    });
                }
            }
            @Override public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING means the pager is finishing on its own after a release; -2 makes the
                // next position change skip the search view record.
                if(state==ViewPager.SCROLL_STATE_SETTLING){
                    lastPos=-2;//快速滑动
                }
            }
        });

        findViewById(R.id.refresh_relative_btn).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        findViewById(R.id.refresh_relative_btn).setOnClickListener(new OnRefreshRelateClick());


        //分享到
        View qq=findViewById(R.id.qq_btn_group);
        View wechat=findViewById(R.id.wechat_btn_group);
        View weibo=findViewById(R.id.weibo_btn_group);
        View timeline=findViewById(R.id.timeline_btn_group);
        View download=findViewById(R.id.download_btn_group);
        // One touch-effect listener is shared by all share buttons, but each button gets its own
        // OnSendClick, which branches on the clicked view's id.
        View.OnTouchListener onTouch=new TouchEffect.OnTouchEffect1(0.7f);
        qq.setOnTouchListener(onTouch);
        wechat.setOnTouchListener(onTouch);
        weibo.setOnTouchListener(onTouch);
        timeline.setOnTouchListener(onTouch);
        download.setOnTouchListener(onTouch);
        favorBtn.setOnTouchListener(onTouch);
        qq.setOnClickListener(new OnSendClick());
        wechat.setOnClickListener(new OnSendClick());
        weibo.setOnClickListener(new OnSendClick());
        timeline.setOnClickListener(new OnSendClick());
        download.setOnClickListener(new OnSendClick());
        favorBtn.setOnClickListener(new OnFavorClick());
        thumbsUp.setOnClickListener(new OnUpClick());
        // Preview.onTouchEvent hides the overlay for touches that reach it, so these content areas
        // get their own touch listener.
        mainArea.setOnTouchListener(new OnTouchDoNothing());
        btnsArea.setOnTouchListener(new OnTouchDoNothing());
        relativeArea.setOnTouchListener(new OnTouchDoNothing());
        mainArea.setOnTouchListener(new OnTouchDoNothing());
        // The pin handles all drag gestures: up to dismiss, down to reveal related emoticons.
        pinArea.setOnTouchListener(new OnPinTouch());

        // Registration also happens in onAttachedToWindow; a failure here is logged instead of
        // crashing construction.
        try{
            EventBus.getDefault().register(thisView);
        }catch (Exception e){
            Logger.e("emo",this.getClass().getName()+" " +e);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is checked first because EventBus throws when the same subscriber registers
        // twice, and construction has usually registered already.
        if(!EventBus.getDefault().isRegistered(thisView)) EventBus.getDefault().register(thisView);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the bus from holding and calling a detached view;
        // reattaching registers it again.
        EventBus.getDefault().unregister(thisView);
        super.onDetachedFromWindow();
    }



    /**
     * Called by greenrobot EventBus through its onEvent naming convention. The thumbs-up state is
     * keyed by user id, so it is recomputed once a login succeeds.
     */
    public void onEvent(LoginEvent loginEvent){
        if(loginEvent.status.type == Status.Type.ok){
            autoShowThumbsUp();
        }
    }

    /**
     * 搜索场景下记录发送
     */
    private void recordSearchSend(Emoticon emoticon) {
        // Only searches record use counts; other scenes record no meta update on send.
        if(previewScene==PreviewScene.SEARCH)FacehubApi.getApi().getEmoticonApi().updateEmoticonMeta(emoticon, EmoticonApi.MetaType.use);
    }

    /**
     * 事件统计，表情发送
     */
    private void recordSendEvent(Context context) {
        // The event name ends with the scene text, so each entry point is counted separately.
        String s= StringUtils.previewSceneToString(previewScene);
        RecordOperation.recordEvent(context, "表情发送-从"+s);
    }

    /**
     * 统计保存事件
     */
    private void recordSaveEvent(){
        RecordOperation.recordEvent(getContext(),"表情下载-从"+StringUtils.previewSceneToString(previewScene));
    }


    public void setEmoticons(ArrayList<Emoticon> emoticons) {
        previewAdapter.setEmoticons(emoticons);
    }

    /**
     * Hands the emoticon to the adapter, then fetches its full-size file if it is missing and not
     * already downloading. On success the UId check confirms that the response is this emoticon
     * before it is handed to the adapter again to show the new file. Errors leave the adapter
     * unchanged.
     */
    public void setEmoticon(final Emoticon emoticon) {
        previewAdapter.setEmoticon(emoticon);
        if(emoticon!=null&&emoticon.getFilePath(Emoticon.Size.FULL)==null&&emoticon.getDownloadStatus()!= Emoticon.DownloadStatus.DOWNLOADING){
            FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    Emoticon emo=(Emoticon)response;
                    if(emo.getUId().equals(emoticon.getUId())){
                        previewAdapter.setEmoticon(emoticon);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    public void notifyDataSetChanged() {
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Stores mainArea's bounds from each layout pass, relative to this layout, in
        // originalRect.
        super.onLayout(changed, left, top, right, bottom);
        originalRect.left=mainArea.getLeft();
        originalRect.right=mainArea.getRight();
        originalRect.top=mainArea.getTop();
        originalRect.bottom=mainArea.getBottom();
    }


    /**
     * Resets all three slots to the loading image and hides their GIF marks before asking for
     * related emoticons. On success the list is read back from the same emoticon object via
     * setRelativeData. If no emoticon is current, the slots simply stay in loading.
     */
    private void refreshRelative(){
        for (int i=0;i<relateViews.size();i++){
            relateViews.get(i).setImageResource(R.drawable.loading);
            gifFlags.get(i).hide();
        }

        final Emoticon emoticon=getCurrentEmoticon();
        if (emoticon!=null) {
            RecordOperation.recordEvent(getContext(),"表情关联");
            Logger.d("emo","被关联的表情 : "+emoticon.getUId());
            FacehubApi.getApi().getEmoticonApi().getRelateEmoticon(emoticon, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    setRelativeData(emoticon);
                }

                @Override
                public void onError(Exception e) {
                    Logger.e("emo",getClass().getName()+e);
                }
            });
        }
    }

    /**
     * Needs at least as many related emoticons as there are slots (three). Slots with a local file
     * are filled at once. The others show loading and download at a size chosen from the network
     * type.
     */
    private void setRelativeData(final Emoticon emoticon){
        final ArrayList<Emoticon> emoticons=emoticon.getRelateEmoticons();
        for (int i=0;i<relateViews.size();i++){
            final Emoticon relateEmo=emoticons.get(i);
            if (relateEmo.getAutoPath() == null) {//download first
                relateViews.get(i).setImageResource(R.drawable.loading);
                // A loading slot has no click listener, so a tap cannot swap in an emoticon whose
                // file is not there yet.
                relateViews.get(i).setOnClickListener(null);
                // Copied into a final local so that the anonymous download callback can capture
                // the slot index.
                final int finalI = i;
                Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticons.get(i));


                FacehubApi.getApi().getEmoticonApi().download(emoticons.get(i), size, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        Emoticon current=getCurrentEmoticon();
                        // The result is applied only if the preview still shows the emoticon whose
                        // relates were requested, or one of those relates (after a relate tap
                        // swapped it in). Otherwise a late download would overwrite slots that
                        // belong to a different emoticon.
                        if(emoticon==current||emoticons.contains(current)){//判断当前显示的Emoticon跟下载好的是不是对应的
                            relateViews.get(finalI).setOnClickListener(new OnRelativeEmoticonClick(finalI, emoticons.get(finalI)));
                            relateViews.get(finalI).displayFile(emoticons.get(finalI).getAutoPath());
                            if(emoticons.get(finalI).getFormat()==Emoticon.Format.GIF)gifFlags.get(finalI).show();
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        Emoticon current=getCurrentEmoticon();
                        if(emoticon==current||emoticons.contains(current)){//判断当前显示的Emoticon跟下载好的是不是对应的
                            relateViews.get(finalI).setImageResource(R.drawable.load_fail);
                            relateViews.get(finalI).setOnClickListener(null);
                        }
                    }
                });
            } else {
                // A file path can exist while the status says the download failed; such slots show
                // the failure image and are not clickable.
                if (relateEmo.getDownloadStatus()== Emoticon.DownloadStatus.DOWNLOAD_FAIL) {//下载失败
                    relateViews.get(i).setImageResource(R.drawable.load_fail);
                    relateViews.get(i).setOnClickListener(null);
                }else{
                    relateViews.get(i).setOnClickListener(new OnRelativeEmoticonClick(i, relateEmo));
                    relateViews.get(i).displayFile(relateEmo.getAutoPath());
                    if(emoticons.get(i).getFormat()==Emoticon.Format.GIF)gifFlags.get(i).show();
                }
            }
        }
    }

    /**获取当前的Emoticon**/
    public Emoticon getCurrentEmoticon(){
        // Any exception (null list, or an index out of range on an empty list) is swallowed and
        // null is returned, so every caller must handle null. Example: an empty list with current
        // item 0 makes get throw, and the method returns null.
        Emoticon emoticon=null;
        try {
            emoticon =previewAdapter.getEmoticons().get(viewPager.getCurrentItem());
        } catch (Exception e) {

        }
        return emoticon;
    }

    /**
     * canSendClick and canRelativeClick are 300 ms click-rate guards; firstClick holds the time of
     * the last accepted thumbs-up tap.
     */
    private boolean canSendClick=true;
    private boolean isRelativeShown=false;
    private boolean canRelativeClick=true;
    Toast tooFastToast;
    OnHidePreviewInterface hidePreviewInterface;
    long firstClick;
    /**
     * 不通过动画，直接显示
     */
    public void showDirectly(Emoticon emoticon, ArrayList<Emoticon> emoticons, PreviewScene previewScene) {
        // Unlike show, this path sets visibility directly with no slide animation. The call is
        // dropped, not queued, when the view is already visible or any animation is running.
        if(getVisibility()!=VISIBLE&&!Constants.isViewAnimating){
            initPreviewData(emoticon, emoticons, previewScene);
            setVisibility(VISIBLE);
        }
    }

    public void show(Emoticon emoticon, ArrayList<Emoticon> emoticons, PreviewScene previewScene){
        // show needs a non-null emoticon; SlideAnimation gets 0 here and 1 in hide.
        if(getVisibility()!=VISIBLE&&!Constants.isViewAnimating && emoticon!=null){
            initPreviewData(emoticon, emoticons, previewScene);
            SlideAnimation.startSlideAnimation(thisView,0);
        }
    }
    /**
     * Set by pausePreview; rescuePreview re-shows the overlay only while this is true and then
     * clears it.
     */
    private boolean isPaused=false;

    /**
     * 界面一些不该在“pause”中做初始化的，放这里
     */
    private void initPreviewData(Emoticon emoticon, ArrayList<Emoticon> emoticons, PreviewScene previewScene) {
        this.previewScene=previewScene;
        // lastPos stays -3 only until the first show. On that first show the first scroll callback
        // in SEARCH records a view, because -3 is not one of the skipped values. Later shows reset
        // it to -1, so that first callback records nothing.
        if(lastPos!=-3){
            lastPos=-1;//避免索引0时Pager未初始化就onPageScrolled导致的记录播放数
        }
        //其它准备工作
        setEmoticons(emoticons);
        // indexOf returns -1 when the emoticon is not in the list; ViewPager clamps a negative
        // item to 0, so the first page is shown instead.
        int index=emoticons.indexOf(emoticon);
        // emoticon must be non-null here, because getAutoPath is called on it.
        LogEx.fastLog("@@ index:"+index+" -- "+emoticon.getAutoPath());
        viewPager.setCurrentItem(index,false);
        autoShowThumbsUp();
        pinImage.setMovieResource(R.drawable.puller_pointer);
        // Paging is turned back on because showRelative turns it off while the related area is
        // fully open; hideRelative then collapses that area for a fresh start.
        viewPager.setPagingEnabled(true);
        hideRelative();
    }



    private void autoShowThumbsUp(){
        final Emoticon emoticon=getCurrentEmoticon();
        if(emoticon!=null) {
            // The like flag is stored under the emoticon UId followed by the user id, so each user
            // has separate likes. Example: UId "a1" and user "u9" give the key "a1u9". A non-empty
            // value means liked. This needs a current user.
            String value = KeyValueDAO.find(emoticon.getUId() + FacehubApi.getApi().getUser().getId());
            if (TextUtils.isEmpty(value)) {
                thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_false));
                thumbsUp.setText("点赞");
            } else {
                thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_true));
                thumbsUp.setText("已赞");
            }
        }
    }

    /**
     * Returning false lets the frequent setAlpha calls during a drag draw without an offscreen
     * layer.
     */
    @Override
    public boolean hasOverlappingRendering(){
        return false;
    }

    /**
     * Dropped while hidden or while any view animation runs. Otherwise it also notifies the hide
     * callback and clears hasRequestRelative, so the next pull down fetches relates again.
     */
    public void hide(){
        if(getVisibility()!=GONE&&!Constants.isViewAnimating){
            SlideAnimation.startSlideAnimation(thisView, 1);
            if(hidePreviewInterface !=null) hidePreviewInterface.hidePreview();
            hasRequestRelative=false;
        }
    }

    /**
     * 设置隐藏PreviewArea时的回调接口
     * @param hidePreviewInterface
     */
    public void setOnHidePreviewInterface(OnHidePreviewInterface hidePreviewInterface){
        this.hidePreviewInterface =hidePreviewInterface;
    }

    /**
     * 暂停，一般在跳转时用
     */
    public void pausePreview(){
        hide();
        isPaused=true;
    }

    /**
     * 恢复至暂停时的状态
     */
    public void rescuePreview(){
        // Restores only what pausePreview hid: adapter data and pager position are kept, and only
        // the thumbs-up label is recomputed before sliding back in.
        if(getVisibility()!=VISIBLE&&!Constants.isViewAnimating &&isPaused){
            autoShowThumbsUp();
            isPaused=false;
            SlideAnimation.startSlideAnimation(thisView,0);
        }
    }

    public PreviewScene getPreviewScene(){
        return previewScene;
    }




    /**
     * 拖动“移动预览的亮条”的操作
     */
    class OnPinTouch implements OnTouchListener {
        private int startY=0;
        private int relativeMaxHeight=0;
        private int relativeMaxHeightEx=0;
        private boolean relativeShownAtStart=false;
        public OnPinTouch() {
            // Dimensions are read once, when the listener is created in constructView.
            relativeMaxHeight=getResources().getDimensionPixelSize(R.dimen.relative_area_max_height);
            relativeMaxHeightEx=getResources().getDimensionPixelSize(R.dimen.relative_area_max_height_ex);
        }

        /**
         * Cleared when this gesture has already started a relate request, so the release does not
         * start a second one.
         */
        private boolean canDoRefresh=true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled=false;
            // Multi-touch or a running animation leaves the event unhandled, so false is returned.
            if(event.getPointerCount()>1||Constants.isViewAnimating){
               handled=false;
            }else{
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handled=true;
                        startY=(int)event.getRawY();
                        resetPager();
                        // Remembers whether the area was already open when the finger went down;
                        // the move logic uses this to place the point where pager stretching
                        // starts.
                        relativeShownAtStart=relativeArea.getHeight()>0?true:false;
                        canDoRefresh=true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handled=true;
                        int offset=(int)event.getRawY()-startY;
                        if(!isRelativeShown){//未展示relative
                            if(offset<0){//上滑，拖动内容区
                                moveBody(offset);
                                // Alpha is the fraction of the body still in place. Example: body
                                // height 1000 and offset -250 give alpha 0.75; offset -1000 gives
                                // 0.
                                float alpha=(float)(previewBody.getHeight()+offset)/previewBody.getHeight();
                                setAlpha(alpha);
                            }else{//下滑，拖动relative
                                setAlpha(1);
                                // showRelative clamps to the maximum height and sets
                                // isRelativeShown once that height is reached.
                                showRelative(offset);
                                // Only the first downward move fetches relates; hasRequestRelative
                                // stays set until hide or hideRelative clears it.
                                if(!hasRequestRelative){
                                    hasRequestRelative=true;
                                    canDoRefresh=false;
                                    refreshRelative();
                                }
                            }
                        }else{//展示relative
                            if(offset<0){//上滑，拖动内容区
                                moveBody(offset);
                                float alpha=(float)(previewBody.getHeight()+offset)/previewBody.getHeight();
                                setAlpha(alpha);
                            }else{
                                // When the area opened during this same drag, the distance already
                                // used to open it is subtracted. Example: max 300, offset 420
                                // gives 120, so expandPager(60) sets top 30 and bottom 30.
                                if(!relativeShownAtStart){
                                    offset=offset-relativeMaxHeight;
                                }
                                // Dragging back above the open point only clears the flag; the
                                // next move goes through the branch above, where showRelative
                                // resizes the area.
                                if(offset<0){//缩回去
                                    isRelativeShown=false;
                                }else{//拉伸ViewPager
                                    expandPager((int) (offset * 0.5f));
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handled=true;
                        offset=(int)event.getRawY()-startY;
                        if(!isRelativeShown){//未完全露出relative
                            resetPager();
                            // A release more than 100 px above the start dismisses the overlay
                            // with a slide-and-fade from its current alpha.
                            if(offset<-100){//滑到关闭
                                hideFromOffset();
                                hideRelative();
                            }else{
                                resetBody();
                                // The area snaps open past two thirds of its maximum height,
                                // otherwise it collapses. Example: max 300 gives a threshold of
                                // 200, so offset 250 opens it and 150 collapses it.
                                if(offset>(int)(relativeMaxHeight*2/3f)){//显示/关闭relative
                                    showRelative(relativeMaxHeight);
                                }else{
                                    hideRelative();
                                }
                            }
                        }else{//已经完全露出relative
                            // The area is already open, so it is set back to full height. Pulling
                            // down at least 100 px more refreshes the relates, unless this gesture
                            // already requested them.
                            showRelative(relativeMaxHeight);
                            resetPager();
                            if(offset<-100){
                                hideFromOffset();
                            }else{
                                resetBody();
                                if((canDoRefresh)&&offset>=100){
                                    refreshRelative();
                                }
                            }
                        }
                        break;
                    default:
                        // Other actions, such as extra pointer events, are consumed without any
                        // effect.
                        handled=true;
                        break;
                }
            }
            return handled;
        }

        /**
         * 当前alpha 开始动画滑出去
         */
        private void hideFromOffset(){
            // Starting from the current alpha avoids a jump after the drag fade. The view moves up
            // by its own height over 250 ms. The global animating flag blocks other gestures until
            // the end, when the view is set to GONE and the body is restored. This path does not
            // call hidePreviewInterface.
            float alpha=getAlpha();
            AnimationSet animationSet=new AnimationSet(true);
            AlphaAnimation alphaAnimation=new AlphaAnimation(alpha, 0f);
            TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(250);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Constants.isViewAnimating=true;
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    Constants.isViewAnimating=false;
                    setVisibility(View.GONE);
                    resetBody();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            startAnimation(animationSet);
        }
    }

    /**展示relativeArea**/
    private void showRelative(int offset){
        // The pointer image and flag are reset on every call and set again only at full height.
        // Example with max 300: offset 120 gives height 120 with the flag false; 350 is clamped to
        // 300 with the flag true and paging turned off.
        isRelativeShown=false;
        int h=getResources().getDimensionPixelSize(R.dimen.relative_area_max_height);
        pinImage.setMovieResource(R.drawable.puller_pointer);
        if(offset>=h){
            offset=h;
            isRelativeShown=true;
            pinImage.setMovieResource(R.drawable.puller_pointer_up);
            viewPager.setPagingEnabled(false);
        }
        ViewUtils.changeViewHeight(relativeArea, offset);
    }

    private void hideRelative(){
        // Collapses the area and clears both flags, so the next pull down requests relates again;
        // the slots go back to the loading image without GIF marks.
        ViewUtils.changeViewHeight(relativeArea, 0);
        isRelativeShown=false;
        hasRequestRelative=false;
        for (int i=0;i<relateViews.size();i++){
            relateViews.get(i).setImageResource(R.drawable.loading);
            gifFlags.get(i).hide();
        }
    }

    private boolean hasRequestRelative=false;


    /**移动内容区**/
    private void moveBody(int offset){
        // A negative top margin moves the body up by that many pixels; resetBody puts it back to 0
        // and restores full alpha.
        ViewGroup.MarginLayoutParams bodyMarginParams= (MarginLayoutParams) previewBody.getLayoutParams();
        bodyMarginParams.topMargin=offset;
        previewBody.setLayoutParams(bodyMarginParams);
    }
    /**复原内容区**/
    private void resetBody(){
        setAlpha(1);
        ViewGroup.MarginLayoutParams bodyMarginParams= (MarginLayoutParams) previewBody.getLayoutParams();
        bodyMarginParams.topMargin=0;
        previewBody.setLayoutParams(bodyMarginParams);
    }
    /**拉伸ViewPager**/
    private void expandPager(int offset){
        // The stretch is split between the two margins, with any odd pixel going to the bottom.
        // Example: offset 61 gives top 30 and bottom 31.
        ViewGroup.MarginLayoutParams pagerMarginParams = (MarginLayoutParams) viewPager.getLayoutParams();
        pagerMarginParams.topMargin=(int)(offset/2f);
        pagerMarginParams.bottomMargin=offset-pagerMarginParams.topMargin;
        viewPager.setLayoutParams(pagerMarginParams);
    }
    /**复原ViewPager**/
    private void resetPager(){
        ViewGroup.MarginLayoutParams pagerMarginParams= (MarginLayoutParams) viewPager.getLayoutParams();
        pagerMarginParams.topMargin=0;
        pagerMarginParams.bottomMargin=0;
        viewPager.setLayoutParams(pagerMarginParams);
    }




    /**
     * 点击表情“相关表情中的”的表情的事件处理
     */
    class OnRelativeEmoticonClick implements OnClickListener {
        private int relativePos=0;
        private Emoticon emoticon;
        public OnRelativeEmoticonClick(int relativePos,Emoticon emoticon) {
            this.relativePos=relativePos;
            this.emoticon=emoticon;
        }

        @Override
        public void onClick(View v) {
            if (!Constants.isViewAnimating){
                // The 300 ms guard is skipped only when no toast exists; otherwise a second tap
                // within that window just shows the toast.
                if(canRelativeClick||tooFastToast==null){
                    canRelativeClick=false;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canRelativeClick=true;
                        }
                    }, 300);

                    Emoticon lastEmoticon=getCurrentEmoticon();
                    relateViews.get(relativePos).displayFile(lastEmoticon.getAutoPath());
                    gifFlags.get(relativePos).hide();
                    // At this point getCurrentEmoticon still returns lastEmoticon, because
                    // setEmoticon has not run yet, so the GIF mark describes the emoticon that is
                    // moving into the slot.
                    if(getCurrentEmoticon().getFormat()== Emoticon.Format.GIF)gifFlags.get(relativePos).show();
                    setEmoticon(emoticon);
                    v.setOnClickListener(new OnRelativeEmoticonClick(relativePos, lastEmoticon));
                    autoShowThumbsUp();
                }else{//点击过快
                    tooFastToast.show();
                }
            }
        }

    }


    /**
     * 发送、保存按钮的点击处理
     */
    class OnSendClick implements OnClickListener {
        @Override
        public void onClick(final View v) {
            //防快速点击
            if(canSendClick||tooFastToast==null){
                canSendClick=false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canSendClick=true;
                    }
                }, 300);

                final Emoticon emoticon=getCurrentEmoticon();
                if(emoticon!=null)Logger.v("hehe","Emoticon Id : " +emoticon.getUId());
                // Sending needs the full-size file. Without it, only a wait message is shown and
                // nothing is counted.
                if (emoticon != null && emoticon.getFilePath(Emoticon.Size.FULL) != null){//有原图
                    recordSendEvent(v.getContext());
                    // These counters run before the target is chosen, so they count a click even
                    // when WeChat turns out to be missing.
                    FacehubApi.getApi().updateGradeRage(context);//表情使用总次数+1
                    recordSearchSend(emoticon);//搜索场景事件统计
                    //发表情
                    LogEx.fastLog(this.getClass().getName()+" emoticon.getAutoPath : "+emoticon.getAutoPath());
                    switch (v.getId()) {
                        case R.id.qq_btn_group:
                            LogEx.fastLog("QQ发送");

                            /**
                             * qq分享动画
                             */
                            LoadingDialog dialog0 = new LoadingDialog();
                            // The host context must be a FragmentActivity, or this cast fails.
                            dialog0.show(((FragmentActivity)v.getContext()).getSupportFragmentManager(),"loading");
                            dialog0.closeInTime(3);

                            RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.R5,emoticon.getUId()));
                            emoticon.send(v.getContext(), "qq");
                            break;
                        case R.id.wechat_btn_group:
                            if (FacehubApi.getApi().wechat.hasWechat(v.getContext())) {
                            LogEx.fastLog("微信发送");

                            /**
                             * 好友分享动画
                             */
                            LoadingDialog loadingDialog = new LoadingDialog();
                            loadingDialog.show(((FragmentActivity)v.getContext()).getSupportFragmentManager(), "loading");
                            if (FacehubApi.getApi().wechat.hasWechat(v.getContext())) {
                                // The 500 ms delay lets the loading dialog show before the send
                                // call runs.
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.Q5,emoticon.getUId()));
                                        emoticon.send(v.getContext(), "wechat");
                                    }
                                }, 500);
                                loadingDialog.closeInTime(3);
                            } else {
                                ViewUtils.toast(v.getContext(), "未安装微信，无法发送", false, Gravity.CENTER);
                                loadingDialog.closeInTime(1);
                            }

                        } else {
                            ViewUtils.toast(v.getContext(), "未安装微信，无法发送", false, Gravity.CENTER);
                        }
                            break;
                        case R.id.weibo_btn_group:
                            LogEx.fastLog("微博发送");
                            RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.T5,emoticon.getUId()));
                            FacehubApi.getApi().weibo.shareEmoticon(v.getContext(),emoticon.getUId());
                            break;
                        case R.id.timeline_btn_group:
                            if (FacehubApi.getApi().wechat.hasWechat(v.getContext())) {
                                LoadingDialog dialog1= new LoadingDialog();
                                // Shown with a null tag, unlike the other dialogs tagged
                                // "loading".
                                dialog1.show(((FragmentActivity)v.getContext()).getSupportFragmentManager(),null);

                                /**
                                 * 朋友圈分享动画
                                 */
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.S5,emoticon.getUId()));
                                        emoticon.send(v.getContext(), "timeline");
                                    }
                                }, 500);
                                dialog1.closeInTime(2);
                                LogEx.fastLog("朋友圈发送");
                            } else {
                                ViewUtils.toast(v.getContext(), "未安装微信，无法发送", false, Gravity.CENTER);
                            }
                            break;
                        case R.id.download_btn_group:
                            LogEx.fastLog("保存本地");
                            // The success record and toast wait for the save result, but
                            // recordSaveEvent below runs at once, whatever the outcome.
                            getCurrentEmoticon().saveToLocal(v.getContext(), new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object response) {
                                    RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.V5,emoticon.getUId()));
                                    ViewUtils.toast(v.getContext(), "下载成功！\n已下载至\"手机存储/面馆表情\"");
                                }

                                @Override
                                public void onError(Exception e) {
                                    ViewUtils.toast(v.getContext(), "下载表情失败");
                                }
                            });
                            recordSaveEvent();
                            break;
                    }
                }else{
                    ViewUtils.toast(v.getContext(), "图片加载中，请稍等！", false, Gravity.CENTER);
                    Logger.e("hehe",this.getClass().getName()+" 预览图片emoticon==null? : "+(emoticon==null)+" | "+"emoticon.getFullPath==null? : "+(emoticon!=null&&emoticon.getFilePath(Emoticon.Size.FULL)==null) );
                }
            }
            else{//点击过快
                tooFastToast.show();
            }
        }
    }

    class OnFavorClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!Constants.isViewAnimating){
                // Without a confirmed login only a login event is recorded and no favor happens.
                if (!UtilMethods.isLoginConfirmed(v.getContext())){
                    RecordOperation.recordEvent(getContext(),"登录-从表情预览-收藏登录");
                } else {
                    favorInterface.onFavor(getCurrentEmoticon(),previewScene);
                    // With the related area open the overlay is paused rather than just hidden, so
                    // rescuePreview can bring it back.
                    if (isRelativeShown) {
                        pausePreview();
                        RecordOperation.recordEvent(getContext(),"表情收藏-从表情关联");
                    }
                    else{
                        hide();
                    }
                }
            }
        }
    }

    /**
     * 点赞
     */
    class OnUpClick implements OnClickListener{

        @Override
        public void onClick(View v) {
            // 点赞按钮的超时时间
            int timeLimit = 1000;
            // 将前后两次点击时间的间隔与超时时间做比较，若大于1秒则允许“点赞或取消点赞”,反之拒绝
            if ((System.currentTimeMillis() - firstClick) >= timeLimit){
                firstClick = System.currentTimeMillis();
                if (!UtilMethods.checkNet()) {
                    final Emoticon emoticon=getCurrentEmoticon();
                    // 获取sql数据库中是否含有Emoticon的点赞信息
                    String value = KeyValueDAO.find(getCurrentEmoticon().getUId() + FacehubApi.getApi().getUser().getId());
                    // A stored value means this user already liked it, so the tap cancels. In
                    // either direction the label, the local key and the ThumbsUpEvent change only
                    // when the response text contains "ok".
                    if (!TextUtils.isEmpty(value)) {
                        FacehubApi.getApi().getEmoticonApi().thumbsUpCancel(getCurrentEmoticon().getUId(), new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object response) {
                                if (response.toString().contains("ok")) {
                                    thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_false));
                                    thumbsUp.setText("点赞");
                                    KeyValueDAO.delete(emoticon.getUId() + FacehubApi.getApi().getUser().getId());
                                    EventBus.getDefault().post(new ThumbsUpEvent(false,emoticon));
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                LogEx.fastLog("@@ cancel error:" + e);
                            }
                        });
                    } else {
                        FacehubApi.getApi().getEmoticonApi().thumbsUp(getCurrentEmoticon().getUId(), new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object response) {
                                if (response.toString().contains("ok")) {
                                    RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.W5,emoticon.getUId()));
                                    thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_true));
                                    thumbsUp.setText("已赞");
                                    // The stored value is the user id; autoShowThumbsUp only
                                    // checks that it is non-empty.
                                    KeyValueDAO.save(emoticon.getUId() + FacehubApi.getApi().getUser().getId(), FacehubApi.getApi().getUser().getId());
                                    EventBus.getDefault().post(new ThumbsUpEvent(true,emoticon));
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                LogEx.fastLog("@@ thumbs error:" + e);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 刷新relative
     */
    class OnRefreshRelateClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            refreshRelative();
        }
    }
    /**
     * The scene is passed to the favor callback and turned into event names; only SEARCH triggers
     * view and use meta updates.
     */
    public static enum PreviewScene{MINE, FOLLOW_TREND, RECENT, RCMMD, DETAIL, RANDOM, SEARCH, NONE}
    private PreviewScene previewScene=PreviewScene.NONE;//默认

    /**
     * -3 until the first show, -1 right after later shows, -2 while a fling settles, otherwise the
     * last page seen by onPageScrolled.
     */
    private int lastPos=-3;//初始值，区别于-1和-2
    private Rect originalRect=new Rect();

    /**
     * 是否可以处理onBackPressed事件
     * @return true 表示该次onBackPressed已被处理，外部不应该再进行处理
     */
    public boolean onBackPressHandled(){
        // Returns true whenever the view is visible, even if hide() drops the call because an
        // animation is running.
        boolean handled=false;
            if(getVisibility()==VISIBLE){
            hide();
            handled=true;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the preview itself hide it; the result still comes from the
        // FrameLayout handling.
        if(getVisibility()==VISIBLE && !Constants.isViewAnimating){
            hide();
        }
        return super.onTouchEvent(event);
    }
}
