/*
 * Implements a bottom drawer that lets the user add pending emoticons to one of their lists, or to
 * a new list. A FavorEvent from the hosting screen, or a direct showDrawer call, stores the
 * emoticons in emoticons2Collect and slides the drawer in. A tap on an item in the horizontal list
 * adds them to the chosen list and sets isCollecting. The later add_emotion ResultEvent clears
 * that flag, shows a toast and hides the drawer. EventBus events about login, logout, cover
 * downloads and list changes reload the adapter from FacehubApi. The static
 * Constants.isViewAnimating flag, set while the drawer hides, blocks item taps and shade touches
 * until the slide ends.
 */
package com.bellatec.facehub.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.bellatec.facehub.Event.FavorEvent;
import com.bellatec.facehub.HelpMethods;
import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.events.CoverDownLoadEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.http.api.EmoticonApi;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.HorizontalListItemClickListener;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.ui.dialog.CreateListDialog;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.StringUtils;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

public class CollectDrawer extends FrameLayout {
    private Context context;

    private View mainView;
    private View drawerContent;
    private HorizontalListView horizontalList;
    private View backShade;
    /**
     * Replaced by a fresh copy on each showDrawer; an empty list makes item taps do nothing.
     */
    private ArrayList<Emoticon> emoticons2Collect = new ArrayList<>();
    /**
     * Set when an add starts and cleared by an add_emotion ResultEvent or the next showDrawer, so
     * repeated taps cannot add the same emoticons twice.
     */
    private boolean isCollecting = false;
    /**
     * Only the three-argument showDrawer sets this. It is cleared when the hide animation ends, so
     * a later open without a package passes no name to the create dialog.
     */
    private String packageName;//收藏时携带的包名,新建列表时传给对话框

    CollectDrawerAdapter collectDrawerAdapter;
    /**
     * Kept from the last showDrawer and used by recordFavor to label where the favor came from.
     */
    private Preview.PreviewScene scene = Preview.PreviewScene.NONE;

    /**
     * A no-op default, so hideDrawer can call the listener without a null check when none was set.
     */
    private DrawerHideListener drawerHideListener = new DrawerHideListener() {
        @Override
        public void onDrawerHide() {

        }
    };

    public CollectDrawer(Context context) {
        super(context);
        constructView(context);
    }

    public CollectDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructView(context);
    }

    public CollectDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollectDrawer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructView(context);
    }

    /*方法*/
    private void constructView(Context context) {
        this.context = context;
        mainView = LayoutInflater.from(context).inflate(R.layout.collect_drawer, null);
        addView(mainView);

        // In the layout editor the view stops after inflating, with no adapter, API call or
        // EventBus registration.
        if (!isInEditMode()) {
            backShade = findViewById(R.id.collect_drawer_shade);
            drawerContent = findViewById(R.id.collect_drawer_content);
            horizontalList = (HorizontalListView) findViewById(R.id.horizontal_list);
            collectDrawerAdapter = new CollectDrawerAdapter(context);

            horizontalList.setAdapter(collectDrawerAdapter);
            collectDrawerAdapter.setOnItemClick(new HorizontalListItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (isCollecting) {
                        Logger.v("hehe", getClass().getName() + " 已经选择了收藏列表，防止重复收藏");
                        return;
                    }
                    if (Constants.isViewAnimating || emoticons2Collect.size() <= 0) {
                        Logger.v("hehe", getClass().getName() + " 动画中/要收藏的表情为空");
                        return;
                    }
                    // Item 0 is the create-list entry; any other position n maps to lists index n
                    // - 1, so position 3 adds to the list at index 2.
                    if (position == 0) {
                        //新建列表
                        CreateListDialog createListDialog = new CreateListDialog();
                        // The package name reaches the dialog only when the drawer was opened with
                        // one, as in package mode.
                        if (packageName != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("packageName", packageName);
                            createListDialog.setArguments(bundle);
                        }
                        createListDialog.setOnListCreated(new ListCreateInterface() {
                            @Override
                            public void onListCreated(List list) {
                                // The flag is set only once the list exists; a failed create
                                // leaves it false, so the user can tap again.
                                isCollecting = true;
                                list.addEmoticon(emoticons2Collect);
                                recordFavor();

                            }

                            @Override
                            public void onFail() {
                                Logger.e("list", getClass().getName() + " 新建列表失败");
                                ViewUtils.toast(context, "新建列表失败，请稍后重试", Gravity.CENTER);
                            }
                        });
                        createListDialog.show(context);
                    } else {
                        isCollecting = true;
                        collectDrawerAdapter.getLists().get(position - 1).addEmoticon(emoticons2Collect);
                        recordFavor();
                    }
                }
            });

            backShade.setOnTouchListener(new OnShadeTouch());

            // Before login the adapter keeps its empty Vector and shows only the create entry.
            if (FacehubApi.getApi().getUser().isLoginin())
                collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());

            // Registration happens at construction and again on reattach, and the onEvent methods
            // below depend on it.
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Called right after each add is started, so it counts the attempt before the result event
     * arrives.
     */
    private void recordFavor() {
        FacehubApi.getApi().updateGradeRage(getContext());
        RecordOperation.recordEvent(getContext(), "表情收藏-从" + StringUtils.previewSceneToString(scene));

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The registration check keeps a reattach from registering this view a second time after
        // construction.
        if (!isInEditMode() && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode() && EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setDrawerHideListener(DrawerHideListener drawerHideListener) {
        this.drawerHideListener = drawerHideListener;
    }

    /**
     * Delivered on the main thread by EventBus, so the adapter and toast can be touched directly.
     */
    public void onEventMainThread(ResultEvent resultEvent) {
        Status st = resultEvent.status;
        // Any add_emotion result, ok or failed, clears the flag, even one started elsewhere, so a
        // failed add can be tried again.
        if (resultEvent.type == ResultEvent.Type.add_emotion) isCollecting = false;
        if (st.type != Status.Type.ok) {
            Logger.v("debug", getClass().getName() + " resultEvent失败");
            return;
        }
        // Create, delete, rename and a fetch of all lists reload the whole list set from the API.
        switch (resultEvent.type) {
            case getAll:
            case create:
                collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
                break;
            case delete:
                collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
                break;
            case rename:
                collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
                break;
            case add_emotion:
                // The toast and hide happen only while the drawer is open; an add result arriving
                // while it is hidden changes nothing here.
                if (getVisibility() == VISIBLE) {
                    ViewUtils.toast(context, "已收藏", Gravity.CENTER);
                    hideDrawer();
                }
                break;
            default:
                break;
        }
    }


    /**
     * A finished cover download reloads the lists so a newly available cover image is shown.
     */
    public void onEventMainThread(CoverDownLoadEvent coverDownLoadEvent) {
        collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
    }

    /**
     * Delivered on the posting thread, unlike the onEventMainThread handlers.
     */
    public void onEvent(LoginEvent loginEvent) {
        if (loginEvent.status.type == Status.Type.ok)
            collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
    }

    public void onEvent(ExitEvent exitEvent) {
        // Exiting without logout keeps the current lists; logout empties them, leaving only the
        // create entry.
        if (exitEvent.doLogout) {
            collectDrawerAdapter.setLists(new Vector<List>());
        }
    }


    //收到表情时的消息: RcmmdMoreActivity, RcmmdDetailActivity and ProfileActivityUn post FavorEvent to open their drawer
    public void onEvent(FavorEvent event) {
        // Only the drawer of the screen that posted the event opens, and only for a logged-in user.
        if (getContext() != event.getContext() || !HelpMethods.isLoginConfirmed((FragmentActivity) getContext()))
            return;
        switch (event.collectMode) {
            case FavorEvent.SINGLE_MODE:
                showDrawer(event.emoticon, scene);
                break;
            case FavorEvent.BATCH_MODE:
                showDrawer(event.emoticons, scene);
                break;
            case FavorEvent.PACKAGE_MODE:
                List list = event.packageToCollect;
                showDrawer(list == null ? new ArrayList<Emoticon>() : list.getEmoticons(), list == null ? null : list.getName(), scene);
                break;
        }
    }

    public void showDrawer(Emoticon emoticonToCollect, Preview.PreviewScene scene) {
        ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
        emoticons.add(emoticonToCollect);

        // Only emoticons collected from search results also update their collect metadata on the
        // server side API.
        if (scene == Preview.PreviewScene.SEARCH) {
            FacehubApi.getApi().getEmoticonApi().updateEmoticonMeta(emoticonToCollect, EmoticonApi.MetaType.collect);
        }


        showDrawer(emoticons, scene);
    }

    public void showDrawer(ArrayList<Emoticon> emoticonsToCollect, Preview.PreviewScene scene) {
        this.scene = scene;
        // Opening always resets the guard, so a previous unfinished add cannot block the new one.
        isCollecting = false;
        emoticons2Collect.clear();
        // A new ArrayList copies the given emoticons, so later changes to the caller's list do not
        // alter what gets added.
        emoticons2Collect = new ArrayList<Emoticon>(emoticonsToCollect);

        backShade.setOnTouchListener(new OnShadeTouch());

        // Scrolling back to the first item is skipped while the list has no children yet.
        if (horizontalList.getChildCount() > 0) {
            horizontalList.scrollToPosition(0);
        }

        setVisibility(VISIBLE);
        backShade.setVisibility(VISIBLE);

        SlideAnimation.startSlideAnimation(drawerContent, 2);

    }

    public void showDrawer(ArrayList<Emoticon> emoticonsToCollect, String packageName, Preview.PreviewScene scene) {
        this.packageName = packageName;
        showDrawer(emoticonsToCollect, scene);
    }

    public void hideDrawer() {
        // Already hidden means nothing to do, and the hide listener is not called again.
        if (getVisibility() == View.GONE) return;

        drawerHideListener.onDrawerHide();

        SlideAnimation.startSlideAnimation(drawerContent, 250, 3, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Constants.isViewAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the slide clears the package name, and puts drawerContent back to
                // VISIBLE before hiding the whole drawer, so the next show starts from visible
                // content.
                packageName = null;
                Constants.isViewAnimating = false;
                drawerContent.setVisibility(VISIBLE);
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /*监听器*/
    class OnShadeTouch implements OnTouchListener {
        /**
         * Every touch on the shade is consumed, so nothing under the drawer receives it while the
         * drawer is open.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int act = event.getAction();
            // Visibility stays VISIBLE until the slide ends, so this check stops further touches
            // from starting a second hide during the animation.
            if (Constants.isViewAnimating) return true;
            switch (act) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    hideDrawer();
            }
            return true;
        }
    }


    /**
     * Returns true only when an open drawer was hidden, telling the caller to skip its own back
     * handling.
     */
    public boolean onBackPressHandled() {
        boolean isHandled = false;
        if (getVisibility() == VISIBLE) {
            hideDrawer();
            isHandled = true;
        }
        return isHandled;
    }

}
