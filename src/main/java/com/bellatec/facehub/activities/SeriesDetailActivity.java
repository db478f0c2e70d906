/*
 * Shows one emoticon series: a header with theme image, title, section, counts, favor tags and
 * follow buttons above a grid of the series' emoticons, plus a preview, a collect drawer and a
 * long-press batch selection mode. onCreate wires every listener, shows a loading dialog and after
 * 300 ms calls setSeries, which either fills the views or shows the no-net overlay, and only on
 * success runs the one-time guide. While the grid scrolls, OnGridScroll shrinks the theme image
 * toward action-bar height, cross-fades the two title bars and grows a long-press warning strip;
 * foldHeader then snaps the header fully open or shut once scrolling stops. Scroll position
 * (lastScrollY), the warning flag, the touch lock disableTouch and the shared
 * Constants.isViewAnimating lock are read and written across these methods. EventBus is registered
 * at the end of onCreate and unregistered in onDestroy; it delivers tag, reorder and login
 * changes.
 */
package com.bellatec.facehub.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.api.FavorTag;
import com.bellatec.facehub.api.FollowSeriesApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.api.Series;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.events.DebugEvent;
import com.bellatec.facehub.events.FavorTagChangeEvent;
import com.bellatec.facehub.events.FollowEvent;
import com.bellatec.facehub.events.SeriesReorderEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.framework.BaseSwipeActivity;
import com.bellatec.facehub.interfaces.BatchModeChangeListener;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.FollowInterface;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.interfaces.SingleFavorInterface;
import com.bellatec.facehub.rcmmdPage.favorTagChoose.TagChooseWindow;
import com.bellatec.facehub.seriesDetail.SeriesDetailAdapter;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.TouchEffect;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.HeaderGridView;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.SpImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

public class SeriesDetailActivity extends BaseSwipeActivity {

    PtrClassicFrameLayout detailPtr;
    private Context context;
    /**
     * Must be set before OnGridScroll is built in onCreate, because its constructor reads it to
     * size grid rows.
     */
    private int screenWidth = 0;
    /**
     * Filled from the recommend cache by the uid passed in the intent; setSeries handles a null
     * result by showing the no-net overlay, and the event handlers check it too.
     */
    private Series series;
    private HeaderGridView gridView;
    private View gridHeader;
    private SeriesDetailAdapter seriesDetailAdapter;
    /**
     * Combined character budget for the first four favor tag labels; if the four texts together
     * are longer, the fourth is replaced by the "etc" marker.
     */
    private final int TAG_TEXT_LENGTH_MAX = 12;
    private final int DOWNLOAD_EACH = 40;
    private boolean isBatchMode = false;
    private CollectDrawer collectDrawer;
    /**
     * While true, dispatchTouchEvent swallows every touch so smooth scrolls started by the code
     * cannot be interrupted.
     */
    private boolean disableTouch = false;
    /**
     * Pending hide of the long-press warning, kept so showWarn and onScroll can cancel it before
     * it runs.
     */
    Runnable warnRunnable;
    /**
     * Latest scheduled fold scroll; each new fold removes the previous one from foldHeaderHandler
     * so only one is pending.
     */
    private Runnable foldHeaderRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);

        LogEx.fastLog("开始-Details.");

        ((SpImageView) findViewById(R.id.series_theme_image)).setDoResize(false);

        context = this;
        // Expects the launching intent to carry a "series_uid" string extra.
        Bundle b = this.getIntent().getExtras();
        series = FacehubApi.getApi().recommend.getSeriesById(b.getString("series_uid"));
        // Read here, ahead of the OnGridScroll construction below, which depends on it.
        screenWidth = ViewUtils.getScreenWidth(this);
        preview = (Preview) findViewById(R.id.preview);
        collectDrawer = (CollectDrawer) findViewById(R.id.collect_drawer);
        // Favoring from the preview opens the collect drawer and turns on the favor title bar.
        preview.setFavorInterface(new DetailSingleFavorInterFace());
        collectDrawer.setDrawerHideListener(new DetailDrawerHideListener());
        findViewById(R.id.action_bar).setOnTouchListener(new OnTouchDoNothing());
        // Both buttons share one listener, which picks follow or unfollow by the clicked view's
        // id.
        findViewById(R.id.follow_btn).setOnClickListener(new OnFollowBtnClick());
        findViewById(R.id.following_btn).setOnClickListener(new OnFollowBtnClick());

        setBackBtn();

        // Every tag-related view opens the same tag choose window for this series.
        findViewById(R.id.favor_tags).setOnClickListener(new OnTagEditClick());
        findViewById(R.id.tag_etc).setOnClickListener(new OnTagEditClick());
        findViewById(R.id.tag_disfavor).setOnClickListener(new OnTagEditClick());
        findViewById(R.id.tag_edit).setOnClickListener(new OnTagEditClick());


        //Grid
        gridView = (HeaderGridView) findViewById(R.id.detail_grid);
        // The header is inflated without a parent and added to the grid, so it scrolls with the
        // emoticons; batch mode hides it and moves the grid below the action bar instead.
        gridHeader = getLayoutInflater().inflate(R.layout.series_detail_header, null);
        gridView.addHeaderView(gridHeader);

        seriesDetailAdapter = new SeriesDetailAdapter(this);

        seriesDetailAdapter.setPreviewInterface(new DetailPreviewInterface());
        // The adapter owns batch state and reports changes here; leaving batch mode through the
        // adapter runs exitBatchMode(true).
        seriesDetailAdapter.setBatchModeChangeListener(new BatchModeChangeListener() {
            @Override
            public void onBatchModeChanged(boolean beBatchMode) {
                if (beBatchMode) {
                    enterBatchMode();
                    RecordOperation.recordEvent(context, "系列详情-长按收藏进入收藏模式");
                } else {
                    exitBatchMode(true);
                }
            }
        });

        gridView.setAdapter(seriesDetailAdapter);
        // PauseOnScrollListener pauses image loading during scroll and fling; the subclass also
        // drives the header collapse.
        gridView.setOnScrollListener(new OnGridScroll(ImageLoader.getInstance(), true, true));
        findViewById(R.id.title_favor_mode).setOnTouchListener(new OnTouchDoNothing());
        View cancelBatchBtn = findViewById(R.id.cancel_batch_btn);
        cancelBatchBtn.setOnTouchListener(new TouchEffect.OnTouchEffect1());
        // Outside batch mode this only closes the drawer; in batch mode exitBatchMode also hides
        // the drawer and restores the header.
        cancelBatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBatchMode())
                    collectDrawer.hideDrawer();
                else
                    exitBatchMode(true);
            }
        });


        findViewById(R.id.batch_collect_btn).setOnTouchListener(new OnTouchDoNothing());
        findViewById(R.id.collect_touchable).setOnTouchListener(new TouchEffect.OnTouchEffect1());
        findViewById(R.id.collect_touchable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing selected a centered toast asks for a choice; when the login check
                // passes, the drawer opens with the selection; otherwise only an analytics event
                // is recorded.
                if (seriesDetailAdapter.getSelectedEmoticons().size() == 0) {
                    ViewUtils.toast(context, getResources().getString(R.string.please_choose_emoticons), Gravity.CENTER);
                } else {
                    boolean isLogin = UtilMethods.isLoginConfirmed(context);
                    if (isLogin) {
                        collectDrawer.showDrawer(seriesDetailAdapter.getSelectedEmoticons(), Preview.PreviewScene.DETAIL);
                    } else {
                        RecordOperation.recordEvent(context, "登录-从系列详情-长按收藏登录");
                    }
                }
            }
        });

        // The dialog closes itself via closeInTime(2) rather than when setSeries finishes.
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "detail_loading");
        loadingDialog.closeInTime(2);

        // setSeries runs 300 ms later; the guide is shown only when it returns true, meaning the
        // series exists, the network is up and the detail already has a name.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (setSeries(series)) {
                    autoShowGuide();
                }
            }
        }, 300);

        // Registered last, so handlers find the views and adapter already set up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches this activity once it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Two-step guide overlay shown once; the preference flag is written as soon as the overlay is
     * set up, so leaving before tapping through does not bring it back.
     */
    private void autoShowGuide() {
        SharedPreferences preferences = getSharedPreferences("guide", Context.MODE_PRIVATE);
        boolean hasShownGuide = preferences.getBoolean("hasShownGuideShadeDetail", false);
        if (hasShownGuide) return;


        findViewById(R.id.guide_shade_detail0).setVisibility(View.VISIBLE);
        // Sets the shared lock for one second, so taps on the overlay, back presses and tag edits
        // in that time are ignored and the first tap cannot dismiss it at once.
        cancelAnimatingIn(1000);

        findViewById(R.id.guide_shade_detail1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step two closes on the first tap after the lock clears.
                if (Constants.isViewAnimating) return;
                v.setVisibility(View.GONE);
            }
        });

        // Step one: a tap hides it, shows step two and, when the series has more than nine
        // emoticons, overlays a full-size copy of emoticon index 5 on grid child 9; with fewer,
        // step two is hidden again and the guide ends.
        findViewById(R.id.guide_shade_detail0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isViewAnimating) return;
                v.setVisibility(View.GONE);
                findViewById(R.id.guide_shade_detail1).setVisibility(View.VISIBLE);
                findViewById(R.id.shade_emoticon).setVisibility(View.GONE);
                if (series.getEmoticons().size() > 9){
                    final Emoticon emoticon = series.getEmoticons().get(5);
                    if (emoticon != null) {
                        cancelAnimatingIn(1000);
                        // Both callbacks size and place the overlay to match grid child 9; success
                        // shows the downloaded file, failure shows the load_fail drawable.
                        FacehubApi.getApi().getEmoticonApi().download(emoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                            @Override
                            public void onResponse(Object object) {
                                View shadeEmoticon = findViewById(R.id.shade_emoticon);
                                // getChildAt indexes visible children, so the placement relies on
                                // the grid sitting at the top, as setSeries leaves it.
                                View gridChild = gridView.getChildAt(9);
                                shadeEmoticon.setVisibility(View.VISIBLE);
                                ViewUtils.changeViewWidth(shadeEmoticon, gridChild.getWidth());
                                ViewUtils.changeViewPosition(shadeEmoticon, gridChild.getLeft(), gridChild.getTop());
                                SpImageView spImageView = (SpImageView) shadeEmoticon.findViewById(R.id.image);
                                spImageView.displayFile(series.getEmoticons().get(5).getFilePath(Emoticon.Size.FULL));
                            }

                            @Override
                            public void onError(Exception e) {
                                View shadeEmoticon = findViewById(R.id.shade_emoticon);
                                View gridChild = gridView.getChildAt(9);
                                shadeEmoticon.setVisibility(View.VISIBLE);
                                ViewUtils.changeViewWidth(shadeEmoticon, gridChild.getWidth());
                                ViewUtils.changeViewPosition(shadeEmoticon, gridChild.getLeft(), gridChild.getTop());
                                SpImageView spImageView = (SpImageView) shadeEmoticon.findViewById(R.id.image);
                                spImageView.setImageResource(R.drawable.load_fail);
                            }
                        });
                    }
                }else {
                    findViewById(R.id.guide_shade_detail1).setVisibility(View.GONE);
                }
            }
        });



        // Stored right after setup, before any tap on the guide.
        SharedPreferences.Editor putter = preferences.edit();
        putter.putBoolean("hasShownGuideShadeDetail", true);
        putter.apply();

    }

    /**
     * Sets the shared animation lock and posts its own reset after time ms; with overlapping calls
     * the first reset to fire clears the flag.
     */
    private void cancelAnimatingIn(long time){
        Constants.isViewAnimating = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Constants.isViewAnimating = false;
            }
        }, time);
    }

    /**
     * Fills the header, tags and grid from the series and returns true; returns false when it
     * cannot, after showing the no-net overlay or starting a detail refetch. The labeled block
     * ends either in an early return false or in break until, which falls through to return true.
     */
    private boolean setSeries(final Series series) {
        Logger.v("debug", "网络状态: " + FacehubApi.NetworkType_2);
        until:
        {
            // A missing series gets the overlay with touches absorbed and no retry listener.
            if (series == null) {
                View nonetView = findViewById(R.id.no_net);
                nonetView.setOnTouchListener(new OnTouchDoNothing());
                nonetView.setVisibility(View.VISIBLE);
                return false;
            }
            // Network state is a static field on FacehubApi, read here at call time.
            if (FacehubApi.NetworkType_2 == FacehubApi.NetworkType.None) {
                View nonetView = findViewById(R.id.no_net);
                // While offline, tapping the overlay retries the whole setup; it is hidden once the
                // retry finds a connection.
                nonetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSeries(series);
                    }
                });
                nonetView.setVisibility(View.VISIBLE);
                return false;
            }


            // Reaching this point means the series exists and the network is up, so an overlay
            // left from an earlier offline attempt is hidden.
            findViewById(R.id.no_net).setVisibility(View.GONE);

            // Logged-out users see the follow button; logged-in users get the state from
            // series.isFavor() via autoShowFollowBtn.
            if (!FacehubApi.getApi().getUser().isLoginin()) {
                findViewById(R.id.follow_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.following_btn).setVisibility(View.GONE);
            } else {
                autoShowFollowBtn();
            }

            //themeImage
            setThemeImage(series);

            //title
            String title = series.name;
            ((TextView) findViewById(R.id.series_name_under)).setText(title);
            ((TextView) findViewById(R.id.series_name_above)).setText(title);
            ((TextView) findViewById(R.id.series_name_favor_mode)).setText(title);

            ((SpImageView) findViewById(R.id.section_icon)).setEmoticon(series.getBelongToSection().getCover(), Emoticon.Size.FULL, R.drawable.tag_mark_icon_default, true);
            ((TextView) findViewById(R.id.section_name)).setText(FacehubApi.getApi().recommend.getSectionById(series.belongToSectionId).name);

            //emoticons count
            String emoticonCount = series.getEmoticons().size() + getResources().getString(R.string.emoticons_count);
            ((TextView) findViewById(R.id.emoticons_count_text)).setText(emoticonCount);

            //favor times
            String favorTimesCount = "0" + getResources().getString(R.string.favor_count);
            final TextView favor_times_count = (TextView) findViewById(R.id.favor_times_count);
            favor_times_count.setText(favorTimesCount);
            series.getCollectCount(new Series.GetFavorCountResult() {
                @Override
                public void onResult(int count) {
                    String favorTimesCount = count + getResources().getString(R.string.favor_count);
                    favor_times_count.setText(favorTimesCount);
                }
            });
            //tags
            if (series.allTags.size() == 0) {
                findViewById(R.id.tag_edit).setVisibility(View.GONE);
                findViewById(R.id.tag_edit_hint).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tag_edit).setVisibility(View.VISIBLE);
            }


            ((TagChooseWindow) findViewById(R.id.tag_choose_window)).setSeries(series);
            refreshTags();

            //Grid
            seriesDetailAdapter.setEmoticons(series.getEmoticons());
            // Jumping to position 0 resets the grid so the header scroll math and the guide's
            // child-index placement start from the top.
            if (series.getEmoticons().size() > 0)
                gridView.setSelection(0);
            // A null name means the detail was not loaded; reGetDetail re-enters setSeries on
            // success to fill everything again, and this call returns false so the guide is not
            // started from here.
            if (series.name == null) {
                LogEx.fastLog("重新拉取series");
                series.reGetDetail(new ResultHandlerInterface() {
                    @Override
                    public void onResponse(Object object) {
                        setSeries(series);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                return false;
            } else {
                break until;
            }
        }
        return true;
    }

    /**
     * The default header drawable is shown first and is replaced only when the background emoticon
     * downloads; a missing background keeps the default.
     */
    private void setThemeImage(final Series series) {
        final SpImageView seriesThemeImage = (SpImageView) findViewById(R.id.series_theme_image);
        seriesThemeImage.setDoResize(false);
        seriesThemeImage.setImageResource(R.drawable.fake_header_default);
        final Emoticon backgroundEmoticon = series.getBackground();
        if (backgroundEmoticon == null) {
            seriesThemeImage.setImageResource(R.drawable.fake_header_default);
        } else {
            if (backgroundEmoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL)
                seriesThemeImage.setImageResource(R.drawable.fake_header_default);

            // A download is requested even when the emoticon's status is DOWNLOAD_FAIL, so each
            // visit retries it.
            FacehubApi.getApi().getEmoticonApi().download(backgroundEmoticon, Emoticon.Size.FULL, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object object) {
                    seriesThemeImage.displayFile(backgroundEmoticon.getAutoPath());
                }

                @Override
                public void onError(Exception e) {
                    seriesThemeImage.setImageResource(R.drawable.fake_header_default);
                }
            });
        }

    }

    /**
     * Hides every tag view, then shows up to four favor tags, the disfavor count, the hint and the
     * "etc" marker as the lists call for.
     */
    private void refreshTags() {
        TextView tag1 = (TextView) findViewById(R.id.tag1);
        TextView tag2 = (TextView) findViewById(R.id.tag2);
        TextView tag3 = (TextView) findViewById(R.id.tag3);
        TextView tag4 = (TextView) findViewById(R.id.tag4);
        View tagEtc = findViewById(R.id.tag_etc);
        View tagDisfavor = findViewById(R.id.tag_disfavor);
        View tagHint = findViewById(R.id.tag_edit_hint);
        tag1.setVisibility(View.GONE);
        tag2.setVisibility(View.GONE);
        tag3.setVisibility(View.GONE);
        tag4.setVisibility(View.GONE);
        tagEtc.setVisibility(View.GONE);
        tagDisfavor.setVisibility(View.GONE);
        tagHint.setVisibility(View.GONE);


        int tagCount = series.getFavorTags().size();
        // The hint appears only when the series has tags but the user has neither favored nor
        // disfavored any.
        if (series.allTags.size() > 0 && series.getFavorTags().size() == 0 && series.getDisFavorTags().size() == 0)
            tagHint.setVisibility(View.VISIBLE);
        if (series.getDisFavorTags().size() > 0) {
            ((TextView) findViewById(R.id.tag_disfavor_count)).setText("" + series.getDisFavorTags().size());
            tagDisfavor.setVisibility(View.VISIBLE);
        }
        if (tagCount > 0) {
            tag1.setText(series.getFavorTags().get(0).tagContent);
            tag1.setVisibility(View.VISIBLE);
        }
        if (tagCount > 1) {
            tag2.setText(series.getFavorTags().get(1).tagContent);
            tag2.setVisibility(View.VISIBLE);
        }
        if (tagCount > 2) {
            tag3.setText(series.getFavorTags().get(2).tagContent);
            tag3.setVisibility(View.VISIBLE);
        }
        // The first three lengths come from the labels just set. Example: lengths 2, 3, 2, 4 sum
        // to 11, within 12, so tag4 shows; 4, 4, 3, 2 sum to 13, so "etc" shows instead and the
        // method returns.
        if (tagCount > 3) {
            int len1 = tag1.getText().length();
            int len2 = tag2.getText().length();
            int len3 = tag3.getText().length();
            int len4 = series.getFavorTags().get(3).tagContent.length();

            if (len1 + len2 + len3 + len4 > TAG_TEXT_LENGTH_MAX) {
                tagEtc.setVisibility(View.VISIBLE);
                return;
            }
            tag4.setText(series.getFavorTags().get(3).tagContent);
            tag4.setVisibility(View.VISIBLE);
        }
        // With five or more favor tags "etc" is shown even when the fourth fits.
        if (tagCount > 4) {
            tagEtc.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(DebugEvent event) {
    }

    /**
     * Matched by uid, so an event carrying a different Series object for the same series still
     * refreshes the tags; the null check covers a failed lookup in onCreate.
     */
    public void onEvent(FavorTagChangeEvent event) {
        if (series==null) return;
        if (event.series.uid.equals(series.uid))
            refreshTags();
    }

    /**
     * Matched by object identity; reloads the adapter in the series' new emoticon order behind a
     * short loading dialog.
     */
    public void onEventMainThread(SeriesReorderEvent event) {
        if (event.getSeries() == series) {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(getSupportFragmentManager(), "detail_reorder");
            loadingDialog.closeInTime(2);
            seriesDetailAdapter.setEmoticons(series.getEmoticons());
        }
    }

    /**
     * After login the button is set from current state, and get_user_follow refreshes it again
     * through OnFollowChange.onGetUserFollow.
     */
    public void onEvent(LoginEvent loginEvent) {
        autoShowFollowBtn();
        FollowSeriesApi.get_user_follow(new OnFollowChange());
    }


	/*
     * 事件
	 */


    class OnGridScroll extends PauseOnScrollListener {
        /**
         * All heights are in pixels. rowHeight splits the padded screen width into four columns,
         * e.g. (1080 - 2 * 16) / 4 = 262.
         */
        private int rowHeight, headerHeight, minHeight, warnHeight, gapHeight, minHeightPlus;

        public OnGridScroll(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
            Resources res = getResources();
            rowHeight = (int) ((screenWidth - res.getDimensionPixelSize(R.dimen.detail_grid_padding) * 2) / 4f);
            headerHeight = res.getDimensionPixelSize(R.dimen.detail_grid_header_height);
            warnHeight = res.getDimensionPixelSize(R.dimen.warn_trace_height);
            minHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            // Header height at which the warning strip under the action bar begins to matter.
            minHeightPlus = minHeight + warnHeight;
            gapHeight = res.getDimensionPixelSize(R.dimen.detail_grid_top_gap_height);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Once scrolling stops outside batch mode, the header snaps open or shut.
            if (scrollState == SCROLL_STATE_IDLE && !isBatchMode()) {
                foldHeader();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // Grid scroll offset in pixels, worked out by the grid from the header-plus-gap height
            // and the row height.
            final int scrollY = gridView.getGridScrollY(true, headerHeight + gapHeight, rowHeight);
            final ImageView imageView = (ImageView) findViewById(R.id.series_theme_image);
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Target header height, e.g. a 600 px header at scrollY 200 becomes 400 px; it is
            // clamped to minHeight below.
            int h = headerHeight - scrollY;
            // When the header is already at action-bar height and the grid keeps moving down,
            // nothing is resized; moving back up (lastScrollY >= scrollY) resumes the resizing.
            if (imageView.getHeight() > minHeight || lastScrollY >= scrollY) {
                // The warning shows once per downward pass, when the header shrinks to within
                // warnHeight of collapsed; the next check re-arms it when the header grows back
                // while scrolling up.
                if (!hasShownWarn && lastScrollY < scrollY && !isBatchMode() && imageView.getHeight() <= minHeightPlus) {
                    showWarn(view);
                    hasShownWarn = true;
                }
                if (lastScrollY > scrollY && !isBatchMode() && imageView.getHeight() > minHeightPlus) {
                    hasShownWarn = false;
                }

                // While the header is taller than minHeightPlus the warning and divider stay
                // hidden and any pending warning hide is cancelled.
                if (imageView.getHeight() > minHeightPlus) {
                    findViewById(R.id.title_divider_line).setVisibility(View.GONE);
                    findViewById(R.id.long_press_warn_above).setVisibility(View.GONE);
                    findViewById(R.id.long_press_warn_above).clearAnimation();
                    warnHandler.removeCallbacks(warnRunnable);
                }
                lastScrollY = scrollY;

                if (h < minHeight) {
                    h = minHeight;
                }

                final int finalH = h;

                // The new height is applied on a later main-loop pass rather than inside the
                // scroll callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        params.height = finalH;
                        imageView.setLayoutParams(params);
                    }
                });
                // Fraction of the collapsible range still open, e.g. header 600, min 150, h 375
                // gives 225 / 450 = 0.5; the lower title and tags fade out as the upper title
                // fades in.
                final float alpha = (h - minHeight) / (float) (headerHeight - minHeight);

                findViewById(R.id.title_under).setAlpha(alpha);
                findViewById(R.id.tag_area).setAlpha(alpha);
                findViewById(R.id.title_above).setAlpha(1f - alpha);


                final View longPressWarn = findViewById(R.id.long_press_warn);
                final ViewGroup.LayoutParams params1 = longPressWarn.getLayoutParams();
                // Strip width tracks scroll progress, e.g. width 1080, header 600, warn 50, min
                // 150 gives a 400 px range, so scrollY 200 yields 540 px; the result is clamped to
                // 0..screenWidth.
                int w = (int) (screenWidth * (scrollY / (float) (headerHeight - warnHeight - minHeight)));
                if (w < 0) w = 0;
                else if (w > screenWidth) w = screenWidth;
                final int finalWarnWidth = w;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        params1.width = finalWarnWidth;
                        // The two trace backgrounds cross-fade by the same ratio as the strip's
                        // width.
                        float alpha = finalWarnWidth / (float) screenWidth;
                        findViewById(R.id.warn_trace_back_above).setAlpha(alpha);
                        findViewById(R.id.warn_trace_back_below).setAlpha(1f - alpha);
                        longPressWarn.setAlpha(alpha);
                        longPressWarn.setLayoutParams(params1);
                    }
                });
            } else {
                // While collapsed and still moving down, only the position is recorded so a later
                // upward scroll is detected.
                lastScrollY = scrollY;
            }
        }
    }

    /*
     * 关注状态改变时的回调
     */
    class OnFollowChange implements FollowInterface {
        /**
         * Refreshes the buttons and broadcasts a DETAIL-scene FollowEvent carrying this activity's
         * series, not the callback argument.
         */
        @Override
        public void onFollow(Series s) {
            autoShowFollowBtn();
            FollowEvent followEvent = new FollowEvent(FollowEvent.FOLLOW_SCENE.DETAIL);
            followEvent.type = FollowSeriesApi.Type.follow;
            followEvent.series = series;
            EventBus.getDefault().post(followEvent);
        }

        @Override
        public void onUnFollow(Series s) {
            autoShowFollowBtn();
            FollowEvent followEvent = new FollowEvent(FollowEvent.FOLLOW_SCENE.DETAIL);
            followEvent.type = FollowSeriesApi.Type.unFollow;
            followEvent.series = series;
            EventBus.getDefault().post(followEvent);
        }

        @Override
        public void onGetUpdate() {
            autoShowFollowBtn();
        }

        @Override
        public void onGetUserFollow() {
            autoShowFollowBtn();
        }
    }


    /**
     * Requires a confirmed login; otherwise only an analytics event is recorded and no follow call
     * is made.
     */
    class OnFollowBtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean isLogin = UtilMethods.isLoginConfirmed(v.getContext());
            if (isLogin) {
                // The clicked view decides the action: follow_btn follows, following_btn
                // unfollows, both reporting back to OnFollowChange.
                switch (v.getId()) {
                    //关注
                    case R.id.follow_btn:
                        LogEx.fastLog(getClass().getName() + "添加关注");
                        RecordOperation.recordEvent(v.getContext(), "系列-关注系列-系列详情");
                        FollowSeriesApi.follow(series, new OnFollowChange());
                        break;
                    //取消关注
                    case R.id.following_btn:
                        LogEx.fastLog(getClass().getName() + "取消关注");
                        RecordOperation.recordEvent(v.getContext(), "系列-取消关注系列-系列详情");
                        FollowSeriesApi.unFollow(series, new OnFollowChange());
                        break;
                }
            } else {
                RecordOperation.recordEvent(v.getContext(), "登录-从系列详情-关注登录");
            }
        }
    }

    /*
     * 自动显示关注按钮
     */
    private void autoShowFollowBtn() {
        // Exactly one of the two buttons is visible; a null series counts as not followed.
        if (series != null && series.isFavor()) {
            findViewById(R.id.follow_btn).setVisibility(View.GONE);
            findViewById(R.id.following_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.follow_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.following_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Both back buttons, the one in the expanded header and the one in the collapsed bar, finish
     * the activity.
     */
    private void setBackBtn() {
        View backBtnUnder = findViewById(R.id.back_btn_under);
        View backBtnAbove = findViewById(R.id.back_btn_above);
        backBtnUnder.setOnTouchListener(new TouchEffect.OnTouchEffect1());
        backBtnAbove.setOnTouchListener(new TouchEffect.OnTouchEffect1());
        View.OnClickListener backBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backBtnUnder.setOnClickListener(backBtnListener);
        backBtnAbove.setOnClickListener(backBtnListener);
    }


    class OnTagEditClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ignored while the shared animation lock is set, e.g. during the guide's first
            // second.
            if (!Constants.isViewAnimating) {
                RecordOperation.recordEvent(context, "系列详情-点击添加tag");
                TagChooseWindow tagChooseWindow = (TagChooseWindow) findViewById(R.id.tag_choose_window);
                tagChooseWindow.show(series);
            }

        }
    }


    //////////////////////////////////preview/////////////////////////////////////////////////
    private Preview preview;

    /**
     * A preview request is ignored while the preview is already visible; the header is folded
     * before the preview shows.
     */
    class DetailPreviewInterface implements PreviewInterface {

        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {
            if (preview.getVisibility() != View.VISIBLE) {
                foldHeaderAnyway();
                showPreview(emoticon, emoticons, previewScene);
            }
        }

        @Override
        public void onHidePreview() {
            hidePreview();
        }
    }

    class DetailSingleFavorInterFace implements SingleFavorInterface {

        @Override
        public void onFavor(Emoticon Emoticon, Preview.PreviewScene favorScene) {
            // The drawer gets the emoticon currently shown in the preview, and swipe-back stays
            // disabled until DetailDrawerHideListener re-enables it.
            collectDrawer.showDrawer(preview.getCurrentEmoticon(), favorScene);
            showFavorTitle();
            setSwipeBackEnable(false);
        }
    }

    class DetailDrawerHideListener implements DrawerHideListener {

        @Override
        public void onDrawerHide() {
            // Undoes what onFavor and enterBatchMode set; exitBatchMode(false) runs only if the
            // adapter is still in batch mode.
            setSwipeBackEnable(true);
            preview.rescuePreview();
            hideFavorTitle();
            if (isBatchMode())
                exitBatchMode(false);
        }
    }

    /**
     * Folds the header first, then hides the grid header and the real header, and gives the grid
     * margins that keep it below the action bar and above the batch collect button.
     */
    private void enterBatchMode() {
        foldHeaderAnyway();//先折叠
        setSwipeBackEnable(false);
        gridHeader.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.grid_margin_bottom);
        gridView.setLayoutParams(layoutParams);
        findViewById(R.id.real_header).setVisibility(View.GONE);
        findViewById(R.id.batch_collect_btn).setVisibility(View.VISIBLE);
        showFavorTitle();
    }

    /**
     * Last grid scroll offset, written by OnGridScroll and read by exitBatchMode to scroll the
     * header back into view.
     */
    private int lastScrollY = 0;

    private void exitBatchMode(boolean doCollect) {
        if (doCollect && seriesDetailAdapter.getSelectedEmoticons().size() != 0) {

        }
        seriesDetailAdapter.exitBatchMode();
        setSwipeBackEnable(true);
        collectDrawer.hideDrawer();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        gridView.setLayoutParams(layoutParams);
        gridHeader.setVisibility(View.VISIBLE);
        // The grid scrolls back up by lastScrollY capped at the header height, e.g. lastScrollY
        // 900 with a 600 px header scrolls by -600 over 200 ms.
        int magicOffset = lastScrollY;
        if (lastScrollY > getResources().getDimensionPixelSize(R.dimen.detail_grid_header_height))
            magicOffset = getResources().getDimensionPixelSize(R.dimen.detail_grid_header_height);
        gridView.smoothScrollBy(-magicOffset, 200);
        setUntouchableWithin(200);
        findViewById(R.id.real_header).setVisibility(View.VISIBLE);
        findViewById(R.id.batch_collect_btn).setVisibility(View.GONE);
        hideFavorTitle();
    }

    private void showFavorTitle() {
        findViewById(R.id.title_favor_mode).setVisibility(View.VISIBLE);
        findViewById(R.id.title_divider_line).setVisibility(View.VISIBLE);
    }

    private void hideFavorTitle() {
        findViewById(R.id.title_favor_mode).setVisibility(View.GONE);
        findViewById(R.id.title_divider_line).setVisibility(View.GONE);
    }


    /**
     * Batch state lives in the adapter.
     */
    private boolean isBatchMode() {
        return seriesDetailAdapter.isBatchMode();
    }


    /**
     * Created during construction on the main thread, so posted folds run on the UI thread.
     */
    private Handler foldHeaderHandler = new Handler();

    /**
     * Snaps a partly collapsed header: at 70 % or more of full height it scrolls back open, below
     * that it scrolls shut. Example with max 600 and min 150: threshold 420; height 500 gives -100
     * (open), height 300 gives 150 (shut). Heights at either limit do nothing.
     */
    private void foldHeader() {
        ImageView imageView = (ImageView) findViewById(R.id.series_theme_image);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.detail_grid_header_height);
        int thresholdHeight = (int) (maxHeight * 0.7);
        if (imageView.getHeight() < maxHeight && imageView.getHeight() > minHeight) {
            int distance = 0;
            if (imageView.getHeight() >= thresholdHeight)
                distance = imageView.getHeight() - maxHeight;
            if (imageView.getHeight() < thresholdHeight)
                distance = imageView.getHeight() - minHeight;
            final int finalDistance = distance;
            foldHeaderHandler.removeCallbacks(foldHeaderRunnable);
            foldHeaderRunnable = new Runnable() {
                @Override
                public void run() {
                    int duration = 500;
                    gridView.smoothScrollBy(finalDistance, duration);
                    // Touches are blocked while the smooth scroll runs.
                    setUntouchableWithin(duration);
                }
            };
            foldHeaderHandler.post(foldHeaderRunnable);
        }
    }

    /**
     * Scrolls by the difference between the current and full header height, e.g. 450 - 600 = -150;
     * a header already at action-bar height gets distance 0.
     */
    private void foldHeaderAnyway() {
        ImageView imageView = (ImageView) findViewById(R.id.series_theme_image);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int distance = imageView.getHeight() - getResources().getDimensionPixelSize(R.dimen.detail_grid_header_height);
        if (imageView.getHeight() == minHeight)
            distance = 0;

        LogEx.fastLog("distance : " + distance);
        final int finalDistance = distance;
        foldHeaderHandler.removeCallbacks(foldHeaderRunnable);
        foldHeaderRunnable = new Runnable() {
            @Override
            public void run() {
                int duration = 500;
                gridView.smoothScrollBy(finalDistance, duration);
                setUntouchableWithin(duration);
            }
        };
        foldHeaderHandler.post(foldHeaderRunnable);
    }


    private boolean hasShownWarn = false;
    Handler warnHandler = new Handler();

    /**
     * Shows the upper warning and schedules its hide after 1000 ms, replacing any hide still
     * pending.
     */
    public void showWarn(View view) {
        findViewById(R.id.long_press_warn_above).setVisibility(View.VISIBLE);
        findViewById(R.id.title_divider_line).setVisibility(View.GONE);
        warnHandler.removeCallbacks(warnRunnable);
        warnRunnable = new Runnable() {
            @Override
            public void run() {
                hideWarn();
            }
        };
        warnHandler.postDelayed(warnRunnable, 1000);
    }

    /**
     * Slides the warning out over 250 ms; afterwards the divider is shown only if the header is no
     * taller than action bar plus warning strip.
     */
    private void hideWarn() {
        final View warn = findViewById(R.id.long_press_warn_above);
        int time = 250;
        SlideAnimation.startSlideAnimation(warn, time, 1, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (findViewById(R.id.series_theme_image).getHeight() > getResources().getDimensionPixelSize(R.dimen.action_bar_height) + getResources().getDimensionPixelSize(R.dimen.warn_trace_height)) {
                    findViewById(R.id.title_divider_line).setVisibility(View.GONE);
                    warn.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.title_divider_line).setVisibility(View.VISIBLE);
                    warn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, false, false);
    }

    @Override
    public void onBackPressed() {

        // Back is ignored during the animation lock and while guide step one is on screen.
        if(Constants.isViewAnimating) return;
        if (findViewById(R.id.guide_shade_detail0).getVisibility() == View.VISIBLE) return;

        TagChooseWindow tagChooseWindow = (TagChooseWindow) findViewById(R.id.tag_choose_window);
        // The tag window, the drawer and the preview each get first claim on back, in that order;
        // then batch mode is exited, and only outside batch mode does the activity close.
        if (!tagChooseWindow.onBackPressedHandled())
            if (!collectDrawer.onBackPressHandled())
                if (!preview.onBackPressHandled()) {
                    if (isBatchMode())
                        exitBatchMode(true);
                    else super.onBackPressed();
                }
    }

    private void setUntouchableWithin(int time) {
        if (time >100){
            time -= 100;
        }
        // The flag is cleared by a Runnable posted to the main queue, so touches are swallowed
        // until that Runnable runs.
        disableTouch = true;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                disableTouch = false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While locked, every touch reports handled without reaching any view.
        return disableTouch ? true : super.dispatchTouchEvent(ev);
    }

    /**
     * If the header is not collapsed, the preview shows without animation and the grid then
     * scrolls by the remaining height over 500 ms, e.g. 600 - 150 = 450 px; an already collapsed
     * header gets the animated show.
     */
    private void showPreview(final Emoticon e, final ArrayList<Emoticon> emoticons, final Preview.PreviewScene previewScene) {
        ImageView imageView = (ImageView) findViewById(R.id.series_theme_image);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int distance = imageView.getHeight() - minHeight;
        if (imageView.getHeight() == minHeight)
            distance = 0;
        LogEx.fastLog("distance : " + distance);
        if (distance != 0) {
            final int finalDistance = distance;
            preview.post(new Runnable() {
                @Override
                public void run() {
                    preview.showDirectly(e, emoticons, previewScene);
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            gridView.smoothScrollBy(finalDistance, 500);
                            setUntouchableWithin(500);
                        }
                    });
                }
            });
        } else {
            preview.show(e, emoticons, previewScene);
            LogEx.fastLog("Detail显示预览——emoticons.size : " + emoticons.size());
        }
    }

    private void hidePreview() {
        preview.hide();
    }
}
