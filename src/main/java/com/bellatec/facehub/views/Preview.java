/*
 * Implements an emoticon preview overlay: a pager of emoticons with share, save, favor and
 * thumbs-up buttons, plus a pull-down pin that reveals three related emoticons. Callers fill it
 * through show or showDirectly, which load the list, jump to the tapped item and reset buttons,
 * scene and related area. Page scrolls, login events and button taps re-read the current emoticon
 * through getCurrentEmoticon, so button and thumbs-up state always follows the pager position. The
 * global flag Constants.isViewAnimating gates showing, hiding and most taps; hideFromOffset sets
 * it during its own animation. Debounce flags, lastPos and hasRequestRelative are shared between
 * the touch handler, click listeners and pager callbacks.
 */
package com.bellatec.facehub.views;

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
import com.bellatec.facehub.api.Emoticon;
import com.bellatec.facehub.api.EmoticonApi;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.KeyValueDAO;
import com.bellatec.facehub.api.Logger;
import com.bellatec.facehub.api.RecordEvent;
import com.bellatec.facehub.api.RecordEventApi;
import com.bellatec.facehub.api.ResultHandlerInterface;
import com.bellatec.facehub.dialogs.LoadingDialog;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.ThumbsUpEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.ui.view.gifDisplay.GifMovieView;
import com.bellatec.facehub.interfaces.OnHidePreviewInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.ImageUtils;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.StringUtils;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Preview表情页
 */
public class Preview extends FrameLayout
{
    /**
     * Every constructor delegates to constructView, so the layout, listeners and EventBus
     * registration are set up the same way whichever one the inflater uses.
     */
    public Preview(Context context)
    {
        super(context);
        constructView(context);
    }

    public Preview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        constructView(context);
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Preview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    /**
     * Owns the emoticon list; getCurrentEmoticon indexes into it with the pager's current item.
     */
    private PreviewAdapter previewAdapter;
    private ViewPagerEx viewPager;
    private View shadeArea;//遮罩层
    private View previewBody;
    private View thisView;
    private View mainView;//预览层主View
    private View mainArea;//部分可滑动部分 包括btnsArea及pager区域
    private View btnsArea;//按钮区域
    private View relativeArea;//关联
    private View pinArea;
    private GifMovieView pinImage;

    private View saveBtn;//已登录且该表情已被收藏时显示
    private View favorBtn;//未登录或该表情未被收藏时显示

    private ArrayList<SpImageView> relateViews = new ArrayList<>();//关联到的表情
    /**
     * Parallel to relateViews: slot i of each list belongs to the same related-emoticon cell, and
     * every loop indexes both with the same i.
     */
    private ArrayList<GifFlag> gifFlags=new ArrayList<GifFlag>();
    private TextView thumbsUp;//点赞
    /**
     * One shared toast, shown when a debounced click arrives inside its 300 ms lock window.
     */
    Toast tooFastToast;

    /**
     * Defaults to a no-op so OnFavorClick can call it without a null check before
     * setFavorInterface is used.
     */
    private SingleFavorInterface favorInterface = new SingleFavorInterface()
    {
        @Override
        public void onFavor(Emoticon Emoticon, PreviewScene favorScene)
        {

        }
    };

    public void setFavorInterface(SingleFavorInterface favorInterface)
    {
        this.favorInterface = favorInterface;
    }

    /**
     * Sentinels: -3 is set only here, -2 is set when the pager starts settling, -1 by
     * initPreviewData on every later show; the search view count is sent only when lastPos holds
     * -3 or a real page index.
     */
    private int lastPos = -3;//上一次预览滚动到的位置 用于搜索场景的浏览统计
    private PreviewScene previewScene = PreviewScene.NONE;
    /**
     * Set on the first downward pin drag that triggers refreshRelative; cleared by hide and
     * hideRelative so the next pull requests related emoticons again.
     */
    private boolean hasRequestRelative = false;//用于记录当前表情是否已经请求过关联表情
    private Context context;

    /**
     * Must run before any other method, because every view field is looked up here after the
     * layout is attached.
     */
    private void constructView(Context context)
    {
        this.context = context;
        // Inflated with no parent and added below, so findViewById on this view can reach the
        // inflated children only after addView.
        mainView = LayoutInflater.from(context).inflate(R.layout.preview, null);
        thisView = this;//父View
        tooFastToast = Toast.makeText(context, context.getResources().getString(R.string.be_slow), Toast.LENGTH_SHORT);
        tooFastToast.setGravity(Gravity.CENTER, 0, 0);
        addView(mainView);

        previewBody = findViewById(R.id.preview_body);
        mainArea = findViewById(R.id.main_area);
        btnsArea = findViewById(R.id.btn_area);
        relativeArea = findViewById(R.id.relative_area);
        pinArea = findViewById(R.id.preview_slide_pin);
        thumbsUp = (TextView) findViewById(R.id.preview_tv_up);
        shadeArea = findViewById(R.id.shade_area);
        viewPager = (ViewPagerEx) findViewById(R.id.preview_pager);
        saveBtn = findViewById(R.id.save_btn_group);
        favorBtn = findViewById(R.id.favor_btn_group);
        pinImage = (GifMovieView) findViewById(R.id.pin_image);
        // The pin starts with the pull-down pointer; showRelative swaps it to the up pointer when
        // the area is fully open.
        pinImage.setMovieResource(R.drawable.puller_pointer);

        SpImageView relate0 = (SpImageView) findViewById(R.id.relate_0);
        SpImageView relate1 = (SpImageView) findViewById(R.id.relate_1);
        SpImageView relate2 = (SpImageView) findViewById(R.id.relate_2);
        relate0.setHeightRatio(1);
        relate1.setHeightRatio(1);
        relate2.setHeightRatio(1);
        // The list is rebuilt here so each Preview holds exactly the three related cells in layout
        // order 0, 1, 2.
        relateViews=new ArrayList<>();
        relateViews.add(relate0);
        relateViews.add(relate1);
        relateViews.add(relate2);
        GifFlag gifFlag0=(GifFlag)findViewById(R.id.gif_flag0);
        GifFlag gifFlag1=(GifFlag)findViewById(R.id.gif_flag1);
        GifFlag gifFlag2=(GifFlag)findViewById(R.id.gif_flag2);
        gifFlags.add(gifFlag0);
        gifFlags.add(gifFlag1);
        gifFlags.add(gifFlag2);
        // The pager must have its adapter before setCurrentItem is called in initPreviewData.
        previewAdapter = new PreviewAdapter(context);
        viewPager.setAdapter(previewAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            // Runs on every scroll frame, so button and thumbs-up state are refreshed continuously
            // while the user drags.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                autoShowBtns();
                autoShowThumbsUp();

                // Work below runs only once per position change, not on every frame.
                if (position != lastPos)
                {
                    LogEx.fastLog("预览滚动 from " + lastPos + " to " + position);
                    //搜索详情页统计浏览
                    if (previewScene == PreviewScene.SEARCH && lastPos != -1 && lastPos != -2)//-2为ViewPager滑动时自动会调用onPageScrollStateChanged(2)进入，-3为第一次ViewPager滑动
                        FacehubApi.getApi().getEmoticonApi().updateEmoticonMeta(getCurrentEmoticon(), EmoticonApi.MetaType.view);
                    // Example: in the search scene with lastPos 3, dragging back gives position 2,
                    // the view is counted, and lastPos becomes 2, so later frames at 2 are
                    // skipped.
                    lastPos = position;

                    // Posted so the download check reads the current item after the pager has
                    // updated it.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Emoticon emoticon = getCurrentEmoticon();

                            // Starts a full-size download only when the file is missing and no
                            // download is already running, so repeated scrolls do not queue
                            // duplicates.
                            if (emoticon != null && emoticon.getFilePath(Emoticon.Size.FULL) == null && emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING)
                            {
                                FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface()
                                {
                                    @Override
                                    public void onResponse(Object object)
                                    {
                                        // Redraws all pages once the full image arrives; download
                                        // errors are ignored and a later scroll retries.
                                        previewAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(Exception e)
                                    {

                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageSelected(int position)
            {

            }

            // State 2 is ViewPager.SCROLL_STATE_SETTLING; marking -2 means a settle after a fling
            // or setCurrentItem never adds a search view count.
            @Override
            public void onPageScrollStateChanged(int state)
            {
                if (state == 2)//ViewPager切换开始
                    lastPos = -2;
            }
        });

        // The refresh button reloads the related emoticons of the current item without closing the
        // area.
        findViewById(R.id.refresh_relative_btn).setOnTouchListener(new TouchEffect.OnTouchEffect1(0.7f));
        findViewById(R.id.refresh_relative_btn).setOnClickListener(new OnRefreshRelateClick());

        View qqBtn = findViewById(R.id.qq_btn_group);
        View wechatBtn = findViewById(R.id.wechat_btn_group);
        View weiboBtn = findViewById(R.id.weibo_btn_group);
        View timelineBtn = findViewById(R.id.timeline_btn_group);
        // One touch-effect instance is shared by all six share, save and favor buttons.
        View.OnTouchListener onTouch = new TouchEffect.OnTouchEffect1(0.7f);
        qqBtn.setOnTouchListener(onTouch);
        wechatBtn.setOnTouchListener(onTouch);
        weiboBtn.setOnTouchListener(onTouch);
        timelineBtn.setOnTouchListener(onTouch);
        saveBtn.setOnTouchListener(onTouch);
        favorBtn.setOnTouchListener(onTouch);

        // Share buttons and save share OnSendClick, which switches on the view id; they also share
        // its single debounce flag.
        qqBtn.setOnClickListener(new OnSendClick());
        wechatBtn.setOnClickListener(new OnSendClick());
        weiboBtn.setOnClickListener(new OnSendClick());
        timelineBtn.setOnClickListener(new OnSendClick());
        saveBtn.setOnClickListener(new OnSendClick());
        favorBtn.setOnClickListener(new OnFavorClick());
        thumbsUp.setOnClickListener(new OnUpClick());

        mainArea.setOnTouchListener(new OnTouchDoNothing());
        btnsArea.setOnTouchListener(new OnTouchDoNothing());
        relativeArea.setOnTouchListener(new OnTouchDoNothing());
        mainArea.setOnTouchListener(new OnTouchDoNothing());
        // The pin drives the whole pull gesture: pull down for related emoticons, push up to close
        // the preview.
        pinArea.setOnTouchListener(new OnPinTouch());
        try
        {
            // Registration failures are only logged; onAttachedToWindow registers again if this
            // did not take.
            EventBus.getDefault().register(thisView);
        }
        catch (Exception e)
        {
            Logger.e("emo", getClass().getName() + " " + e);
        }
    }

    /**
     * Called by EventBus for each posted LoginEvent; after a successful login the favor/save
     * buttons and thumbs-up label are recomputed for the new user.
     */
    public void onEvent(LoginEvent loginEvent)
    {
        if (loginEvent.status.type == Status.Type.ok)
        {
            autoShowBtns();
            autoShowThumbsUp();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The isRegistered check avoids a second registration, since the constructor has usually
        // registered already.
        if (!EventBus.getDefault().isRegistered(thisView))
            EventBus.getDefault().register(thisView);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unregistering on detach stops login events from reaching a preview that is off screen.
        EventBus.getDefault().unregister(thisView);
        super.onDetachedFromWindow();
    }

    /**
     * Only searches report a use to the emoticon meta API; other scenes skip it.
     */
    private void recordSearchSend(Emoticon emoticon)
    {
        if (previewScene == PreviewScene.SEARCH)
            FacehubApi.getApi().getEmoticonApi().updateEmoticonMeta(emoticon, EmoticonApi.MetaType.use);
    }

    /**
     * The scene name is appended to the event label, so sends are counted per entry scene.
     */
    private void recordSendEvent(Context context)
    {
        String sceneStr = StringUtils.previewSceneToString(previewScene);
        RecordOperation.recordEvent(context, "表情发送-从" + sceneStr);
    }

    private void recordSaveEvent()
    {
        RecordOperation.recordEvent(getContext(), "表情下载-从" + StringUtils.previewSceneToString(previewScene));
    }

    /**
     * Replaces the adapter's list; the pager position is not changed here.
     */
    public void setEmoticons(ArrayList<Emoticon> emoticons)
    {
        previewAdapter.setEmoticons(emoticons);
    }

    /**
     * Used when a related emoticon is tapped; it swaps the previewed item in the adapter and
     * fetches its full file if needed.
     */
    public void setEmoticon(final Emoticon emoticon)
    {
        previewAdapter.setEmoticon(emoticon);
        if (emoticon != null && emoticon.getFilePath(Emoticon.Size.FULL) == null && emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING)
            FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface()
            {
                @Override
                public void onResponse(Object object)
                {
                    // The uid check makes sure the finished download belongs to the emoticon that
                    // was requested before the adapter is refreshed with it.
                    Emoticon e = (Emoticon) object;
                    if (e.getUId().equals(emoticon.getUId()))
                        previewAdapter.setEmoticon(emoticon);
                }

                @Override
                public void onError(Exception e)
                {

                }
            });
    }

    /**
     * Lets callers redraw pages after changing emoticon data outside this view.
     */
    public void notifyDataSetChanged()
    {
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Returning false lets the framework apply setAlpha fades without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering()
    {
        return false;
    }

    /**
     * Filled on each layout pass with mainArea's bounds in parent coordinates.
     */
    private Rect originalRect = new Rect();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        originalRect.left = mainArea.getLeft();
        originalRect.right = mainArea.getRight();
        originalRect.top = mainArea.getTop();
        originalRect.bottom = mainArea.getBottom();
    }

    /**
     * 刷新关联表情 主要处理loading和loading失败的情况
     */
    private void refreshRelative()
    {
        // Every cell shows the loading image with its GIF mark hidden until setRelativeData fills
        // it.
        for (int i = 0; i < relateViews.size(); i++)
        {
            relateViews.get(i).setImageResource(R.drawable.loading);
            gifFlags.get(i).hide();
        }
        // The emoticon is captured now, so the response is applied to the item that was current at
        // request time.
        final Emoticon emoticon = getCurrentEmoticon();
        if (emoticon!=null)
        {
            RecordOperation.recordEvent(getContext(),"表情关联");
            Logger.d("emo","被关联的表情 : "+emoticon.getUId());
            FacehubApi.getApi().getEmoticonApi().getRelateEmoticon(emoticon, new ResultHandlerInterface()
            {
                @Override
                public void onResponse(Object result)
                {
                    // The response object is not used; setRelativeData reads the related list
                    // stored on the emoticon itself.
                    setRelativeData(emoticon);
                }

                @Override
                public void onError(Exception e)
                {
                    Logger.e("emo", getClass().getName() + e);
                }
            });
        }
    }

    /**
     * 关联数据处理
     *
     * @param emoticon 当前emoticon 用于判断在请求回来的时候当前表情是否已经切换了 如果已经切换就不显示关联表情
     *                 也可以用于在请求关联表情三张中部分未请求到时的重新请求
     */
    private void setRelativeData(final Emoticon emoticon)
    {
        // Requires at least as many related entries as cells (three); fewer would throw in the
        // loop below.
        final ArrayList<Emoticon> emoticons = emoticon.getRelateEmoticons();//此处必定已经获得过三张关联图片了
        for (int i = 0; i < relateViews.size(); i++)
        {
            final Emoticon relateEmo = emoticons.get(i);
            // A related emoticon with no local file is downloaded at a size chosen from the
            // network type before it is drawn.
            if (relateEmo.getAutoPath() == null)//先要进行网络请求操作
            {
                relateViews.get(i).setImageResource(R.drawable.loading);
                // Clearing the listener keeps a cell that is still loading from starting a swap.
                relateViews.get(i).setOnClickListener(null);
                final int finalI = i;
                Emoticon.Size size = ImageUtils.getAutoSizeByNetType(emoticons.get(i));
                FacehubApi.getApi().getEmoticonApi().download(emoticons.get(i), size, new ResultHandlerInterface()
                {
                    @Override
                    public void onResponse(Object result)
                    {
                        // The cell is drawn only if the preview still shows the source emoticon or
                        // one of its related items, which happens after a swap tap; otherwise the
                        // result is dropped.
                        Emoticon currentEmo = getCurrentEmoticon();
                        if (emoticon == currentEmo || emoticons.contains(currentEmo))//只有在当前预览表情不变或是即使变了也在被关联的情况下才会显示关联
                        {
                            relateViews.get(finalI).setOnClickListener(new OnRelativeEmoticonClick(finalI, emoticons.get(finalI)));
                            relateViews.get(finalI).displayFile(emoticons.get(finalI).getAutoPath());
                            if(emoticons.get(finalI).getFormat() == Emoticon.Format.GIF)//GIF表情显示GIF标记
                            {gifFlags.get(finalI).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        // On a failed download the cell shows the fail image and stays
                        // unclickable, under the same still-current check.
                        Emoticon currentEmo = getCurrentEmoticon();
                        if (emoticon == currentEmo || emoticons.contains(currentEmo))//只有在当前预览表情不变或是即使变了也在被关联的情况下才会显示关联
                        {
                            relateViews.get(finalI).setImageResource(R.drawable.load_fail);
                            relateViews.get(finalI).setOnClickListener(null);
                        }
                    }
                });
            }
            else//该关联表情已有本地路径
            {
                // A local path combined with a failed-download status still shows the fail image
                // instead of the file.
                if (relateEmo.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL)//下载失败时显示失败图片
                {
                    relateViews.get(i).setImageResource(R.drawable.load_fail);
                    relateViews.get(i).setOnClickListener(null);
                }
                else
                {
                    // Each cell gets a fresh listener bound to its emoticon, replacing any
                    // listener left from a previous swap.
                    relateViews.get(i).setOnClickListener(new OnRelativeEmoticonClick(i, relateEmo));//记得要替换监听器
                    relateViews.get(i).displayFile(relateEmo.getAutoPath());
                    if(emoticons.get(i).getFormat() == Emoticon.Format.GIF){
                        gifFlags.get(i).show();
                    }
                }
            }
        }
    }

    /**
     * 在换表情的时候自动刷新按钮
     * 在ViewPager滑动时自动刷新按钮
     */
    private void autoShowBtns()
    {
        // Does nothing when no emoticon is current, leaving the buttons as they were.
        Emoticon emoticon = getCurrentEmoticon();
        if (emoticon != null)
        {
            // Save is shown only when the user is logged in and the emoticon is collected; any
            // other case shows favor.
            if (FacehubApi.getApi().getUser().isLoginin() && emoticon!=null && FacehubApi.getApi().getEmoticonApi().isCollect(emoticon))
            {
                // Posted, so when initPreviewData or rescuePreview later calls setPreviewScene,
                // which resets favor and save directly, this choice still wins once the posted
                // work runs.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        favorBtn.setVisibility(GONE);
                        saveBtn.setVisibility(VISIBLE);
                    }
                });
            }
            else
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        favorBtn.setVisibility(VISIBLE);
                        saveBtn.setVisibility(GONE);
                    }
                });
        }
    }

    /**
     * Returns null instead of throwing when the list is missing or the pager index is out of
     * range, because any exception in the lookup is swallowed.
     */
    public Emoticon getCurrentEmoticon()
    {
        Emoticon emoticon=null;
        try
        {
            emoticon=previewAdapter.getEmoticons().get(viewPager.getCurrentItem());
        }catch (Exception e){}
        return emoticon;
    }

    /**
     * 直接展现预览 无动画
     */
    public void showDirectly(Emoticon emoticon, ArrayList<Emoticon> emoticons, PreviewScene previewScene)
    {
        // Shows with no slide animation; ignored while visible or while any animation flag is set.
        if (getVisibility() != VISIBLE && !Constants.isViewAnimating)//如果还没有显示出来
        {
            initPreviewData(emoticon, emoticons, previewScene);
            setVisibility(View.VISIBLE);
        }
    }
    public void show(Emoticon emoticon, ArrayList<Emoticon> emoticons, PreviewScene previewScene)
    {
        // Same guard as showDirectly plus a null check on the emoticon, then starts the slide-in
        // animation.
        if (getVisibility() != VISIBLE && !Constants.isViewAnimating && emoticon!=null)//如果还没有显示出来
        {
            initPreviewData(emoticon, emoticons, previewScene);
            SlideAnimation.startSlideAnimation(thisView, 0);//0为显示动画
        }
    }

    /**
     * Needs a non-null emoticon and list: the log line reads the emoticon's path and indexOf runs
     * on the list.
     */
    private void initPreviewData(Emoticon emoticon, ArrayList<Emoticon> emoticons, PreviewScene previewScene)
    {
        // From the second show on, -1 differs from every page index, so the next onPageScrolled
        // enters the position-change branch and checks the download while skipping the search view
        // count for that call.
        if (lastPos != -3)
            lastPos = -1;//修改意义为强行改变lastPos而致使最终lastPos必定不等于位置pos而在预览滚动中进行推荐数增加
        setEmoticons(emoticons);
        // If the emoticon is not in the list, indexOf yields -1 and the pager is asked for
        // position -1.
        int index = emoticons.indexOf(emoticon);
        LogEx.fastLog("@@ index:" + index + " -- " + emoticon.getAutoPath());
        // Jumps without smooth scrolling so intermediate pages are not passed through.
        viewPager.setCurrentItem(index, false);

        autoShowBtns();
        autoShowThumbsUp();
        pinImage.setMovieResource(R.drawable.puller_pointer);//每次显示表情预览的时候 默认显示拖拽条
        viewPager.setPagingEnabled(true);//每次显示表情预览的时候 ViewPager为可滑动状态
        // Stores the scene and resets the buttons; the posted autoShowBtns result then overrides
        // that reset.
        setPreviewScene(previewScene);
        // Every new show starts with the related area closed and the request flag cleared.
        hideRelative();
    }

    private void autoShowThumbsUp()
    {
        Emoticon emoticon = getCurrentEmoticon();
        if(emoticon != null){
            // The like key is the uid followed by the login boolean, e.g. uid "abc" while logged
            // in gives "abctrue", so logged-in and logged-out likes are tracked apart.
            String uid = KeyValueDAO.find(emoticon.getUId() + FacehubApi.getApi().getUser().isLoginin());
            // No stored value, null or empty, means not liked.
            if(TextUtils.isEmpty(uid)){
                thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_false));
                thumbsUp.setText("点赞");
            }else{
                thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_true));
                thumbsUp.setText("已赞");
            }
        }
    }

    /**
     * Ignored while already gone or animating; otherwise it slides out, notifies the hide
     * listener, and clears the related request flag.
     */
    public void hide()
    {
        if (getVisibility() != GONE && !Constants.isViewAnimating)
        {
            SlideAnimation.startSlideAnimation(thisView, 1);//1为隐藏动画
            if (hidePreviewInterface != null)
                hidePreviewInterface.hidePreview();
            hasRequestRelative = false;//在隐藏预览时重新定义请求关联标志位
        }
    }

    /**
     * Optional listener told each time hide actually starts the hide animation.
     */
    OnHidePreviewInterface hidePreviewInterface;

    public void setOnHidePreviewInterface(OnHidePreviewInterface hidePreviewInterface)
    {
        this.hidePreviewInterface = hidePreviewInterface;
    }

    /**
     * Set only by pausePreview; rescuePreview reshows only when it is true and then clears it.
     */
    private boolean isPaused = false;

    //----仅适用于预览列表点击时关联表情，暂停预览view----//

    public void pausePreview()
    {
        // Hides but keeps list, position and scene, so rescuePreview can bring the same preview
        // back.
        hide();
        isPaused = true;
    }

    public void rescuePreview()
    {
        // Reshows only when hidden, not animating and previously paused; no data is reloaded.
        if (getVisibility() != VISIBLE && !Constants.isViewAnimating)
            if (isPaused)
            {
                autoShowBtns();
                autoShowThumbsUp();
                isPaused = false;
                setPreviewScene(previewScene);
                SlideAnimation.startSlideAnimation(thisView, 0);
            }
    }

    //-------------------------------------------

    public enum PreviewScene
    {
        /**
         * NONE is the scene until the first show; scene names feed event labels and the
         * search-only statistics.
         */
        MINE, FOLLOW_TREND, RECENT, RCMMD, DETAIL, RANDOM, SEARCH, NONE
    }

    /**
     * Besides storing the scene, resets favor to visible and save to gone; callers follow with
     * autoShowBtns to set the real state.
     */
    private void setPreviewScene(PreviewScene scene)
    {
        previewScene = scene;
        saveBtn.setVisibility(View.GONE);
        favorBtn.setVisibility(View.VISIBLE);
    }

    public PreviewScene getPreviewScene()
    {
        return previewScene;
    }

    private boolean isRelativeShown = false;//判断关联树否已经完全下拉
    private boolean canRelativeClick = true;//防抖动 关联表情点击监听是否点击

    /**
     * Sets the related area to the given height, clamped to the max dimension; only at the clamp
     * is the area marked fully shown.
     */
    private void showRelative(int height)
    {
        isRelativeShown = false;//不论怎么样 每次进入显示关联函数的时候默认是关联框为不完全显示状态
        final int relativeMaxHeight = getResources().getDimensionPixelSize(R.dimen.relative_area_max_height);
        pinImage.setMovieResource(R.drawable.puller_pointer);
        // Once fully open the pager cannot be swiped, so vertical pin drags cannot also change
        // pages.
        if (height >= relativeMaxHeight)//如果下拉的高度超过关联框的最高值 则完全显示 并且阻止ViewPager被滑动
        {
            height = relativeMaxHeight;
            isRelativeShown = true;//当完全显示后 下拉高度即为最高值 变为true
            pinImage.setMovieResource(R.drawable.puller_pointer_up);
            viewPager.setPagingEnabled(false);
        }
        ViewUtils.changeViewHeight(relativeArea, height);
    }

    /**
     * Collapses the area to zero, clears both flags and resets the cells to loading, so the next
     * pull shows a fresh request.
     */
    private void hideRelative()
    {
        ViewUtils.changeViewHeight(relativeArea, 0);
        isRelativeShown = false;
        hasRequestRelative = false;//在隐藏关联表情时 重新设置请求关联标志位
        for (int i = 0; i < relateViews.size(); i++)
        {
            relateViews.get(i).setImageResource(R.drawable.loading);
            gifFlags.get(i).hide();
        }
    }

    /**
     * Shifts the preview body by its top margin; negative values move it up as the user pushes the
     * pin upward.
     */
    private void moveBody(int height)
    {
        ViewGroup.MarginLayoutParams bodyMarginParams = (MarginLayoutParams) previewBody.getLayoutParams();
        bodyMarginParams.topMargin = height;
        previewBody.setLayoutParams(bodyMarginParams);
    }

    /**
     * Undoes both the upward shift and the fade from an upward drag.
     */
    private void resetBody()
    {
        setAlpha(1f);
        ViewGroup.MarginLayoutParams bodyMarginParams = (MarginLayoutParams) previewBody.getLayoutParams();
        bodyMarginParams.topMargin = 0;
        previewBody.setLayoutParams(bodyMarginParams);
    }

    /**
     * Splits the extra space evenly between top and bottom margins; for 45 px the top gets 22 and
     * the bottom 23.
     */
    private void expandPager(int height)
    {
        ViewGroup.MarginLayoutParams pagerMarginParams = (MarginLayoutParams) viewPager.getLayoutParams();
        // The cast truncates, so the bottom margin absorbs the odd pixel.
        pagerMarginParams.topMargin = (int) ((float) height / 2);
        pagerMarginParams.bottomMargin = height - pagerMarginParams.topMargin;
        viewPager.setLayoutParams(pagerMarginParams);
    }

    private void resetPager()
    {
        ViewGroup.MarginLayoutParams pagerMarginParams = (MarginLayoutParams) viewPager.getLayoutParams();
        pagerMarginParams.topMargin = 0;
        pagerMarginParams.bottomMargin = 0;
        viewPager.setLayoutParams(pagerMarginParams);
    }

    /**
     * Touches that no child consumes reach here, so a tap outside the preview areas closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (getVisibility() == View.VISIBLE) {
            if(!Constants.isViewAnimating){//如果View已经完全显示出来 又不在动画效果中
                hide();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shared by every OnSendClick instance, so the 300 ms lock covers all share and save buttons
     * together.
     */
    private boolean canSendClick = true;//防抖动 点击时setOnClickListener来判断点击按钮后300ms内点击其他任意按钮都无效


    /**
     * 关联表情点击效果
     */
    class OnRelativeEmoticonClick implements View.OnClickListener
    {
        /**
         * Cell index and the emoticon this cell shows; both change when a tap swaps the cell's
         * content.
         */
        private int relativePos = 0;
        private Emoticon emoticon;

        public OnRelativeEmoticonClick(int relativePos, Emoticon emoticon)
        {
            this.relativePos = relativePos;
            this.emoticon = emoticon;
        }

        @Override
        public void onClick(View v)
        {
            // Taps are ignored entirely while any preview animation runs.
            if (!Constants.isViewAnimating){//如果点击关联表情时大图预览不是正处于动画过程中
            if (!canRelativeClick && tooFastToast != null)
                tooFastToast.show();
            else
            {
                // Locks further cell taps for 300 ms; a tap inside that window only shows the
                // slow-down toast.
                canRelativeClick = false;
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        canRelativeClick = true;
                    }
                }, 300);

                // Must be read before setEmoticon below, because the cell is about to show the
                // emoticon being replaced.
                Emoticon lastEmoticon = getCurrentEmoticon();
                // Example: the preview shows A and cell 1 shows B; tapping cell 1 makes the cell
                // show A and the preview show B, and tapping it again swaps back.
                relateViews.get(relativePos).displayFile(lastEmoticon.getAutoPath());
                gifFlags.get(relativePos).hide();
                // getCurrentEmoticon still returns the old item here, so the GIF mark follows the
                // emoticon now drawn in the cell.
                if(getCurrentEmoticon().getFormat()== Emoticon.Format.GIF){
                    gifFlags.get(relativePos).show();
                }
                setEmoticon(emoticon);
                // Rebinds the cell so its next tap previews the emoticon that was just swapped
                // out.
                v.setOnClickListener(new OnRelativeEmoticonClick(relativePos, lastEmoticon));
                autoShowBtns();
                autoShowThumbsUp();
            }
            }

        }
    }

    /**
     * Turns vertical drags on the pin into three results: close the preview, open or close the
     * related area, or refresh the related emoticons.
     */
    class OnPinTouch implements View.OnTouchListener
    {

        /**
         * Raw screen Y at ACTION_DOWN; all offsets are measured from it, positive meaning a
         * downward pull.
         */
        private int startY = 0;
        private int relativeMaxHeight = 0;
        private int relativeMaxHeightEx = 0;

        public OnPinTouch()
        {
            relativeMaxHeight = getResources().getDimensionPixelSize(R.dimen.relative_area_max_height);
            relativeMaxHeightEx = getResources().getDimensionPixelSize(R.dimen.relative_area_max_height_ex);
        }

        /**
         * Records whether the related area already had height at ACTION_DOWN, which changes how
         * downward offsets are measured once it is fully open.
         */
        private boolean relativeShownAtStart = false;
        /**
         * Cleared when a drag makes the first related request, so the same gesture's release
         * cannot request them a second time.
         */
        private boolean canDoRefresh = true;//理论上影响刷新 在每次滑动事件初始是true

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returning false for multi-touch or during animation lets the event go on without
            // changing any drag state.
            if (event.getPointerCount() > 1 || Constants.isViewAnimating)//阻止多点以及处于动画效果中的情况
                return false;
            boolean consume = true;//默认消耗事件
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    startY = (int) event.getRawY();
                    resetPager();//每次手势开始时候 pager初始化位置
                    // Reads the real height rather than isRelativeShown, since the area may be
                    // open after a swap tap started a new gesture.
                    relativeShownAtStart = relativeArea.getHeight() > 0;//每次手势开始时候 绝大部分是false 除非在逻辑中点击了关联表情后重新开始了手势循环 会是true
                    canDoRefresh = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates keep the offset stable even though the body moves under the
                    // finger.
                    int offset = (int) event.getRawY() - startY;
                    if (isRelativeShown)//如果已经下来完全显示 手势操作只能依靠关联表情pin
                    {
                        if (offset < 0)
                        {
                            moveBody(offset);
                            // The body fades in step with how far it is pushed up; a 1000 px body
                            // pushed up 250 px gets alpha 0.75.
                            float alpha = (float) (previewBody.getHeight() + offset) / (float) previewBody.getHeight();//预览主体的alpha改变过程
                            setAlpha(alpha);
                        }
                        else
                        {
                            // If the area opened during this gesture, offsets count from the fully
                            // open point; with a 300 px max a 360 px drag leaves 60, and
                            // expandPager gets 30.
                            if (!relativeShownAtStart) offset -= relativeMaxHeight;
                            // Dragging back above the open point drops the fully shown flag, so
                            // later moves go through the pull branch again.
                            if (offset < 0)
                                isRelativeShown = false;
                            else
                                expandPager((int) ((float) offset * 0.5f));
                        }
                    }
                    else//下拉关联相关
                    {
                        if (offset < 0)
                        {
                            moveBody(offset);
                            float alpha = (float) (previewBody.getHeight() + offset) / (float) previewBody.getHeight();//预览主体的alpha改变过程
                            setAlpha(alpha);
                        }
                        else
                        {
                            // Pulling down never fades the preview; alpha is restored in case the
                            // drag first went upward.
                            setAlpha(1);
                            showRelative(offset);//下拉显示关联的过程 透明度不变
                            // The first downward pull after a show or a collapse fetches related
                            // emoticons once.
                            if (!hasRequestRelative)//如果没有请求过关联表情 初始请求关联表情 而且不允许刷新 避免关联表情请求多次
                            {
                                hasRequestRelative = true;
                                canDoRefresh = false;//刚请求过关联表情 就不允许刷新关联了 否则关联表情可能会被刷新两次
                                refreshRelative();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release offset alone picks the outcome; the moves before it only gave
                    // live feedback.
                    int offsetEnd = (int) event.getRawY() - startY;
                    if (!isRelativeShown)//如果在手势结束状态下 关联框还没有完全下来
                    {
                        resetPager();//在手势结束的同时 重置viewpager的位置
                        // A push of more than 100 px upward closes the preview with the slide-up
                        // fade.
                        if (offsetEnd < -100)//如果上滑距离足够 关闭预览
                        {
                            hideFromOffset();
                            hideRelative();
                        }
                        else
                        {
                            resetBody();
                            // With a 300 px max, a release past 200 px snaps the area fully open;
                            // anything less collapses it.
                            if (offsetEnd > (int) ((float) relativeMaxHeight * 2.0f / 3.0f)) //下拉超过最大高度的三分之二 关联框下拉到最大高度
                                showRelative(relativeMaxHeight);
                            else
                                hideRelative();
                        }
                    }
                    else//在手势结束状态下 关联框已经完全下来
                    {
                        // Re-clamps the area to full height in case the drag changed it.
                        showRelative(relativeMaxHeight);

                        resetPager();//showRelative 将 pager的位置刷新
                        if (offsetEnd < -100)//如果上滑距离足够 关闭关联框 将下移的previewBody完全上移到消失 显示preview出现前的状态
                        {
                            hideFromOffset();
                        }
                        else//否则复位 下拉距离足够时刷新关联表情
                        {
                            resetBody();
                            // A downward release of 100 px or more on an already open area
                            // refreshes it, unless this gesture made the first request.
                            if (canDoRefresh && offsetEnd >= 100)
                                refreshRelative();
                        }
                    }
                    break;
                default:
                    break;
            }
            return consume;
        }

        /**
         * Fades from the current alpha to zero while sliding up by the view's own height over 250
         * ms, then hides and restores the body.
         */
        private void hideFromOffset()
        {
            float baseAlpha = getAlpha();
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(baseAlpha, 0.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(250);
            animationSet.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // Setting the shared flag blocks show, hide, pin drags and several taps until
                    // the animation ends.
                    Constants.isViewAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Hides first, then resets the body, so the next show starts at full alpha
                    // with no offset.
                    Constants.isViewAnimating = false;
                    setVisibility(View.GONE);
                    resetBody();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            Preview.this.startAnimation(animationSet);
        }
    }

    /**
     * Shares the current emoticon to the target chosen by the tapped view's id, or saves it
     * locally, under one shared debounce.
     */
    class OnSendClick implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (!canSendClick && tooFastToast != null)
                tooFastToast.show();
            else//防抖动
            {
                // The lock is released 300 ms later by a posted runnable.
                canSendClick = false;
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        canSendClick = true;
                    }
                }, 300);

                Emoticon emoticon = getCurrentEmoticon();

                if (emoticon != null){
                    Logger.v("hehe", "Emoticon Id : " + emoticon.getUId());
                }
                // Nothing is sent until the full-size file exists; otherwise the user gets a
                // loading toast.
                if (emoticon != null && emoticon.getFilePath(Emoticon.Size.FULL) != null)//内容不为null的话才会发送
                {
                    recordSendEvent(v.getContext());
                    // Send statistics are recorded once per accepted tap, before the target is
                    // chosen.
                    FacehubApi.getApi().updateGradeRage(context);
                    recordSearchSend(emoticon);
                    LogEx.fastLog(getClass().getName() + " emoticon.getAutoPath : " + emoticon.getAutoPath());
                    switch (v.getId())
                    {
                        case R.id.qq_btn_group://分享到QQ
                            LogEx.fastLog("QQ发送");
                            // Requires the view context to be a FragmentActivity, because the
                            // loading dialog is shown through its support fragment manager.
                            LoadingDialog dialog0 = new LoadingDialog();
                            dialog0.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "loading");
                            dialog0.closeInTime(3);
                            RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.R5, emoticon.getUId()));
                            emoticon.send(v.getContext(), "qq");
                            break;
                        case R.id.wechat_btn_group://分享到微信好友
                            // Sending there and to the timeline needs the app reported by
                            // hasWechat; without it only a toast appears.
                            if (!FacehubApi.getApi().wechat.hasWechat(v.getContext()))
                            {
                                ViewUtils.toast(v.getContext(), "未安装微信，无法发送", false, Gravity.CENTER);
                                break;
                            }else{
                                LogEx.fastLog("微信发送");
                                LoadingDialog loadingDialog = new LoadingDialog();
                                loadingDialog.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "loading");
                                if (!FacehubApi.getApi().wechat.hasWechat(v.getContext()))
                                {
                                    ViewUtils.toast(v.getContext(), "未安装微信，无法发送", false, Gravity.CENTER);
                                    loadingDialog.closeInTime(1);
                                    break;
                                }
                                // The send waits 500 ms after the loading dialog is shown and runs
                                // on the button's own message queue.
                                v.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.Q5, emoticon.getUId()));
                                        emoticon.send(v.getContext(), "wechat");
                                    }
                                },500);
                                loadingDialog.closeInTime(3);
                                break;
                            }
                        case R.id.weibo_btn_group://分享到微博
                            LogEx.fastLog("微博发送");
                            RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.T5, emoticon.getUId()));
                            FacehubApi.getApi().weibo.shareEmoticon(v.getContext(), emoticon.getUId());
                            break;
                        case R.id.timeline_btn_group://分享到朋友圈
                            if (!FacehubApi.getApi().wechat.hasWechat(v.getContext()))
                            {
                                ViewUtils.toast(v.getContext(), "未安装微信，无法发送", false, Gravity.CENTER);
                                break;
                            }
                            LoadingDialog dialog1 = new LoadingDialog();
                            // Here the loading dialog is shown with no tag and closed after two
                            // seconds rather than three.
                            dialog1.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), null);
                            v.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.S5, emoticon.getUId()));
                                    emoticon.send(v.getContext(), "timeline");
                                }
                            },500);
                            dialog1.closeInTime(2);
                            LogEx.fastLog("朋友圈发送");
                            break;
                        case R.id.save_btn_group://保存
                            LogEx.fastLog("保存本地");
                            // Save works on the file for the current emoticon; success and failure
                            // are reported by toast from the callback.
                            getCurrentEmoticon().saveToLocal(v.getContext(), new ResultHandlerInterface()
                            {
                                @Override
                                public void onResponse(Object object)
                                {
                                    RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.V5, emoticon.getUId()));
                                    ViewUtils.toast(v.getContext(), "保存成功！\n已保存至\"手机存储/面馆表情\"");
                                }

                                @Override
                                public void onError(Exception e)
                                {
                                    ViewUtils.toast(v.getContext(), e.getMessage() + "");
                                }
                            });
                            // The save event is recorded right away, before the save callback
                            // reports its result.
                            recordSaveEvent();
                            break;
                    }
                }
                else
                {
                    // Reached when no emoticon is current or its full file is not there yet; the
                    // log tells which.
                    ViewUtils.toast(v.getContext(), "图片加载中，请稍等！", false, Gravity.CENTER);
                    Logger.e("hehe", getClass().getName() + " 预览图片emoticon==null? : " + (emoticon == null) + " | emoticon.getFullPath==null? : " + ((emoticon != null) && (emoticon.getFilePath(Emoticon.Size.FULL) == null)));
                }
            }
        }
    }

    /**
     * Favoring needs a confirmed login; on success it hands the emoticon and scene to
     * favorInterface, then pauses the preview when the related area is open or hides it otherwise.
     */
    class OnFavorClick implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if(!Constants.isViewAnimating){//如果此时此刻不处于动画效果中
                if (!UtilMethods.isLoginConfirmed(v.getContext()))
                {
                    // When login is not confirmed, only the login-from-favor event is recorded
                    // here.
                    RecordOperation.recordEvent(getContext(),"登录-从表情预览-收藏登录");
                }
                else
                {
                    favorInterface.onFavor(getCurrentEmoticon(), previewScene);
                    if (isRelativeShown)
                    {
                        // Pausing instead of hiding lets rescuePreview reshow the same preview
                        // later.
                        pausePreview();
                        RecordOperation.recordEvent(getContext(),"表情收藏-从表情关联");
                    }
                    else
                    {
                        hide();
                    }
                }
            }
        }
    }

    /**
     * Toggles the like of the current emoticon: with a stored like key it cancels, otherwise it
     * likes, updating the label, the key and an EventBus ThumbsUpEvent on success.
     */
    class OnUpClick implements OnClickListener{

        @Override
        public void onClick(View v) {
            // The whole toggle runs only when UtilMethods.checkNet() returns false.
            if (!UtilMethods.checkNet()) {
                final Emoticon emoticon = getCurrentEmoticon();
                // Uses the same uid-plus-login-flag key as autoShowThumbsUp, so both agree on the
                // liked state.
                String uid = KeyValueDAO.find(getCurrentEmoticon().getUId() + FacehubApi.getApi().getUser().isLoginin());
                if (!TextUtils.isEmpty(uid)) {
                    FacehubApi.getApi().getEmoticonApi().thumbsUpCancel(getCurrentEmoticon().getUId(), new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object object) {
                            // A response counts as success only if its text contains "ok";
                            // anything else leaves the state unchanged.
                            if (object.toString().contains("ok")) {
                                thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_false));
                                thumbsUp.setText("点赞");
                                KeyValueDAO.delete(emoticon.getUId() + FacehubApi.getApi().getUser().isLoginin());
                                EventBus.getDefault().post(new ThumbsUpEvent(false, emoticon));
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
                        public void onResponse(Object object) {
                            if (object.toString().contains("ok")) {
                                RecordEventApi.getInstance().update(
                                        new RecordEvent(RecordEvent.EventKey.W5,emoticon.getUId()));
                                thumbsUp.setBackgroundColor(getResources().getColor(R.color.thumbs_up_true));
                                thumbsUp.setText("已赞");
                                // Stores the user id under the like key; autoShowThumbsUp treats
                                // any non-empty value as liked.
                                KeyValueDAO.save(emoticon.getUId() + FacehubApi.getApi().getUser().isLoginin(), FacehubApi.getApi().getUser().getId());
                                EventBus.getDefault().post(new ThumbsUpEvent(true, emoticon));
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

    /**
     * Refreshes the related cells on demand, without the first-request guard used by the pin drag.
     */
    class OnRefreshRelateClick implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            refreshRelative();
        }
    }

    /**
     * Returns true when the preview was visible and a hide was asked for, even if an animation in
     * progress makes hide do nothing.
     */
    public boolean onBackPressHandled()
    {
        boolean handled = false;
        if (getVisibility() == View.VISIBLE) {
            hide();
            handled = true;
        }
        return handled;
    }
}
