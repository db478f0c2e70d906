/*
 * Implements the "Mine" screen as a custom FrameLayout with two scenes: a grid of recently used
 * emoticons, and the user's favorite lists with a grid of the selected list's emoticons. After
 * construction, the host must call initView before the setters and scene methods, because they
 * read views and adapters that initView fills in. Network results arrive as EventBus events while
 * the view is attached, and the handlers refresh the list and grid adapters. Dragging a grid tile
 * can reorder it, move it to another list or delete it. A queue-driven download chain syncs
 * emoticons that have no full-size local file, and the needDownload, total, success and fail
 * fields are shared between the count step and that chain.
 */
package com.bellatec.facehub.mineField;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.events.ActivityResult;
import com.bellatec.facehub.events.ChangeCurrentListEvent;
import com.bellatec.facehub.events.CoverDownLoadEvent;
import com.bellatec.facehub.events.EmoticonSaveEvent;
import com.bellatec.facehub.events.RecentUpdateEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.ShowMineGuideEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.BatchFavorInterface;
import com.bellatec.facehub.interfaces.OnListSelectInterface;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.manager.ThreadPoolManager;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.ui.activitiy.SelectEmoticonActivity;
import com.bellatec.facehub.ui.dialog.AddEmoticonDialog;
import com.bellatec.facehub.ui.dialog.LoadingDialog;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.ui.view.RefreshProgressBar;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimerTask;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class MineFragment extends FrameLayout implements View.OnClickListener {
    /**
     * Records which scene is showing. It is set to RECENT by showRecent and to PERSONAL by
     * showPersonalLists, and the delayed fade of the empty card and the one-time guide check it.
     */
    private MineScene currentMineScene;
    //UI
    private DynamicGridView mineGrid;
    /**
     * The column of favorite lists. The drop handling on the grid tests drag coordinates against
     * this view and its visible children.
     */
    private ListView personalLists;
    private CollectDrawer mCollectDrawer;
    private RadioGroup mRadioGroup;
    private TagMarkStatic recent, favor;
    private RefreshProgressBar refreshProgressBar;
    private TextView refreshWarnText, mTvTitleName, mTvSelect;
    private View refreshWarn;
    private View recentArea;
    private View mainView, progressBarArea;
    private SwipeRefreshLayout mSwipeRefresh;

    private BaseActivity activity;
    /**
     * Posts the delayed fade of the empty-list card. Its pending noSthRunnable is removed whenever
     * an empty card is shown, so a fade scheduled earlier cannot fire later.
     */
    private Handler noSthHandler = new Handler();
    private Runnable noSthRunnable;

    private Context context;
    private View touchDoNothing;  //顶部的触摸区域
    private View mAbView;

    /**
     * Mirrors the grid's edit mode, as reported by OnGridEditModeChange. The scroll listener reads
     * it so that pull-to-refresh stays off while tiles are being dragged.
     */
    private boolean gridEditMode;

    private final String TAG = "debug";

    /**
     * Every constructor only inflates the layout. The host must then call initView to look up
     * child views and build the adapters.
     */
    public MineFragment(Context context) {
        super(context);
        constructView(context);
    }

    public MineFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public MineFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MineFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    /**
     * Stores the host activity. Nothing else in this class reads it.
     */
    public void setMain2Activity(BaseActivity activity) {
        this.activity = activity;
    }

    //导航栏
    public void setActionbar(View abView) {
        // favor is read here, so this must run after initView. The title and the edit button are
        // set to match the current tab: the edit button is visible only on the favorites tab.
        if (abView != null) {
            mAbView = abView;
            mTvSelect = (TextView) mAbView.findViewById(R.id.collect_edit);
            mTvTitleName = (TextView) abView.findViewById(R.id.collect_title_name);
            if (favor.isSelected()) {
                mTvTitleName.setText("我的收藏");
                mTvSelect.setVisibility(View.VISIBLE);
            } else {
                mTvTitleName.setText("最近使用");
                mTvSelect.setVisibility(View.GONE);
            }
            mTvSelect.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the selection screen only while a list is selected. A current position of -1 means
        // no list is chosen, and then the tap is ignored.
        if (v == mTvSelect && mineListAdapter.getCurrentPos() != -1) {
            Intent intent = new Intent(v.getContext(),SelectEmoticonActivity.class);
            // The intent is started from a view's context, which need not be an Activity, so the
            // new-task flag is set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("currentPos",mineListAdapter.getCurrentPos());
            v.getContext().startActivity(intent);
        }
    }

    //drawer
    public void setCollectDrawer(CollectDrawer collectDrawer) {
        this.mCollectDrawer = collectDrawer;
    }

    //radio group
    public void setRadioGroup(RadioGroup radioGroup) {
        this.mRadioGroup = radioGroup;
    }

    //构造自定义view
    public void constructView(Context context) {
        // The layout is inflated with no parent and then added as this layout's single child.
        // Child views can therefore be found with findViewById as soon as this returns.
        this.context = context;
        //加载XML
        mainView = LayoutInflater.from(context).inflate(R.layout.fragment_mine, null);
        // A touch listener from the utils package is attached to the root, as it is to the cards
        // and the recent area below.
        mainView.setOnTouchListener(new OnTouchDoNothing());
        addView(mainView);
    }

    //初始化各个view
    public void initView() {
        // Looks up all child views and builds the recent grid, the favorite grid and the list
        // adapter, in that order. It then starts on the Recent scene. It must run once before any
        // event handler or public scene method is used.
        LogEx.fastLog("Mine Starts.");
        touchDoNothing = findViewById(R.id.top_touch_area);
        refreshWarn = findViewById(R.id.refresh_warn_btn);
        progressBarArea = findViewById(R.id.refresh_process);
        refreshWarnText = (TextView) findViewById(R.id.refresh_warn_content);
        refreshProgressBar = (RefreshProgressBar) findViewById(R.id.refresh_progress_bar);
        personalLists = (ListView) findViewById(R.id.personal_lists);
        mineGrid = (DynamicGridView) findViewById(R.id.dynamic_grid);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mine_swipe_refresh);
        // The pull-to-refresh handler asks the API for all data and stops the spinner at once. The
        // result comes back later as a getAll ResultEvent, handled in onEventMainThread.
        mSwipeRefresh.setColorSchemeResources(R.color.red_round_text_bg);
        //获得网络最新数据
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FacehubApi.getApi().getAll();
                mSwipeRefresh.setRefreshing(false);
            }
        });

        // These two tag marks act as tab buttons. Their selected state records which scene is
        // active.
        recent = (TagMarkStatic) findViewById(R.id.tag_mark_recent);
        favor = (TagMarkStatic) findViewById(R.id.tag_mark_favor);

        recentArea = findViewById(R.id.recent_area);
        recentArea.setOnTouchListener(new OnTouchDoNothing());

        findViewById(R.id.no_recent_card).setOnTouchListener(new OnTouchDoNothing());
        findViewById(R.id.no_emoticon_card).setOnTouchListener(new OnTouchDoNothing());
        findViewById(R.id.no_follow_card).setOnTouchListener(new OnTouchDoNothing());
        findViewById(R.id.no_trend_card).setOnTouchListener(new OnTouchDoNothing());

        MarginLayoutParams params;
        // The empty-state images are pushed down to line up with the tabs. The emoticon image sits
        // one bar height plus half a red point down, and the follow and trend images sit two bar
        // heights plus a full red point down.
        params = (MarginLayoutParams) findViewById(R.id.no_emoticon_image).getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.series_bar_height)
                + getResources().getDimensionPixelSize(R.dimen.red_point_width_half);

        params = (MarginLayoutParams) findViewById(R.id.no_follow_image).getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.series_bar_height) * 2
                + getResources().getDimensionPixelSize(R.dimen.red_point_width_half) * 2;

        params = (MarginLayoutParams) findViewById(R.id.no_trend_card_image).getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.series_bar_height) * 2
                + getResources().getDimensionPixelSize(R.dimen.red_point_width_half) * 2;

        // The adapters are created here, before showRecent runs, because showRecent calls
        // recentGridAdapter.refreshRecent.
        initRecent();
        initGrid();
        initList();

        hidePersonalLists();
        showRecent();

        // Tapping the sync warning starts the same download as syncEmoction.
        refreshWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncEmoction();
            }
        });

    }

    /**
     * Runs only when UtilMethods.checkNet() returns false. It swaps the warning for the progress
     * bar at 0% and starts downloading from the needDownload queue. That queue was last filled by
     * getNeedDownloadCount, which autoShowRefreshWarn runs.
     */
    public void syncEmoction() {
        if (!UtilMethods.checkNet()) {
            refreshWarn.setVisibility(GONE);
            favor.hideRedPoint();
            progressBarArea.setVisibility(VISIBLE);
            refreshProgressBar.setPercentage(0);
            // If the queue is empty, downloadOne ends at once: it hides the progress area and
            // reports success.
            startDownload();
            RecordOperation.recordEvent(getContext(),"收藏-同步表情");
        }
    }

    //收到Activity的回调
    public void onEvent(ActivityResult activityResult) {
        // Activity results are forwarded to this view as an EventBus event and passed straight to
        // uploadEmoticon.
        uploadEmoticon(activityResult.requestCode, activityResult.resultCode, activityResult.data);
    }

    /**
     * This and onEventMainThread(ExitEvent) both receive the logout event. This one resets the
     * title and switches back to the Recent scene, and the other clears list data and the sync
     * warning.
     */
    public void onEvent(ExitEvent exitEvent){
        if(exitEvent.doLogout){
            mTvTitleName.setText("最近使用");
            hidePersonalLists();
            showRecent();
        }
    }

    //上传表情
    public void uploadEmoticon(int requestCode, int resultCode, Intent data) {
        // Only the image-pick result (RESULT_LOAD_IMAGE) with an OK result is handled. The file
        // path comes from the picked file Uri or the MediaStore DATA column, and the upload goes to
        // the current list.
        if (requestCode == Constants.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            // The picked image's Uri is turned into a file path, and that path is handed to the
            // upload API.
            Uri selectedImage = data.getData();
            String picturePath = UtilMethods.Uri2Path(context, selectedImage);
            //显示loading dialog
            LoadingDialog loadingDialog = new LoadingDialog();
            // The loading dialog can be cancelled by the back key but not by touching outside it.
            // The upload callbacks below only show toasts and do not close it.
            loadingDialog.show(context);
            loadingDialog.setIsCancelable(true);
            loadingDialog.setOutCancelable(false);

            // The upload target is the currently selected favorite list, so a list must be
            // selected when this runs.
            FacehubApi.getApi().getEmoticonApi().upload(picturePath,
                    mineListAdapter.getCurrentList().getUid(),
                    new ResultHandlerInterface() {
                        @Override
                        public void onResponse(Object response) {
                            ViewUtils.toast(context, "上传成功！");
                        }
                        @Override
                        public void onError(Exception e) {
                            ViewUtils.toast(context, "上传失败，请重试！");
                        }
                    });
        }

    }

    /**
     * Delivered on the posting thread. It reloads the recent adapter and shows the "no recent"
     * card only if the list is empty and the Recent area is the one on screen.
     */
    public void onEvent(RecentUpdateEvent event) {
        LogEx.fastLog(getClass().getName() + " 最近使用更新事件");
        View noRecent = findViewById(R.id.no_recent_card);
        // The empty card is hidden first, so the card ends up visible only when both conditions
        // below hold.
        recentGridAdapter.refreshRecent();
        noRecent.setVisibility(View.GONE);
        if (recentGridAdapter.getCount() == 0) {
            if (recentArea.getVisibility() == View.VISIBLE) {
                noRecent.setVisibility(View.VISIBLE);
                // Removes any pending fade of the empty-emoticon card.
                noSthHandler.removeCallbacks(noSthRunnable);
            }
        }
    }

    /**
     * Selects the given list in the column. The adapter position is the list's index in FacehubApi
     * plus one. For example, index 2 becomes adapter position 3, while the ListView's selection
     * uses the raw index 2.
     */
    public void onEventMainThread(ChangeCurrentListEvent event) {
        List list = event.list;
        LogEx.fastLog("切换到列表 : " + list);
        if (list != null) {
            // indexOf returns -1 when the list is not in FacehubApi's lists. The adapter position
            // then becomes 0 and the selection becomes -1.
            int pos = FacehubApi.getApi().getLists().indexOf(list);
            LogEx.fastLog("切换到位置 : " + pos);
            LogEx.fastLog("contain ? : " + FacehubApi.getApi().getLists().contains(list));
            LogEx.fastLog("size ? : " + FacehubApi.getApi().getLists().size());
            mineListAdapter.setCurrentPos(pos + 1);
            personalLists.setSelection(pos);
        }
    }

    /**
     * A saved emoticon may now have a file, so both grids are redrawn to show it.
     */
    public void onEventMainThread(EmoticonSaveEvent emoticonSaveEvent) {
        mineGridAdapter.notifyDataSetChanged();
        recentGridAdapter.notifyDataSetChanged();
    }

    /**
     * Routes network results by type. Failures show a toast only for getAll. Successes refresh
     * whichever adapter the change touches.
     */
    public void onEventMainThread(ResultEvent resultEvent) {
        if (resultEvent.status.type == Status.Type.fail) {   //若网络层返回fail
            if (resultEvent.type == ResultEvent.Type.getAll) {
                Logger.e("mine", "个人列表拉取失败");
                Toast.makeText(getContext(), "网络错误,请重试!", Toast.LENGTH_SHORT).show();
            } else if (resultEvent.type == ResultEvent.Type.delete) {

            }

        } else {
            // Each success case maps to a refresh: getAll reloads data and rechecks sync, delete
            // and change_lists_location refresh the list column, and the emoticon cases rebuild
            // the grid.
            switch (resultEvent.type) {
                case getAll:
                    LogEx.fastLog("收到 getAll at MineFragment");
                    Toast.makeText(getContext(), "同步成功!", Toast.LENGTH_SHORT).show();
                    autoShowRefreshWarn();
                    loadLists();
                    break;
                case delete:
                    LogEx.fastLog("mineListAdapter.getCurrentPos() : " + mineListAdapter.getCurrentPos()
                            + " resultEvent.listIndex : " + resultEvent.listIndex);
                    // If the deleted list is the one being shown, refresh(true) is used. Any other
                    // list uses refresh(false).
                    if (mineListAdapter.getCurrentPos() == resultEvent.listIndex) {
                        mineListAdapter.refresh(true);
                    } else {
                        mineListAdapter.refresh(false);
                    }
                    break;
                case create:
                    mineListAdapter.notifyDataSetChanged();
                    break;
                case rename:
                    mineListAdapter.notifyDataSetChanged();
                    break;
                // New packages may add emoticons with no local file, so the sync warning is
                // rechecked.
                case add_packages:
                    autoShowRefreshWarn();
                    break;
                case change_lists_location:
                    mineListAdapter.notifyDataSetChanged();
                    mineListAdapter.refresh(true);
                    break;
                case add_emotion:
                    // If no list is selected yet, the grid shows the list carried by the event
                    // instead of the current one.
                    if (mineListAdapter.getCurrentList() == null) {
                        mineGridAdapter.setEmoticons(resultEvent.list.getEmoticons());
                    } else {
                        mineGridAdapter.setEmoticons(mineListAdapter.getCurrentList().getEmoticons());
                    }

                    LogEx.fastLog(getClass().getName() + " 收到 add_emoticon 事件！");
                    break;
                case move:
                    // A move touches two lists. The grid is rebuilt only when the list on screen
                    // is the source or the destination, compared by uid.
                    if (mineListAdapter.getCurrentList() != null
                            && resultEvent.dest != null
                            && resultEvent.list != null) {

                        if (mineListAdapter.getCurrentList().getUid().equals(resultEvent.dest.getUid()) ||
                                mineListAdapter.getCurrentList().getUid().equals(resultEvent.list.getUid())) {
                            mineGridAdapter.setEmoticons(mineListAdapter.getCurrentList().getEmoticons());
                        }
                    }
                    break;
                case remove_emotion:
                    // This case requires a current list; it reads the current list's emoticons
                    // without a null check.
                    mineGridAdapter.setEmoticons(mineListAdapter.getCurrentList().getEmoticons());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After a full sync, the list column is reset if nothing is selected. Otherwise the selected
     * list's emoticons are pushed back into the grid.
     */
    private void loadLists() {
        if (mineListAdapter.getCurrentList() == null) {
            mineListAdapter.resetLists();
        } else {
            mineGridAdapter.setEmoticons(mineListAdapter.getCurrentList().getEmoticons());
        }
    }

    /**
     * On logout, list data is cleared and the sync warning and red point are hidden, so nothing
     * from the old account stays visible.
     */
    public void onEventMainThread(ExitEvent exitEvent) {
        if (exitEvent.doLogout) {
            mineListAdapter.clearLists();
            refreshWarn.setVisibility(GONE);
            favor.hideRedPoint();
        }
    }

    /**
     * A downloaded list cover only needs the list column to be redrawn.
     */
    public void onEventMainThread(CoverDownLoadEvent coverDownLoadEvent) {
        mineListAdapter.notifyDataSetChanged();
    }

    /**
     * Scenes the screen can be in. currentMineScene holds the active one.
     */
    public enum MineScene {
        RECENT, PERSONAL, FOLLOW
    }

    /**
     * A timer step that adds 0.2 to the progress bar each run. Starting from 0, it passes 100
     * after about 500 runs, then calls onRefreshFinish and cancels itself.
     */
    class Task extends TimerTask {
        @Override
        public void run() {
            float p = refreshProgressBar.getPercentage();
            p += 0.2;
            if (p > 100) {
                onRefreshFinish();
                cancel();
            } else {
                refreshProgressBar.setPercentage(p);
            }
        }
    }


    //隐藏/展示自动同步按钮
    private void autoShowRefreshWarn() {
        // Does nothing while a warning or a download is already showing. This keeps a running sync
        // from being interrupted by a new count.
        if (refreshWarn.getVisibility() == View.VISIBLE
                || progressBarArea.getVisibility() == View.VISIBLE) return;

        // The count walks every emoticon of every list, so it runs on the long-task pool. The view
        // changes are posted back with View.post, which runs them on the UI thread.
        ThreadPoolManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // This call also rebuilds the needDownload queue that the next startDownload will
                // work through.
                final int count = getNeedDownloadCount(); //需要下载的表情数量
                // Visibility is checked again because a download may have started while the count
                // was running.
                if (count > 0 && progressBarArea.getVisibility() != View.VISIBLE) {
                    refreshWarn.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshWarn.setVisibility(View.VISIBLE);
                            favor.showRedPoint();
                            refreshWarnText.setText("你有" + count + "个表情未同步，点击同步到本地");
                        }
                    });
                } else if (refreshWarn.getVisibility() != View.GONE) {
                    // With nothing left to sync, a warning that is still shown is hidden along
                    // with the red point.
                    refreshWarn.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshWarn.setVisibility(View.GONE);
                            favor.hideRedPoint();
                        }
                    });
                }
            }
        });

    }

    /**
     * Counters for the current download run. total is the queue size when the run starts. success
     * and fail count finished downloads, and all three are reset to 0 when the queue runs dry.
     */
    int total = 0;
    int success = 0;
    int fail = 0;
    /**
     * Emoticons still waiting to be downloaded. Only getNeedDownloadCount refills it, and
     * downloadOne drains it one item at a time.
     */
    private Queue<Emoticon> needDownload = new LinkedList<Emoticon>();

    /**
     * Scans every list for emoticons that have no full-size file and returns how many there are.
     */
    private int getNeedDownloadCount() {
        total = 0;
        // The HashSet merges entries that Emoticon's equals and hashCode treat as the same, so an
        // emoticon kept in two lists is queued once.
        HashSet<Emoticon> downloadSet = new HashSet<Emoticon>();
        for (int i = 0; i < FacehubApi.getApi().getLists().size(); i++) {
            List list = FacehubApi.getApi().getLists().get(i);
            for (int j = 0; j < list.getCount(); j++) {
                Emoticon emo = list.getEmotcionAt(j);
                if (!emo.hasFile(Emoticon.Size.FULL)) {
                    Logger.v("emo", " emo.FullPath 为空 —— emo.getAutoPath() : " + emo.getAutoPath());
                    downloadSet.add(emo);
                }
            }
        }
        // The queue is replaced outright, not appended to, so the count returned always matches
        // what startDownload will fetch.
        needDownload = new LinkedList<Emoticon>(downloadSet);
        return needDownload.size();
    }

    /**
     * Records the queue size as the progress denominator, then starts the chain of one-at-a-time
     * downloads.
     */
    public void startDownload() {
        total = needDownload.size();
        downloadOne();
    }

    /**
     * Takes the next emoticon and downloads it. Each callback calls this method again, so
     * downloads run strictly one after another until poll returns null.
     */
    private void downloadOne() {
        // When the user is logged out, the queue is emptied, so the poll below returns null and
        // the run ends through the normal finish path.
        if(!FacehubApi.getApi().getUser().isLoginin()){  //如果用户已登出,则停止下载
            needDownload.clear();
        }
        Emoticon emo = needDownload.poll();
        // Finish path. The progress area and warning are hidden. If any download failed, the
        // warning comes back with the fail count so the user can tap it to try again. The counters
        // are then reset.
        if (emo == null) { //队列为空
            Logger.d("hehe", "All download over");
            refreshWarn.setVisibility(GONE);
            favor.hideRedPoint();
            progressBarArea.setVisibility(GONE);
            if (fail != 0) {
                Logger.d("hehe", fail + " 个表情下载失败");
                progressBarArea.setVisibility(GONE);
                refreshWarn.setVisibility(VISIBLE);
                favor.showRedPoint();
                refreshWarnText.setText("有" + fail + "表情下载失败，点击重试");
                Toast.makeText(getContext(), "警告!有" + fail + "个表情未能成功同步到本地!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(),"成功同步表情到本地",Toast.LENGTH_SHORT).show();
            }
            total = 0;
            success = 0;
            fail = 0;
        } else {
            // Progress is the share of finished items. For example, with total 4, after 1 success
            // and 1 failure it is 2/4 × 100 = 50. No division by zero happens here, because an
            // empty queue takes the branch above.
            refreshProgressBar.setPercentage(((float) (success + fail) / (float) total) * 100);
            // Both callbacks redraw the favorite grid first, so the tile swaps its loading image
            // for the file or the failure image, and then they continue the chain.
            FacehubApi.getApi().getEmoticonApi().download(emo, Emoticon.Size.FULL, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                    mineGridAdapter.notifyDataSetChanged();
                    success++;
                    downloadOne();
                }

                @Override
                public void onError(Exception e) {
                    mineGridAdapter.notifyDataSetChanged();
                    fail++;
                    downloadOne();
                    Logger.d("hehe", "success =" + success + " fail =" + fail);
                }
            });
        }

    }

    /**
     * Shows a centered success toast 100 ms later, posted through the root view.
     */
    private void onRefreshFinish() {
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.toast(context, "同步成功！", false, Gravity.CENTER);
            }
        }, 100);
    }

    //最近使用
    private GridView recentGrid;
    /**
     * Adapter for the recent grid. Its last item is a "clear recent" tile, and the other positions
     * index the "recent" list directly.
     */
    RecentGridAdapter recentGridAdapter;

    /**
     * Sets up the recent grid with side padding and the click handling for previews and for
     * clearing.
     */
    private void initRecent() {
        recentGrid = (GridView) findViewById(R.id.recent_grid);
        int paddingDefault = getResources().getDimensionPixelSize(R.dimen.mine_grid_padding_sides);
        recentGrid.setPadding(paddingDefault, 0, paddingDefault, 0);
        recentGridAdapter = new RecentGridAdapter(context);
        recentGrid.setAdapter(recentGridAdapter);
        recentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the clear tile. Clearing posts RecentUpdateEvent so other
                // subscribers can update, and then refreshes this adapter directly.
                if (position == recentGridAdapter.getCount() - 1) {  //清除最近使用
                    RecordOperation.recordEvent(context, "收藏-清除最近使用");
                    FacehubApi.getApi().getListApi().clearRecent();
                    RecentUpdateEvent event = new RecentUpdateEvent();
                    EventBus.getDefault().post(event);
                    recentGridAdapter.refreshRecent();
                } else {
                    // Other positions map one-to-one to the "recent" list, with no offset. The
                    // whole list is passed so the preview can page through it.
                    previewInterface.onShowPreview(FacehubApi.getApi().getListContainer().get("recent").getEmotcionAt(position),
                            FacehubApi.getApi().getListContainer().get("recent").getEmoticons(), Preview.PreviewScene.RECENT);
                }
            }
        });

    }

    //个人收藏列表
    private MineListAdapter mineListAdapter;

    /**
     * Sizes the list column to 5/16 of the screen width. For example, 1080 px gives (int)(5 × 1080
     * / 16) = 337 px.
     */
    private void initList() {
        int listMinWidth = (int) (5f * (float) ViewUtils.getScreenWidth(context) / 16f);
        mineListAdapter = new MineListAdapter(context);
        ViewUtils.changeViewWidth(personalLists, listMinWidth);
        // The adapter calls OnListSelect when the user picks a list, and that swaps the grid's
        // contents.
        mineListAdapter.setOnListSelectInterface(new OnListSelect());
        personalLists.setAdapter(mineListAdapter);

        recent.setOnClickListener(new OnTagMarkClick());
        favor.setOnClickListener(new OnTagMarkClick());
        // The Recent tab starts selected, which matches the scene initView shows.
        recent.setSelected(true);
        favor.setSelected(false);
    }

    /**
     * Event handlers receive events only while this view is attached to a window. Registration and
     * unregistration follow attach and detach.
     */
    @Override
    protected void onAttachedToWindow() {  //onAttach
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {  //onDetach
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    //Grid
    private MineGridAdapter mineGridAdapter;
    /**
     * The source and target positions of the last drag move, in grid positions. -1 means no move.
     * OnGridDrop applies the move and resets both.
     */
    private int moveFromPos = -1, moveToPos = -1;

    /**
     * A public list for selected emoticons. Nothing in this class adds to it.
     */
    public ArrayList<Emoticon> selectedEmoticons = new ArrayList<>();

    /**
     * Shows or hides the empty-list card. When shown, a fade-out is scheduled 2 seconds later, and
     * it runs only if the Favorites scene is still active and the grid still holds nothing but the
     * add tile.
     */
    private void showNoEmoticonCard(boolean show) {
        if (show) {
            final View view = findViewById(R.id.no_emoticon_card);
            view.setVisibility(View.VISIBLE);
            // Cancels any fade scheduled by an earlier call before a new one is posted, so only
            // the latest runnable is pending.
            noSthHandler.removeCallbacks(noSthRunnable);
            noSthRunnable = new Runnable() {
                @Override
                public void run() {
                    // A grid count of 1 or less means only the add tile at position 0 is there, so
                    // the list is empty.
                    if (currentMineScene == MineScene.PERSONAL && mineGridAdapter.getCount() <= 1) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(250);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The shared isViewAnimating flag is raised during the fade. Tab
                                // clicks, list switches and grid taps check it and do nothing
                                // while it is set.
                                Constants.isViewAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Constants.isViewAnimating = false;
                                view.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        view.startAnimation(alphaAnimation);
                    }
                }
            };
            noSthHandler.postDelayed(noSthRunnable, 2000);
        } else {
            // Hiding does not cancel a pending fade. That runnable checks the scene and count
            // itself.
            findViewById(R.id.no_emoticon_card).setVisibility(View.GONE);
        }
    }

    /**
     * The grid's left padding is a quarter of the screen width plus the default side padding. For
     * example, 1080 px gives 270 + default, which leaves room for the list column.
     */
    private void initGrid() {
        int paddingDefault = getResources().getDimensionPixelSize(R.dimen.mine_grid_padding_sides);
        int padding = (int) ((float) ViewUtils.getScreenWidth(context) / 4f);
        padding += paddingDefault;
        mineGrid.setPadding(padding, 0, paddingDefault, 0);
        int columnCount = getResources().getInteger(R.integer.mine_grid_column_num);
        mineGridAdapter = new MineGridAdapter(context, columnCount);
        mineGrid.setAdapter(mineGridAdapter);
        // The grid's drag, long-press, tap, edit-mode, drop and touch handlers are the inner
        // classes below. Together they make up the reorder, move and delete flow.
        mineGrid.setOnDragListener(new OnGridDrag());
        mineGrid.setOnItemLongClickListener(new OnGridItemLongClick());
        mineGrid.setOnItemClickListener(new  OnGridItemClick());
        mineGrid.setOnEditModeChangeListener(new OnGridEditModeChange());
        mineGrid.setOnDropListener(new OnGridDrop());
        mineGrid.setOnTouchListener(new OnGridTouch());
        mineGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the child at index firstVisibleItem exists
                // and sits at top 0, and the grid is not in edit mode. When scrolled to the top,
                // firstVisibleItem is 0, which is the first child.
                View firstView = mineGrid.getChildAt(firstVisibleItem);
                if (firstView != null && firstView.getTop() == 0 && !gridEditMode) {
                    mSwipeRefresh.setEnabled(true);
                } else {
                    mSwipeRefresh.setEnabled(false);
                }
            }

        });
        // Turns off the library's wobble animation for tiles in edit mode.
        mineGrid.setWobbleInEditMode(false);  //在Grid的编辑模式下不摇摆
    }

    /**
     * Flipped on every tap of an emoticon tile in the favorite grid.
     */
    public boolean isPreviewHide = false;
    /**
     * A no-op preview handler used until the host passes a real one through setPreviewInterface.
     * Preview calls are therefore harmless before wiring.
     */
    private PreviewInterface previewInterface = new PreviewInterface() {
        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {

        }

        @Override
        public void onHidePreview() {

        }
    };

    /**
     * Replaces the preview handler used by the recent grid and the favorite grid.
     */
    public void setPreviewInterface(PreviewInterface previewInterface) {
        this.previewInterface = previewInterface;
    }

    /**
     * A no-op default for batch favoriting, replaced through setBatchFavorInterface.
     */
    private BatchFavorInterface batchFavorInterface = new BatchFavorInterface() {
        @Override
        public void onFavor(ArrayList<Emoticon> Emoticons, Preview.PreviewScene favorScene) {

        }

    };

    public void setBatchFavorInterface(BatchFavorInterface batchFavorInterface) {
        this.batchFavorInterface = batchFavorInterface;
    }

    /**
     * Switches straight to the Favorites scene without the login check that the tab click
     * performs.
     */
    public void jump2List() {
        hideRecent();
        showPersonalLists();
    }

    /**
     * Returns to the Recent scene. It depends on initView having run.
     */
    public void onLogout(){
        hidePersonalLists();
        showRecent();
    }

    //展示最近使用
    private void showRecent() {
        // The action bar views are null until setActionbar is called, so they are guarded here.
        if (mTvSelect!=null) {
            mTvSelect.setVisibility(GONE);
        }
        if (mTvTitleName!=null) {
            mTvTitleName.setText("最近使用");
        }
        // Only the Recent tab is marked selected here. The caller clears the Favorites tab first
        // by calling hidePersonalLists.
        recent.setSelected(true);
        recentArea.setVisibility(VISIBLE);
        currentMineScene = MineScene.RECENT;
        // The recent data is reloaded each time the scene is shown, and the empty card appears
        // only when there are no recent items.
        recentGridAdapter.refreshRecent();
        View noRecent = findViewById(R.id.no_recent_card);
        noRecent.setVisibility(View.GONE);
        if (recentGridAdapter.getCount() == 0) {
            noRecent.setVisibility(View.VISIBLE);
            noSthHandler.removeCallbacks(noSthRunnable);
        }

    }

    //展示用户列表
    private void showPersonalLists() {
        // The action bar's edit button appears only on the Favorites scene.
        if (mTvSelect!=null) {
            mTvSelect.setVisibility(VISIBLE);
        }
        if (mTvTitleName!=null) {
            mTvTitleName.setText("我的收藏");
        }
        favor.setSelected(true);
        personalLists.setVisibility(VISIBLE);
        // A negative current position means no list is selected, so the adapter resets its lists.
        if (mineListAdapter.getCurrentPos() < 0)
            mineListAdapter.resetLists();
        currentMineScene = MineScene.PERSONAL;
        // Entering Favorites rechecks for unsynced emoticons so the warning and red point are up
        // to date.
        autoShowRefreshWarn();
    }

    //隐藏最近使用
    private void hideRecent() {
        // Also hides the "no recent" card, so it cannot show through the Favorites scene.
        recent.setSelected(false);
        recentArea.setVisibility(GONE);
        findViewById(R.id.no_recent_card).setVisibility(View.GONE);
    }

    //隐藏我的表情
    private void hidePersonalLists() {
        // Also hides the empty-emoticon card, but leaves any pending fade runnable in place.
        favor.setSelected(false);
        personalLists.setVisibility(GONE);
        findViewById(R.id.no_emoticon_card).setVisibility(View.GONE);
    }


    /**
     * View holder for a favorite grid tile. It also keeps the emoticon shown, so the tap handler
     * can read it from the view's tag.
     */
    class Holder {
        SpImageView imageView;
        View addEmoticon;
        Emoticon emoticon;
        View shadow;
        ImageView transparentWhite, ivIsSelect;
    }

    /**
     * Grid adapter for the selected list. Position 0 is always the add tile, so emoticon i sits at
     * position i + 1.
     */
    class MineGridAdapter extends BaseDynamicGridAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * The list being shown, exactly as given to setEmoticons. OnGridItemClick passes it to the
         * preview, and edit-mode handling indexes it with dragAt - 1.
         */
        private ArrayList<Emoticon> emoticons = new ArrayList<>();

        public MineGridAdapter(Context context, int columnCount) {
            super(context, columnCount);
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Builds the library's item list with a leading null for the add tile. For example, 3
         * emoticons become [null, e0, e1, e2], a count of 4.
         */
        public void setEmoticons(ArrayList<Emoticon> emoticons) {
            this.emoticons = emoticons;
            ArrayList<Object> dynamicList = new ArrayList<Object>();
            dynamicList.add(null);
            for (int i = 0; i < emoticons.size(); i++) {
                dynamicList.add(emoticons.get(i));
            }
            // The library's set replaces all items in the dynamic grid with this list.
            super.set(dynamicList);
        }

        @Override
        public int getCount() {
            // Reports 0 when no list has been set. Otherwise it uses the library's count, which
            // includes the add tile.
            return emoticons != null ? super.getCount() : 0;
        }

        public ArrayList<Emoticon> getEmoticons() {
            return emoticons;
        }

        @Override
        public boolean canReorder(int position) {
            // The add tile at position 0 can never be dragged. Every other position defers to the
            // library.
            return position == 0 ? false : super.canReorder(position);
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Tile views are inflated once, and their child lookups are cached in a Holder on the
            // view's tag for reuse.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.mine_grid_item, parent, false);

                Holder holder = new Holder();
                holder.imageView = (SpImageView) convertView.findViewById(R.id.image);
                holder.imageView.setHeightRatio(1.0);
                holder.shadow = convertView.findViewById(R.id.item_shadow);
                holder.addEmoticon = convertView.findViewById(R.id.add_emoticon);
                holder.transparentWhite = (ImageView) convertView.findViewById(R.id.transparent_white);
                holder.ivIsSelect = (ImageView) convertView.findViewById(R.id.collect_is_selected);
                convertView.setTag(holder);

            }
            // Reused views keep stale visibility, so both the image and the add view are reset
            // before each tile is filled in.
            Holder holder = (Holder) convertView.getTag();
            Emoticon emoticon = (Emoticon) getItem(position);
            holder.emoticon = emoticon;
            holder.imageView.setVisibility(View.VISIBLE);
            holder.addEmoticon.setVisibility(GONE);
            // Position 0 holds null and shows only the add view.
            if (position == 0) {
                holder.imageView.setVisibility(View.GONE);
                holder.addEmoticon.setVisibility(View.VISIBLE);
            } else {
                // An image is shown only when a full-size path exists and no download is running.
                // A failed download shows the failure image, and anything else shows the loading
                // image.
                if (emoticon.getFilePath(Emoticon.Size.FULL) != null &&
                        emoticon.getDownloadStatus() != Emoticon.DownloadStatus.DOWNLOADING) {
                    if(emoticon.getDownloadStatus() == Emoticon.DownloadStatus.DOWNLOAD_FAIL){
                        holder.imageView.setImageResource(R.drawable.load_fail);
                    }else{
                        holder.imageView.displayFile(emoticon.getFilePath(Emoticon.Size.FULL));
                    }
                } else {
                    holder.imageView.setImageResource(R.drawable.loading);
                }
            }
            // The selection overlays are always hidden in this grid.
            holder.transparentWhite.setVisibility(GONE);
            holder.ivIsSelect.setVisibility(GONE);
            return convertView;

        }
    }


    /**
     * Switches tabs on tap. Taps are dropped while a view animation is running. Favorites opens
     * only when the login check passes, and otherwise the attempt is recorded as an event.
     */
    class OnTagMarkClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogEx.fastLog("@@ click tag mark");
            if (Constants.isViewAnimating) {
                LogEx.fastLog("@@ click tag mark return");
                return;
            }
            switch (v.getId()) {
                case R.id.tag_mark_recent:
                    hidePersonalLists();
                    showRecent();
                    break;
                case R.id.tag_mark_favor:
                    LogEx.fastLog("@@ click tag mark favor");
                    if (UtilMethods.isLoginConfirmed(v.getContext())) {
                        hideRecent();
                        showPersonalLists();
                    }else{
                        RecordOperation.recordEvent(getContext(),"登录-收藏-我的收藏");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //用户在选择List
    class OnListSelect implements OnListSelectInterface { //由MineListAdapter控制
        @Override
        public void onListSelected(final List list) {
            // A new list is ignored while another animation is running, so only one switch is in
            // progress at a time.
            if (!Constants.isViewAnimating) {
                LogEx.fastLog("切换列表 : %s", list);
                // The grid fades out over 200 ms. The data swap happens at 150 ms, while the grid
                // is nearly invisible, and then it fades back in over 350 ms.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(200);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Swapping data also decides the empty card: a count of 1 or less means
                        // the list has only the add tile.
                        mineGridAdapter.setEmoticons(list.getEmoticons());
                        if (mineGridAdapter.getCount() <= 1) {
                            showNoEmoticonCard(true);
                        } else {
                            showNoEmoticonCard(false);
                        }
                        // Scrolls the new list back to the top.
                        mineGrid.setSelection(0);
                    }
                }, 150);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Constants.isViewAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(350);
                        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The animation flag is cleared only when the fade-in ends, so
                                // input stays blocked for the whole switch.
                                Constants.isViewAnimating = false;
                                SharedPreferences sharedPreferences = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
                                boolean hasShownMineGuide = sharedPreferences.getBoolean("hasShownGuideShadeMine", false);
                                // The one-time guide is shown only on the Favorites scene, only if
                                // it hasn't been shown before, and only when grid child 1 exists.
                                // That child is the first emoticon tile, after the add tile.
                                if (currentMineScene == MineScene.PERSONAL && !hasShownMineGuide && mineGrid.getChildAt(1) != null) {
                                    View view = mineGrid.getChildAt(1);
                                    Emoticon emoticon = list.getEmotcionAt(0);
                                    ShowMineGuideEvent event = new ShowMineGuideEvent();
                                    event.emoticon = emoticon;
                                    event.width = view.getWidth();
                                    // The top position is measured from the window and then the
                                    // status bar height is subtracted, so the guide overlay can
                                    // place itself over the tile.
                                    event.top = ViewUtils.getTopOnWindow(view, true) - ViewUtils.getStatusBarHeight(context);
                                    event.left = view.getLeft();
                                    EventBus.getDefault().post(event);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("hasShownGuideShadeMine", true);
                                    // The flag is saved with apply, so this guide is not posted
                                    // again.
                                    editor.apply();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };
                        alphaAnimation.setAnimationListener(animationListener);
                        mineGrid.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Starts the fade-out. Its end listener starts the fade-in.
                mineGrid.startAnimation(alphaAnimation);


            }

        }
    }

    /**
     * Tracks which tile is being dragged. dragAt is set when the drag starts and stays fixed. Each
     * position change records the move as from dragAt to the newest position.
     */
    class OnGridDrag implements DynamicGridView.OnDragListener {
        @Override
        public void onDragStarted(int position) {
            Log.d("move", "drag started at position " + position);
            //当前位置
            dragAt = position;
        }

        @Override
        public void onDragPositionsChanged(int oldPosition, int newPosition) {
            Log.d("move", String.format("drag item position changed from %d to %d", oldPosition, newPosition));
            //移动到哪的回调
            moveFromPos = dragAt;
            // Only the latest newPosition is kept, so the drop applies one move from where the
            // drag started to where it ended.
            moveToPos = newPosition;
        }
    }

    class OnGridItemLongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long-pressing the add tile does nothing. Any other tile starts edit mode and hides
            // the host's RadioGroup until the drop.
            if (position != 0) {
                LogEx.fastLog("长按");
                mineGrid.startEditMode(position);
                //hide Radio Group 收藏页面编辑
                if (mRadioGroup != null) {
                    mRadioGroup.setVisibility(View.GONE);
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    class OnGridItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while a view animation is running.
            if (Constants.isViewAnimating)
                return;
            if (position == 0) {    //点击添加表情按钮时
                // The add dialog opens only when checkNet returns false. The view's context must
                // be a FragmentActivity, because its fragment manager is used to show the dialog.
                if(!UtilMethods.checkNet()) {
                    LogEx.fastLog("添加表情");
                    AddEmoticonDialog addEmoticonDialog = new AddEmoticonDialog();
                    addEmoticonDialog.setContext(view.getContext());
                    addEmoticonDialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), null);
                }
            } else {
                // Emoticon tiles carry their emoticon in the Holder tag. The preview also gets the
                // whole list so it can page through it.
                Holder holder = (Holder) view.getTag();
                previewInterface.onShowPreview(holder.emoticon, mineGridAdapter.emoticons, Preview.PreviewScene.SEARCH);
                if (isPreviewHide) {
                    LogEx.fastLog("@@ preview show");
                    isPreviewHide = false;
                } else {
                    isPreviewHide = true;
                }
            }
        }
    }

    class OnGridEditModeChange implements DynamicGridView.OnEditModeChangeListener {

        @Override
        public void onEditModeChanged(boolean editMode) {
            // Entering edit mode brings the grid area to the front, shows the delete button and
            // disables pull-to-refresh. Leaving it restores the layout and applies any move to a
            // list or any delete that the last drag chose.
            int paddingDefault = getResources().getDimensionPixelSize(R.dimen.mine_grid_padding_sides);
            int padding = (int) ((float) ViewUtils.getScreenWidth(context) / 4f);
            padding += paddingDefault;
            gridEditMode = editMode;
            if (editMode) {
                mSwipeRefresh.setEnabled(false);
                View view = findViewById(R.id.grid_area);
                final ViewGroup viewGroup = ((ViewGroup) view.getParent());
                // Bringing the grid area to the front lets a dragged tile be drawn over the list
                // column.
                viewGroup.bringChildToFront(view);
                findViewById(R.id.emoticon_delete_btn).setVisibility(View.VISIBLE);
                // The bottom padding equals the delete button's height, so the last row is not
                // covered by the button.
                mineGrid.setPadding(padding, 0, paddingDefault, getResources().getDimensionPixelSize(R.dimen.batch_collect_btn_height));
                zoomDeleteBtn(false);
            } else {
                mSwipeRefresh.setEnabled(true);
                UtilMethods.checkNet();
                final View view = findViewById(R.id.left_area);
                final ViewGroup viewGroup = ((ViewGroup) view.getParent());
                // The left area is brought back to the front after 250 ms instead of at once.
                viewGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.bringChildToFront(view);
                    }
                }, 250);

                findViewById(R.id.emoticon_delete_btn).setVisibility(View.GONE);
                mineGrid.setPadding(padding, 0, paddingDefault, 0);

                LogEx.fastLog("要移动到的列表 : " + mineListAdapter.getDraggingAbovePos());
                // A non-negative dragging-above position means the tile was released over a list.
                // The list column's position p maps to FacehubApi list index p - 1, in the same
                // way that ChangeCurrentListEvent sets position pos + 1.
                if (mineListAdapter.getDraggingAbovePos() >= 0) {  //拖放表情到某个列表
                    UtilMethods.checkNet();
                    LogEx.fastLog("移动表情到已有列表");
                    // The dragged tile's grid position minus one gives its index in the emoticon
                    // list, because of the add tile at position 0.
                    Emoticon emoticon = mineGridAdapter.getEmoticons().get(dragAt - 1);  //拖动的表情
                    List listFrom = mineListAdapter.getCurrentList();      //当前列表
                    List listTo = FacehubApi.getApi().getLists().
                            get(mineListAdapter.getDraggingAbovePos() - 1);      //要移动到的列表
                    // The list object performs the move. The grid is rebuilt when the move
                    // ResultEvent arrives.
                    listFrom.move(emoticon,listTo);  //将emoticon从List1移动到List2

                    LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.setOutCancelable(true);
                    loadingDialog.show(context);
                    // The loading dialog is closed by its own timer rather than by the move
                    // result.
                    loadingDialog.closeInTime(1);
                }

                // doDelete is set by OnGridTouch when the finger is over the delete button. It is
                // cleared only by OnGridTouch on the next touch in edit mode.
                if (doDelete) { //删除表情
                    UtilMethods.checkNet();
                    LogEx.fastLog("删除表情" + dragAt);
                    List list = mineListAdapter.getCurrentList();
                    // Removes the dragged emoticon, again mapping its grid position to index
                    // dragAt - 1.
                    list.removeEmoticon(list.getEmotcionAt(dragAt - 1));
                    RecordOperation.recordEvent(context, "收藏-删除单个表情");
                }
                // Clears the drop target so the next edit-mode exit does not move the emoticon
                // again.
                mineListAdapter.resetDragAbovePos();
            }

        }
    }

    /**
     * On release, edit mode ends and the RadioGroup comes back. A reorder is saved only when both
     * recorded positions are past the add tile.
     */
    class OnGridDrop implements DynamicGridView.OnDropListener {
        @Override
        public void onActionDrop() {
            mineGrid.stopEditMode();
            if (mRadioGroup != null) {
                mRadioGroup.setVisibility(View.VISIBLE);
            }
            // Grid positions are changed into list indices. For example, a drag from 3 to 1 calls
            // changeEmoticonPosition(2, 0).
            if (moveFromPos > 0 && moveToPos > 0) {
                Logger.v("move", "松手-移动位置 从 " + moveFromPos + " 到 " + moveToPos);
                // -1 是因为要减去0号位(我的表情添加按钮)
                mineListAdapter.getCurrentList().changeEmoticonPosition(moveFromPos - 1, moveToPos - 1);
                // Both positions are reset so a later drop with no movement does not repeat this
                // reorder.
                moveFromPos = moveToPos = -1;
            }
        }
    }

    /**
     * Tracks the finger during edit mode to find the drop target. Returning false lets the grid's
     * own drag handling still get every event.
     */
    class OnGridTouch implements OnTouchListener {
        /**
         * Set when a second finger touches during edit mode. The next UP or CANCEL then ends edit
         * mode.
         */
        private boolean doExit = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch with more than one pointer in edit mode only marks doExit. Ending edit mode
            // waits for the gesture to finish.
            if (event.getPointerCount() > 1 && mineGrid.isEditMode()) {
                LogEx.fastLog("Grid is touched. Pointer count : " + event.getPointerCount());
                LogEx.fastLog("Grid is touched. Event.action : " + event.getAction());
                doExit = true;
            } else if (doExit && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
                mineGrid.stopEditMode();
                doExit = false;
            } else if (mineGrid.isEditMode()) {
                // The touch point is shifted up and left by a tenth of the screen width, and the
                // status bar height is also removed from y. For example, on a 1080 px screen that
                // is 108 px off each axis.
                float x = event.getRawX() - (float) ViewUtils.getScreenWidth(v.getContext()) / 10f, y = event.getRawY() - ViewUtils.getStatusBarHeight(v.getContext()) - (float) ViewUtils.getScreenWidth(v.getContext()) / 10f;
                // Every move starts with no target: the drop position is cleared, the delete
                // button shrinks and doDelete is false. Only the checks below set a target again.
                mineListAdapter.resetDragAbovePos();
                zoomDeleteBtn(false);
                doDelete = false;
                // listView的可能性比较大，先判断一次
                if (ViewUtils.isInZoneOf(personalLists, x, y)) {
                    // Each visible row is tested against the shifted point. A row that contains it
                    // becomes the dragging-above position.
                    LogEx.fastLog("拖动到列表上了.x : %s , y : %s", x, y);
                    //Find View Position
                    for (int i = personalLists.getFirstVisiblePosition(); i <= personalLists.getLastVisiblePosition(); i++) {
                        LogEx.fastLog("FirstVisible : %d ; LastVisible : %d",
                                personalLists.getFirstVisiblePosition(), personalLists.getLastVisiblePosition());
                        // Child index is adapter position minus the first visible position,
                        // because ListView children cover only the visible rows.
                        View view = personalLists.getChildAt(i - personalLists.getFirstVisiblePosition());
                        if (view != null && ViewUtils.isInZoneOf(view, x, y)) {
                            LogEx.fastLog("拖动到第 %d 个目标上了.", i);
                            // Of these two calls, the value left set is i, the row's adapter
                            // position.
                            mineListAdapter.setDraggingAbovePos(personalLists.getFirstVisiblePosition() + i);
                            mineListAdapter.setDraggingAbovePos(i);
                        }
                    }
                } else if (ViewUtils.isInZoneOf(findViewById(R.id.emoticon_delete_btn),
                        x, y + (float) ViewUtils.getScreenWidth(v.getContext()) / 7f)) {
                    // The delete zone is tested with y moved down by a seventh of the screen
                    // width, which is about 154 px on a 1080 px screen. When the finger is over
                    // it, the delete button grows and the release will delete the tile.
                    zoomDeleteBtn(true);
                    doDelete = true;
                    LogEx.fastLog("拖动到删除按钮上");
                }
            }
            // The event is never consumed, so the grid's drag and drop keep working.
            return false;
        }
    }

    /**
     * Whether releasing the current drag should delete the tile. OnGridTouch sets it, and
     * OnGridEditModeChange reads it when edit mode ends.
     */
    private boolean doDelete = false;
    /**
     * Grid position where the current drag began, including the add-tile offset. -1 means no drag
     * has started.
     */
    private int dragAt = -1;

    //删除按钮放大
    private void zoomDeleteBtn(boolean bigger) {
        // Text sizes are read as pixel dimensions and applied in COMPLEX_UNIT_PX, so no second
        // density scaling happens.
        float sizeDef = getResources().getDimensionPixelSize(R.dimen.batch_collect_btn_text_size);
        float sizeEx = getResources().getDimensionPixelSize(R.dimen.batch_collect_btn_text_size_ex);
        View deleteBtn = findViewById(R.id.emoticon_delete_btn);

        // The grid padding is recomputed here so the bottom padding always matches the delete
        // button's current height.
        int paddingDefault = getResources().getDimensionPixelSize(R.dimen.mine_grid_padding_sides);
        int padding = (int) ((float) ViewUtils.getScreenWidth(context) / 4f);
        padding += paddingDefault;

        // The large state uses the larger text, height and bottom padding. The normal state goes
        // back to the default button height, which onEditModeChanged also uses.
        if (bigger) {
            ((TextView) findViewById(R.id.emoticon_delete_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeEx);
            ViewUtils.changeViewHeight(deleteBtn, getResources().getDimensionPixelSize(R.dimen.batch_collect_btn_height_ex));
            mineGrid.setPadding(padding, 0, paddingDefault, getResources().getDimensionPixelSize(R.dimen.batch_collect_btn_height_ex));
        } else {
            ((TextView) findViewById(R.id.emoticon_delete_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeDef);
            ViewUtils.changeViewHeight(deleteBtn, getResources().getDimensionPixelSize(R.dimen.batch_collect_btn_height));
            mineGrid.setPadding(padding, 0, paddingDefault, getResources().getDimensionPixelSize(R.dimen.batch_collect_btn_height));
        }
    }

}
