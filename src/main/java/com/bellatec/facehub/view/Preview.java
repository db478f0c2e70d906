/*
 * Shows emoticons in a full-screen overlay: a pager of images, share, save and favourite buttons,
 * a pull handle and a collapsible related-items area below the image. The overlay opens and closes
 * on EventBus PreviewShow events whose operator matches the one set through setOperator. onLayout
 * measures how far the related area may open and how far the content may be dragged. onTouchEvent
 * then uses those sizes to drag the content up to dismiss it, or to pull the related area open or
 * shut. The two touch listeners on inner views set doDispatch, which becomes onTouchEvent's return
 * value.
 */
package com.bellatec.facehub.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.bellatec.facehub.HelpMotheds;
import com.bellatec.facehub.mineField.MineViewController;
import com.bellatec.facehub.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Preview for slide in & slide out;
 */
public class Preview extends FrameLayout {

    /**
     * Log tag used by every Logger and Log call in this class.
     */
    private final String LOG_TAG = "hehe";
    private FrameLayout mainContent;
    private ViewPager imagePager;
    private PreviewPagerAdapter adapter;

    private boolean isInMine = false;
    private boolean isBackTouched = false;

    /**
     * Touch-down coordinates; ACTION_MOVE measures the drag as startY minus the current y.
     */
    private float startX = 0, startY = 0;
    /**
     * offset is the upward drag in pixels, clamped during a move; offsetMax is the content height
     * left after the related area, computed in onLayout.
     */
    private int offset = 0, offsetMax = 0;
    /**
     * Content alpha during an upward drag, fading from 1 toward 0 as offset nears offsetMax.
     */
    private float alpha = 1.0f;
    /**
     * Content bounds from the last layout; drags shift its top and a release restores it.
     */
    private Rect originalRect = new Rect();

    private View closeBtn;

    private Emoticon currentEmoticon;
    private View pin;
    private View back;
    DynamicHeightDraweeView pinImage;

    /**
     * Set by the touch listeners on the background and dispatch areas, and returned by
     * onTouchEvent. If it is false on ACTION_DOWN, the framework sends the rest of that gesture
     * elsewhere.
     */
    private boolean doDispatch = true;

    /**
     * True while the hide animation runs, so repeated hidePreview calls don't start another.
     */
    private boolean animating = false;

    private RelativeArea relativeArea;

    /**
     * Largest height of the related area, recomputed on every layout; zero until the first layout.
     */
    private int relativeMaxHeight = 0;

    /**
     * Damping factor for pulling the related area past its full height; it is chin height divided
     * by relativeMaxHeight.
     */
    private double resistance = 1.0;

    /**
     * showRelative records whether the last move should leave the area open on release.
     * isRelativeShown is whether it is open now. doGetRelative asks for a data refresh on release
     * after a pull past full height.
     */
    private boolean showRelative = false;
    private boolean isRelativeShown = false;
    private boolean doGetRelative = false;

    public Preview(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout; the others leave mainContent null, so touch
     * handling falls back to FrameLayout and no EventBus registration happens.
     */
    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainContent = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.preview, null);

        imagePager = (ViewPager) mainContent.findViewById(R.id.image_pager);
        adapter = new PreviewPagerAdapter(context);
        imagePager.setAdapter(adapter);

        closeBtn = mainContent.findViewById(R.id.close_preview);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePreview();
            }
        });

        pin = mainContent.findViewById(R.id.preview_slide_pin);
        pinImage = (DynamicHeightDraweeView) pin.findViewById(R.id.pin_image);
        pinImage.setHeightRatio(0.6);
        pinImage.setGifResourceImage(R.drawable.puller_pointer);

        // relativeArea's layout params are cast to LinearLayout.LayoutParams here and in the touch
        // code, so its parent in R.layout.preview must be a LinearLayout.
        relativeArea = (RelativeArea) mainContent.findViewById(R.id.relative_area);

        back = mainContent.findViewById(R.id.preview_background);

        back.setOnTouchListener(new NotDispatchTouch());
        View dispatchArea = mainContent.findViewById(R.id.dispatch_area);
        dispatchArea.setOnTouchListener(new DispatchTouch());

        // The related area starts collapsed at height 0.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeArea.getLayoutParams();
        params.height = 0;
        relativeArea.setLayoutParams(params);
        isRelativeShown = false;
        relativeArea.setMoving(false);

        // Handlers stay in onPageScrolled, which fires throughout a swipe with the leftmost
        // visible position, so the current emoticon follows the pager even before a page settles.
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FacehubApi.getApi();
                Emoticon emoticon = adapter.getmList().getEmotcionAt(position);
                if (emoticon != null) {
                    setCurrentEmoticon(emoticon);
                    // On the last page of the list with id "hot", a LoadHotEvent is posted so a
                    // subscriber can load more items.
                    if (adapter.getmList().getId().equals("hot") && position == adapter.getCount() - 1) {
                        LoadHotEvent event = new LoadHotEvent();
                        EventBus.getDefault().post(event);
                    }
                    // Related items are fetched only while the area is open; otherwise touch moves
                    // fetch them lazily.
                    if (isRelativeShown) {
                        relativeArea.getRelative(emoticon);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final OnTouchListener listener = new HelpMotheds.OnTouchEffect1();
        View qq = mainContent.findViewById(R.id.qq_btn_group);
        View wechat = mainContent.findViewById(R.id.wechat_btn_group);
        View weibo = mainContent.findViewById(R.id.weibo_btn_group);
        View timeline = mainContent.findViewById(R.id.timeline_btn_group);
        saveToLocal = mainContent.findViewById(R.id.save_btn_group);
        favor = mainContent.findViewById(R.id.favor_btn_group);

        qq.setOnTouchListener(listener);
        wechat.setOnTouchListener(listener);
        weibo.setOnTouchListener(listener);
        timeline.setOnTouchListener(listener);
        saveToLocal.setOnTouchListener(listener);

        final OnClickListener sendListener = new OnSendClickListener();
        qq.setOnClickListener(sendListener);
        wechat.setOnClickListener(sendListener);
        weibo.setOnClickListener(sendListener);
        timeline.setOnClickListener(sendListener);
        saveToLocal.setOnClickListener(sendListener);

        favor.setOnTouchListener(listener);
        favor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourite action is handed to EventBus, tagged with this view's context;
                // onEvent(FavorEvent) below compares that context to react to its own event.
                FavorEvent event = new FavorEvent(v.getContext());
                event.emoticon = currentEmoticon;
                event.collectMode = FavorEvent.SINGLE_MODE;
                EventBus.getDefault().post(event);
            }
        });

        this.addView(mainContent);
        // Registers on construction; onAttachedToWindow re-registers after a detach, guarded by
        // isRegistered to avoid a double registration.
        EventBus.getDefault().register(this);
    }

    View saveToLocal;
    View favor;

    /**
     * When true, showPreview hides the favourite button and shows the save-to-local button.
     */
    public void setIsInMine(boolean b) {
        isInMine = b;
    }

    public ViewPager getImagePager() {
        return imagePager;
    }

    /**
     * Identifies which owner this preview serves; PreviewShow events are matched against it with
     * equals.
     */
    private Object operator;

    public void setOperator(Object object) {
        this.operator = object;
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The mainContent check skips registration for instances built with the constructors that
        // don't inflate the layout.
        if (mainContent != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both branches delegate to FrameLayout; doDispatch acts through onTouchEvent's return
        // value.
        return doDispatch ? super.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the emoticon that the send, save and favourite buttons act on.
     */
    private void setCurrentEmoticon(final Emoticon emoticon) {
        currentEmoticon = emoticon;
        // When network is not wifi, download full emoticon file
        if (FacehubApi.NetworkType != FacehubApi.NetworkType.Wifi) {
            // The download runs only when no full-size file path exists yet and the operator isn't
            // a MineViewController. On success the adapter is refreshed so the page redraws with
            // the downloaded file.
            if (currentEmoticon.getFilePath(Emoticon.Size.FULL) == null && !(operator instanceof MineViewController)) {
                FacehubApi.getApi().getEmoticonApi().download(currentEmoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object response) {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.v(LOG_TAG, "Download error when show preview. Emoticon : " + emoticon.getId());
                    }
                });
            }
        }
    }

    /**
     * Collapses the related area through the animation's start callback and makes the view visible
     * when the slide-in ends. In mine mode an extra slide animation also starts and the favourite
     * button gives way to the save button.
     */
    public void showPreview() {
        pinImage.setGifResourceImage(R.drawable.puller_pointer);
        isRelativeShown = false;
        relativeArea.setMoving(true);
        if (isInMine) {
            MySlideFadeInAnimation.startSlideAnimation(this, 0);
            favor.setVisibility(View.GONE);
            saveToLocal.setVisibility(View.VISIBLE);
        }

        MySlideFadeInAnimation.startSlideAnimation(this, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hideRelativeArea();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * Runs the direction-1 slide. When it ends, hideThis sets GONE and the buttons go back to
     * their defaults: favourite visible, save hidden.
     */
    public void hidePreview() {
        if (!animating) {
            MySlideFadeInAnimation.startSlideAnimation(this, 1, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideThis();
                    favor.setVisibility(VISIBLE);
                    saveToLocal.setVisibility(GONE);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Resets the handle icon, sets GONE and collapses the related area, with no animation.
     */
    private void hideThis() {
        pinImage.setGifResourceImage(R.drawable.puller_pointer);
        this.setVisibility(View.GONE);
        hideRelativeArea();
    }

    public PreviewPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sizes are recomputed on every layout. Example: content 1800, preview 600, buttons 200, pin
     * 80, chin 60, shadow 10 gives relativeMaxHeight 1800-600-200-80-60+10 = 870, resistance
     * 60/870 ≈ 0.069 and offsetMax 1800-870 = 930.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mainContent != null) {
            originalRect.set(mainContent.getLeft(), mainContent.getTop(), mainContent.getRight(), mainContent.getBottom());

            relativeMaxHeight = mainContent.getHeight() -
                    getResources().getDimensionPixelSize(R.dimen.preview_height) -
                    ((View) mainContent.findViewById(R.id.preview_btns)).getHeight() -
                    this.pin.getHeight() -
                    getResources().getDimensionPixelSize(R.dimen.chin_height) +
                    getResources().getDimensionPixelSize(R.dimen.edge_shadow_thick);

            resistance = (double) getResources().getDimensionPixelOffset(R.dimen.chin_height) / relativeMaxHeight;

            relativeArea.setMaxHeight(relativeMaxHeight);

            offsetMax = mainContent.getHeight() - relativeMaxHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (mainContent == null) {
            return super.onTouchEvent(event);
        }
        // Multi-touch gestures are consumed and ignored.
        if (event.getPointerCount() > 1) return true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                relativeArea.setMoving(false);
                closeBtn.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release decides dismiss or snap back. With offsetMax 930, an upward drag of more
                // than 155 px slides the content off the top over 250 ms and hides the view when
                // done.
                if (offset > offsetMax / 6) {
                    AnimationSet animationSet = new AnimationSet(true);
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                    0, Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                                    -1);
                    animationSet.addAnimation(translateAnimation);

                    animationSet.setDuration(250);
                    mainContent.startAnimation(animationSet);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Alpha is restored before hiding so the next showPreview starts fully
                            // opaque.
                            mainContent.setAlpha(1.0f);
                            hideThis();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    AnimationSet animationSet = new AnimationSet(true);
                    // Computes the fraction the snap-back translation would start from, relative
                    // to offset plus offsetMax.
                    float fromYDelta = (float) offset / (offsetMax + offset);
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                            0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromYDelta);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, 1);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setDuration(250);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Puts the content back at its measured bounds, then opens or closes the
                    // related area by the showRelative flag from the last move.
                    mainContent.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    if (showRelative) {
                        showRelativeArea();
                    } else {
                        hideRelativeArea();
                    }
                    // A pull past full height while the area was open asks RelativeArea for fresh
                    // data on release.
                    if (doGetRelative) {
                        relativeArea.refreshData(currentEmoticon);
                    }

                    mainContent.setAlpha(1f);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                closeBtn.setVisibility(View.GONE);
                relativeArea.setMoving(true);
                doGetRelative = false;
                // Positive offset means the finger moved up and negative means down.
                offset = (int) (startY - event.getY());
                boolean layout = false;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeArea.getLayoutParams();
                // With the area open, an upward drag shrinks it and a downward drag grows it
                // beyond max with damping. Example: max 600, resistance 0.1, drag down 100 gives
                // height 600-(int)(-10) = 610, so showRelative and doGetRelative both become true.
                if (isRelativeShown) {
                    if (offset > relativeMaxHeight) {
                        params.height = 0;
                        offset = relativeMaxHeight;
                        pinImage.setGifResourceImage(R.drawable.puller_pointer);
                    } else {
                        pinImage.setGifResourceImage(R.drawable.puller_pointer_up);
                    }
                    params.height = relativeMaxHeight - offset;
                    if (offset < 0) {
                        params.height = relativeMaxHeight - (int) (offset * resistance);
                    }

                    relativeArea.setLayoutParams(params);
                    mainContent.forceLayout();
                    // offset is zeroed so the content itself doesn't move or fade while the area
                    // is resized.
                    offset = 0;
                    // Two thirds of max is the threshold to stay open on release; with max 600, a
                    // height of 400 or more keeps it open.
                    if (params.height >= relativeMaxHeight * 2 / 3) {
                        showRelative = true;
                        if (params.height >= relativeMaxHeight) {
                            doGetRelative = true;
                        }
                    } else {
                        showRelative = false;
                    }
                } else {
                    // With the area closed, a downward drag opens it by the drag distance, capped
                    // at max. The handle icon flips to the up pointer once the cap is reached, and
                    // related items are requested for the current emoticon.
                    if (offset < 0) {
                        layout = true;
                        relativeArea.getRelative(currentEmoticon);
                        params.height = -offset;
                        if (params.height >= relativeMaxHeight) {
                            params.height = relativeMaxHeight;
                            pinImage.setGifResourceImage(R.drawable.puller_pointer_up);
                        } else {
                            pinImage.setGifResourceImage(R.drawable.puller_pointer);
                        }
                        if (params.height >= relativeMaxHeight * 2 / 3) {
                            showRelative = true;
                        } else {
                            showRelative = false;
                        }
                        offset = 0;
                    } else if (offset > offsetMax) {
                        params.height = 0;
                        offset = offsetMax;
                    }
                }

                // Example: offsetMax 930 and offset 310 give alpha 1-310/930 ≈ 0.67, and the
                // content's top rises 310 px.
                alpha = 1f - (float) offset / offsetMax;
                mainContent.setAlpha(alpha);
                mainContent.layout(originalRect.left, originalRect.top - offset, originalRect.right, originalRect.bottom
                );
                // In the closed-area path the new height is applied only after the content has
                // been re-laid out.
                if (layout) relativeArea.setLayoutParams(params);
                break;
        }
        return doDispatch;
    }

    /**
     * Opens the area to full height, marks it shown and brings back the close button that
     * touch-down and move hid.
     */
    private void showRelativeArea() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeArea.getLayoutParams();
        params.height = relativeMaxHeight;
        relativeArea.setLayoutParams(params);
        mainContent.forceLayout();
        isRelativeShown = true;
        pinImage.setGifResourceImage(R.drawable.puller_pointer_up);
        relativeArea.setMoving(false);
        closeBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the area to zero height and resets the handle icon and the open state; the close
     * button stays as it is.
     */
    private void hideRelativeArea() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeArea.getLayoutParams();
        params.height = 0;
        relativeArea.setLayoutParams(params);
        mainContent.forceLayout();
        isRelativeShown = false;
        pinImage.setGifResourceImage(R.drawable.puller_pointer);
        relativeArea.setMoving(false);
    }

    /**
     * A show request acts only when its operator equals this preview's operator: it loads the
     * list, jumps to the event's emoticon and collapses the related area. A hide request hides a
     * visible preview whatever its operator.
     */
    public void onEvent(PreviewShow event) {
        if (event.operator.equals(operator)) {
            if (event.show) {
                if (getVisibility() != VISIBLE) this.showPreview();
                adapter.setEmoticons(event.list);
                imagePager.setCurrentItem(event.list.getIndexByEmoticon(event.emoticon));
                adapter.notifyDataSetChanged();
                hideRelativeArea();
            } else {
                if (getVisibility() == VISIBLE) this.hidePreview();
            }
        } else {
            if (!event.show) {
                if (getVisibility() == VISIBLE) hidePreview();
            }
        }

    }

    /**
     * Reacts only to favourite events from its own context while visible. It runs the same
     * direction-1 slide as hidePreview but without that listener, so hideThis and the button reset
     * don't run here.
     */
    public void onEvent(FavorEvent event) {
        if (getContext() == event.getContext() && getVisibility() == VISIBLE) {
            MySlideFadeInAnimation.startSlideAnimation(this, 1);
        }
    }

    class OnSendClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Every button needs a full-size local file; without one a short toast is shown and
            // nothing else happens.
            if (currentEmoticon == null || currentEmoticon.getFilePath(Emoticon.Size.FULL) == null) {
                Toast.makeText(getContext(), "图片有误，不可进行操作！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Each share button passes a channel name to Emoticon.send; the save button copies the
            // file instead.
            switch (v.getId()) {
                case R.id.qq_btn_group:
                    currentEmoticon.send("qq");
                    break;
                case R.id.wechat_btn_group:
                    Logger.v("test", "click wechat_btn_group");
                    currentEmoticon.send("wechat");
                    break;
                case R.id.weibo_btn_group:
                    currentEmoticon.send("weibo");
                    break;
                case R.id.timeline_btn_group:
                    Logger.v("test", "click timeline_btn_group");
                    currentEmoticon.send("timeline");
                    break;
                case R.id.save_btn_group:
                    String fromPath = currentEmoticon.getFilePath(Emoticon.Size.FULL);
                    // The file is copied into a fixed folder on external storage. mkdir creates
                    // only that last folder level, and the file name is the emoticon id plus its
                    // lower-cased format.
                    String foldPath = Environment.getExternalStorageDirectory() + "/面馆表情";
                    File fold = new File(foldPath);
                    if (!fold.exists()) {
                        fold.mkdir();
                    }
                    String filename = currentEmoticon.getId() + "." + currentEmoticon.getFormat().toString().toLowerCase();
                    String toPath = fold.getPath() + "/" + filename;

                    try {
                        HelpMotheds.copyFile(fromPath, toPath);
                        Toast.makeText(v.getContext(), "保存成功！\n已保存至\"手机存储/面馆表情\"", Toast.LENGTH_SHORT).show();
                        // On success a toast names the destination and the preview closes; an
                        // IOException is only logged, and the preview stays open.
                        hidePreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.v(LOG_TAG, "" + e.toString());
                    }
                    //updates gallery
                    v.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + toPath)));
                    break;
            }
        }
    }

    /**
     * Touches starting on the background clear doDispatch. Returning false lets the event continue
     * to the parent, so onTouchEvent then returns false.
     */
    class NotDispatchTouch implements OnTouchListener {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.v(LOG_TAG, "Back touch : " + MotionEvent.actionToString(event.getAction()));
            doDispatch = false;
            return false;
        }
    }

    /**
     * Touches starting in the dispatch area set doDispatch, so onTouchEvent returns true and keeps
     * receiving the gesture for dragging.
     */
    class DispatchTouch implements OnTouchListener {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.v(LOG_TAG, "Fore touch : " + MotionEvent.actionToString(event.getAction()));
            doDispatch = true;
            return false;
        }
    }
}
