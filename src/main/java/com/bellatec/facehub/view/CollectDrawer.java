/*
 * A bottom drawer overlay lets the user pick one of their emoticon lists, or a leading "new list"
 * row, as the target for collecting a single emoticon, a batch of emoticons, or a whole package.
 * EventBus drives it: a FavorEvent from the same context stores the target and mode, then slides
 * the drawer in, and list clicks are enabled only once that slide ends. A click either opens
 * CreateListDialog or adds to an existing list, records an analytics event and turns clicks off
 * again. ResultEvent replies then hide the drawer, refresh the rows, or move the pending emoticons
 * into a newly created list.
 */
package com.bellatec.facehub.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.facehub.Animation.MySlideFadeInAnimation;
import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.FacehubApi;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Event.CoverDownloadedEvent;
import com.bellatec.facehub.Event.FavorEvent;
import com.bellatec.facehub.Event.ResultEvent;
import com.bellatec.facehub.Event.Status;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.mineField.dialogs.CreateListDialog;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activity.MainActivity;
import com.bellatec.facehub.activity.RcmmdDetailActivity;
import com.bellatec.facehub.activity.RcmmdMoreActivity;
import com.bellatec.facehub.operationRecord.RecordOperation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CollectDrawer extends FrameLayout {
    /**
     * Appending an empty string turns a null title into the text "null" instead of handing null to
     * setText.
     */
    public void setCollectTitle(String title) {
        collectTitle.setText(title + "");
    }

    /**
     * Touch handler for the dim shade around the panel. Any press, move, scroll or release closes
     * the drawer unless a slide is running. Returning true consumes every shade touch, including
     * those during animation, so nothing behind the shade receives them.
     */
    class OnShadeClick implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (isAnimating == false) {
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_SCROLL ||
                        action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                    hideDrawer();
                }
            }
            return true;
        }
    }

    /**
     * Keeps the context for the adapter and the create-list dialog, then builds the view and
     * registers on EventBus through create().
     */
    public CollectDrawer(Context context) {
        super(context);
        mContext = context;
        create(context);
    }

    public CollectDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        create(context);
    }

    public CollectDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollectDrawer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * thisView is the drawer itself, kept so the anonymous animation listeners can hide it.
     * mainView is the inflated collect_drawer layout added as a child in create().
     */
    private FrameLayout thisView = this, mainView;
    private Context mContext;
    private TextView collectTitle;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Pending targets, one per collect mode: emoticonToCollect for mode 0, emoticonsToCollect for
     * mode 1 and packageToCollect for mode 2, each filled from a FavorEvent.
     */
    private Emoticon emoticonToCollect = null;
    private ArrayList<Emoticon> emoticonsToCollect = new ArrayList<>();
    private List packageToCollect;
    /**
     * While true, showDrawer, hideDrawer and shade touches do nothing. Only the animation
     * listeners set and clear it.
     */
    private boolean isAnimating = false;// 扩展展开／收起动画中的标志。
    private ListView collectList = null;
    private int collectMode = 0;  //0:单表情收藏模式，1:多表情收藏模式，2：展示包收藏
    /**
     * Analytics context for the collect action. It picks which event labels a click records and is
     * reset to DEFAULT after each single-emoticon click.
     */
    private RecordOperation.MainActivityScene scene;

    View collectDrawerContent;
    View collectDrawerShade;

    /**
     * Registers on the bus first, then inflates the layout without a parent and wires the shade,
     * title and list. The adapter reads the shared FacehubApi lists, so its rows match the indexes
     * used in setItemClick.
     */
    private void create(Context context) {
        EventBus.getDefault().register(this);
        mainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.collect_drawer, null);
        collectDrawerContent = mainView.findViewById(R.id.collect_drawer_content);
        collectDrawerShade = mainView.findViewById(R.id.collect_drawer_shade);

        collectTitle = (TextView) mainView.findViewById(R.id.collect_drawer_title);
        collectList = (ListView) mainView.findViewById(R.id.collect_list);
        collectList.setAdapter(new CollectListAdapter(mContext));

        // Full width, bottom-aligned, and no taller than the collect_drawer_max_height dimension
        // in pixels.
        int maxHeight = (int) getResources().getDimensionPixelSize(R.dimen.collect_drawer_max_height);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, maxHeight);
        layoutParams.gravity = Gravity.BOTTOM;

        collectDrawerShade.setOnTouchListener(new OnShadeClick());
        addView(mainView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // create() already registers, and onDetachedFromWindow unregisters, so this restores
        // registration on reattach. The isRegistered check stops the first attach from registering
        // twice, and the mainView check skips a drawer whose create() never ran.
        if (mainView != null && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here stops events from reaching a drawer whose window is gone.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Clears emoticonToCollect later on this view's handler. ResultEvent posts it 80 ms after an
     * add, and the hide animation's end removes it if it is still pending.
     */
    private Handler handler = new Handler();
    private Runnable clearEmoticonTask = new ClearEmoticonTask();

    class ClearEmoticonTask implements Runnable {
        @Override
        public void run() {
            emoticonToCollect = null;
        }
    }

    /**
     * Scrolls the list back to the top and shows the shade and overlay. The panel stays hidden and
     * clicks stay off until the slide-in finishes, so no row can be tapped mid-animation. A call
     * made during any animation is ignored.
     */
    private void showDrawer() {
        if (isAnimating == false) {
            collectList.setSelection(0);
            collectDrawerShade.setVisibility(VISIBLE);
            collectDrawerContent.setVisibility(GONE);
            mainView.setVisibility(VISIBLE);
            thisView.setVisibility(VISIBLE);
            collectList.setOnItemClickListener(null);
            Animation.AnimationListener drawerAppearListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    // Only now does the panel become visible and clicking get enabled through
                    // setItemClick.
                    collectDrawerContent.setVisibility(VISIBLE);
                    setItemClick();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            MySlideFadeInAnimation.startSlideAnimation(collectDrawerContent, 2, drawerAppearListener);
        }
    }

    /**
     * Slides the panel out and hides the whole drawer when the animation ends, and is ignored
     * while another animation runs. Clicks are not re-enabled here; showDrawer does that after its
     * own slide.
     */
    public void hideDrawer() {
        if (isAnimating == false) {
            Animation.AnimationListener drawerHideListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    thisView.setVisibility(GONE);
                    handler.removeCallbacks(clearEmoticonTask); //取消消除表情任务
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
            MySlideFadeInAnimation.startSlideAnimation(collectDrawerContent, 3, drawerHideListener);
        }
    }

    /**
     * Installs the row click handler. Row 0 is the "new list" row, and row p above it maps to list
     * index size - p, matching CollectListAdapter's reversed order. For example, with 3 lists, row
     * 1 is index 2 and row 3 is index 0.
     */
    public void setItemClick() {
        collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FacehubApi api = FacehubApi.getApi();
                String listId = null;
                // Computed for every row but read only when position is not 0, so for row 0 listId
                // stays null.
                int index = api.getLists().size() - position;
                if (position != 0)
                    listId = api.getLists().get(index).getId();
                switch (collectMode) {
                    case 0:   //单表情收藏模式
                        HelpMethods.fastLog("Collect scene : " + scene);
                        // Row 0 opens the create dialog. Any other row adds emoticonToCollect to
                        // that list and turns clicks off, so a second tap can't add it again
                        // before the drawer closes.
                        if (position == 0) {//点击新建列表的情况

                            // The dialog receives the scene so the new-list flow keeps the
                            // analytics context. The created list comes back as a create
                            // ResultEvent, where the pending emoticon is added to it.
                            CreateListDialog createListDialog = new CreateListDialog();
                            createListDialog.setContext(view.getContext());
                            createListDialog.setScene(scene);
                            createListDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);

                            HelpMethods.fastLog("view.getContext() : " + view.getContext());
                            // The recorded labels depend on the hosting activity type and, for
                            // MainActivity, on the scene. Any other host, or an unmatched scene,
                            // records nothing.
                            if (view.getContext() instanceof RcmmdDetailActivity) {//表情包-表情预览-收藏-新建列表
                                RecordOperation.recordEvent(view.getContext(), "\u8868\u60c5\u5305-\u8868\u60c5\u9884\u89c8-\u6536\u85cf-\u65b0\u5efa\u5217\u8868");
                            } else if (view.getContext() instanceof MainActivity) {
                                switch (scene) {
                                    case RANDOM:
                                        RecordOperation.recordEvent(view.getContext(), "\u968f\u4fbf\u901b\u901b-\u6536\u85cf");
                                        RecordOperation.recordEvent(view.getContext(), "\u968f\u4fbf\u901b\u901b-\u6536\u85cf-\u65b0\u5efa\u5217\u8868");
                                        break;
                                    case HOT_PREVIEW:
                                        RecordOperation.recordEvent(view.getContext(), "\u4eca\u65e5\u6700\u706b-\u9884\u89c8-\u6536\u85cf");
                                        RecordOperation.recordEvent(view.getContext(), "\u4eca\u65e5\u6700\u706b-\u9884\u89c8-\u6536\u85cf-\u65b0\u5efa\u5217\u8868");
                                        break;
                                    case HOT_FAST:
                                        RecordOperation.recordEvent(view.getContext(), "\u4eca\u65e5\u6700\u706b-\u5feb\u6377\u6536\u85cf-\u65b0\u5efa\u5217\u8868");
                                        break;
                                    case MINE_COPY:
                                        RecordOperation.recordEvent(view.getContext(), "\u6211\u7684\u5217\u8868-\u7f16\u8f91\u5217\u8868-\u52fe\u9009\u8868\u60c5-\u590d\u5236");
                                        RecordOperation.recordEvent(view.getContext(), "\u6211\u7684\u5217\u8868-\u7f16\u8f91\u5217\u8868-\u52fe\u9009\u8868\u60c5-\u590d\u5236-\u65b0\u5efa\u5217\u8868");
                                        break;
                                    case SEARCH:
                                        RecordOperation.recordEvent(view.getContext(), "\u641c\u7d22-\u9884\u89c8-\u6536\u85cf");
                                        RecordOperation.recordEvent(view.getContext(), "\u641c\u7d22-\u9884\u89c8-\u53d1\u9001-\u6536\u85cf-\u65b0\u5efa\u5217\u8868");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            ((List) api.getLists().get(index)).addEmoticon(emoticonToCollect);
                            //收藏后取消列表点击
                            collectList.setOnItemClickListener(null);
                            HelpMethods.fastLog("view.getContext() : " + view.getContext());
                            if (view.getContext() instanceof RcmmdDetailActivity) {//表情包-表情预览-收藏
                                RecordOperation.recordEvent(view.getContext(), "\u8868\u60c5\u5305-\u8868\u60c5\u9884\u89c8-\u6536\u85cf");
                            } else if (view.getContext() instanceof MainActivity) {
                                switch (scene) {
                                    case RANDOM:
                                        RecordOperation.recordEvent(view.getContext(), "\u968f\u4fbf\u901b\u901b-\u6536\u85cf");
                                        RecordOperation.recordEvent(view.getContext(), "\u968f\u4fbf\u901b\u901b-\u6536\u85cf-\u5df2\u6709\u5217\u8868");
                                        break;
                                    case HOT_PREVIEW:
                                        RecordOperation.recordEvent(view.getContext(), "\u4eca\u65e5\u6700\u706b-\u9884\u89c8-\u6536\u85cf");
                                        RecordOperation.recordEvent(view.getContext(), "\u4eca\u65e5\u6700\u706b-\u9884\u89c8-\u6536\u85cf-\u5df2\u6709\u5217\u8868");
                                        break;
                                    case HOT_FAST:
                                        RecordOperation.recordEvent(view.getContext(), "\u4eca\u65e5\u6700\u706b-\u5feb\u6377\u6536\u85cf-\u5df2\u6709\u5217\u8868");
                                        break;
                                    case MINE_COPY:
                                        RecordOperation.recordEvent(view.getContext(), "\u6211\u7684\u5217\u8868-\u7f16\u8f91\u5217\u8868-\u52fe\u9009\u8868\u60c5-\u590d\u5236");
                                        RecordOperation.recordEvent(view.getContext(), "\u6211\u7684\u5217\u8868-\u7f16\u8f91\u5217\u8868-\u52fe\u9009\u8868\u60c5-\u590d\u5236-\u5df2\u6709\u5217\u8868");
                                        break;
                                    case SEARCH:
                                        RecordOperation.recordEvent(view.getContext(), "\u641c\u7d22-\u9884\u89c8-\u6536\u85cf");
                                        RecordOperation.recordEvent(view.getContext(), "\u641c\u7d22-\u9884\u89c8-\u53d1\u9001-\u6536\u85cf-\u5df2\u6709\u5217\u8868");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Runs after either branch, so a scene from a FavorEvent or
                        // SetCollectSceneEvent applies to one click only.
                        scene = RecordOperation.MainActivityScene.DEFAULT;//重置scene
                        break;
                    // Unlike mode 0, this dialog gets no scene and no analytics event is recorded
                    // here.
                    case 1:   //多表情收藏模式
                        if (position == 0) {//点击新建列表的情况
                            CreateListDialog createListDialog = new CreateListDialog();
                            createListDialog.setContext(view.getContext());
                            createListDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
                        } else {
                            ((List) api.getLists().get(index)).addEmoticon(emoticonsToCollect);
                            collectList.setOnItemClickListener(null);
                        }
                        break;
                    case 2:   //展示包收藏模式
                        // Records a label chosen by host activity and by whether the new-list row
                        // (listId null) or an existing list was picked. The package is then saved
                        // into listId, which is null for row 0.
                        Context context = view.getContext();
                        if (context instanceof RcmmdMoreActivity) {
                            if (listId == null) {
                                RecordOperation.recordEvent(context, "\u63a8\u8350-\u66f4\u591a\u5217\u8868-\u5feb\u6377\u6536\u85cf\u5230\u65b0\u5217\u8868");
                            } else {
                                RecordOperation.recordEvent(context, "\u63a8\u8350-\u66f4\u591a\u5217\u8868-\u5feb\u6377\u6536\u85cf\u5230\u5df2\u6709\u5217\u8868");
                            }

                        } else if (context instanceof RcmmdDetailActivity) {
                            if (listId == null) {
                                RecordOperation.recordEvent(context, "\u8868\u60c5\u5305-\u6536\u85cf-\u65b0\u5efa\u5217\u8868");
                            } else {
                                RecordOperation.recordEvent(context, "\u8868\u60c5\u5305-\u6536\u85cf\uff08\u5e7f\u573a\uff09");
                            }
                        }

                        if (packageToCollect != null)
                            packageToCollect.save(listId);
                        collectList.setOnItemClickListener(null);
                        break;
                    // A mode outside 0-2 only turns clicks off.
                    default:
                        collectList.setOnItemClickListener(null);
                        break;
                }
            }
        });
    }

    /**
     * Lets a caller preset the scene before the FavorEvent arrives. A HOT_FAST scene set here
     * survives the FavorEvent's own scene.
     */
    public void onEvent(SetCollectSceneEvent event) {
        try {
            scene = event.scene;
            HelpMethods.fastLog("set scene : " + scene);
        } catch (Exception e) {
            e.getStackTrace();
            HelpMethods.fastLog(e.toString(), HelpMethods.LogType.E);
        }
    }

    //收到表情时的消息
    public void onEvent(FavorEvent event) {
        // Every registered CollectDrawer receives the event, so only the one whose context is the
        // sender's reacts. If login is not confirmed, nothing is stored and the drawer stays
        // closed.
        if (getContext() == event.getContext()) {
            if (HelpMethods.isLoginConfirmed((FragmentActivity) getContext()) == false)
                return;

            if (scene != RecordOperation.MainActivityScene.HOT_FAST) //保存早先Set好的的scene
                scene = event.scene;
            // The adapter is given the mode so row 0 shows the package or list wording.
            collectMode = event.collectMode;
            ((CollectListAdapter) (collectList.getAdapter())).setCollectMode(collectMode);
            String titleText = "";
            // Each mode stores only its own target. A mode outside 0-2 leaves the title empty and
            // still opens the drawer.
            switch (collectMode) {
                case 0:
                    titleText = "选择收藏列表";
                    emoticonToCollect = event.emoticon;
                    break;
                case 1:
                    titleText = "复制到列表";
                    emoticonsToCollect = event.emoticons;
                    break;
                case 2:
                    titleText = "选择收藏列表";
                    packageToCollect = event.packageToCollect;
                    break;
            }
            collectTitle.setText(titleText);
            showDrawer();
        }
    }

    //收到添加表情或新建列表 或者重命名结果 时的消息
    public void onEvent(ResultEvent resultEvent) {
        // Results that are not ok are ignored, leaving the drawer and the pending targets as they
        // are.
        if (resultEvent.status.type == Status.Type.ok) {
            switch (resultEvent.type) {
                // After a package save, rows are refreshed for the new counts, the drawer closes
                // and the package target is dropped.
                case save_package:
                    ((CollectListAdapter) (collectList.getAdapter())).notifyDataSetChanged();
                    hideDrawer();
                    packageToCollect = null;
                    break;
                // The clear is posted after the hide starts. hideDrawer's animation end removes
                // this task if it is still pending.
                case add_emotion:
                    hideDrawer();
                    //延迟清除待收藏的表情
                    handler.postDelayed(clearEmoticonTask, 80);
                    break;
                case rename:
                    ((CollectListAdapter) (collectList.getAdapter())).notifyDataSetChanged();
                    break;
                // A list was created from row 0. The rows are refreshed to show it, then the
                // pending single emoticon or batch is added to that new list. The drawer is not
                // hidden in this branch.
                case create:
                    ((CollectListAdapter) (collectList.getAdapter())).notifyDataSetChanged();
                    if (collectMode == 0 && emoticonToCollect != null) {
                        resultEvent.list.addEmoticon(emoticonToCollect);
                        //延迟清除待收藏的表情
                        handler.postDelayed(clearEmoticonTask, 80);
                    } else if (collectMode == 1 && emoticonsToCollect.size() != 0) {
                        resultEvent.list.addEmoticon(emoticonsToCollect);
                        emoticonsToCollect.clear();
                    }
                    break;

            }
        }
    }

    /**
     * Redraws the rows so newly downloaded list covers replace the defaults.
     */
    public void onEvent(CoverDownloadedEvent event) {
        ((CollectListAdapter) (collectList.getAdapter())).notifyDataSetChanged();
    }

}
