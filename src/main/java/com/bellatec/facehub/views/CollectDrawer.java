/*
 * Slide-in drawer that adds one or more emoticons to a new or existing list. showDrawer stores the
 * emoticons and their source scene, then shows the shade and slides the content in. An adapter
 * click either opens CreateListDialog or adds to a list, then holds isCollecting until an
 * add_emotion ResultEvent arrives over EventBus; that event shows a toast and hides the drawer.
 * The adapter's lists are reloaded from FacehubApi on login, on list changes and on cover
 * downloads, and emptied on logout. Hiding sets the shared Constants.isViewAnimating flag for the
 * length of the slide-out, so clicks and shade touches are ignored meanwhile.
 */
package com.bellatec.facehub.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.bellatec.facehub.R;
import com.bellatec.facehub.animations.SlideAnimation;
import com.bellatec.facehub.api.Emoticon;
import com.bellatec.facehub.api.EmoticonApi;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.api.List;
import com.bellatec.facehub.api.Logger;
import com.bellatec.facehub.dialogs.CreateListDialog;
import com.bellatec.facehub.events.CoverDownLoadEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.Status;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.events.login.LoginEvent;
import com.bellatec.facehub.interfaces.DrawerHideListener;
import com.bellatec.facehub.interfaces.HorizontalListItemClickListener;
import com.bellatec.facehub.interfaces.ListCreateInterface;
import com.bellatec.facehub.ui.view.HorizontalListView;
import com.bellatec.facehub.utils.Constants;
import com.bellatec.facehub.utils.OnTouchDoNothing;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.StringUtils;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 收藏抽屉，使用 Constants.isViewAnimating 变量 防止快速点击
 */
public class CollectDrawer extends FrameLayout{
    private Context context;
    private View backShade;
    private View drawerContent;
    private View mainView;
    private HorizontalListView horizontalList;
    CollectDrawerAdapter collectDrawerAdapter;
    /**
     * Copy of the emoticons from the latest showDrawer; the click handlers read this field when
     * they run, not when they are created.
     */
    private ArrayList<Emoticon> emoticons2Collect=new ArrayList<>();
    /**
     * Set when an add starts and cleared by showDrawer or by any add_emotion result, so a second
     * tap while an add is pending is dropped.
     */
    private boolean isCollecting=false;//正在收藏

    /**
     * No-op default so hideDrawer can call it without a null check until setDrawerHideListener
     * replaces it.
     */
    private DrawerHideListener drawerHideListener=new DrawerHideListener(){
        @Override
        public void onDrawerHide() {

        }
    };
    private Preview.PreviewScene scene=Preview.PreviewScene.NONE;//收藏表情的来源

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
    /**
     * Shared by all four constructors: inflates the layout, wires the adapter's item clicks and
     * subscribes to EventBus.
     */
    private void constructView(Context context){
        this.context=context;
        mainView= LayoutInflater.from(context).inflate(R.layout.collect_drawer,null);
        addView(mainView);

        backShade=(View)findViewById(R.id.collect_drawer_shade);
        drawerContent=(View)findViewById(R.id.collect_drawer_content);
        horizontalList=(HorizontalListView)findViewById(R.id.horizontal_list);
        collectDrawerAdapter=new CollectDrawerAdapter(context);
        horizontalList.setAdapter(collectDrawerAdapter);
        collectDrawerAdapter.setOnItemClick(new HorizontalListItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(isCollecting){
                    Logger.v("hehe",getClass().getName()+" 已经选择了收藏列表，防止重复收藏");
                    return;
                }
                // Clicks during hideDrawer's slide-out, or before showDrawer has supplied any
                // emoticon, do nothing.
                if(Constants.isViewAnimating||emoticons2Collect.size()<=0){//动画或要收藏的没有表情，返回
                    Logger.v("hehe",getClass().getName()+" 动画中/要收藏的表情为空");
                    return;
                }
                // Position 0 is the adapter's "new list" cell, so real lists start at position 1;
                // for example, position 3 adds to getLists().get(2).
                if(position==0){//新建列表
                    CreateListDialog createListDialog=new CreateListDialog();
                    createListDialog.setOnListCreated(new ListCreateInterface() {
                        @Override
                        public void onListCreated(List list) {
                            // isCollecting is set only once the dialog reports a created list, so
                            // a failed or abandoned dialog leaves the drawer open for another
                            // choice.
                            isCollecting=true;
                            list.addEmoticon(emoticons2Collect);
                            recordFavor();
                        }

                        @Override
                        public void onFail() {
                            Logger.e("list",getClass().getName()+" 新建列表失败");
                            ViewUtils.toast(context,"新建列表失败，请稍后重试", Gravity.CENTER);
                        }
                    });
                    createListDialog.show(context);
                }else{//添加到列表
                    isCollecting=true;
                    collectDrawerAdapter.getLists().get(position-1).addEmoticon(emoticons2Collect);
                    recordFavor();
                }
            }
        });
        // The shade starts with an OnTouchDoNothing listener; showDrawer swaps in OnShadeTouch,
        // which hides the drawer.
        backShade.setOnTouchListener(new OnTouchDoNothing());
        // Lists are loaded only for a logged-in user; otherwise the adapter keeps its empty vector
        // until a successful LoginEvent fills it.
        if(FacehubApi.getApi().getUser().isLoginin())
            collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
        // Registered here; unregistered when detached from the window and registered again when
        // re-attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor's register already covers the first attach; this check avoids a double
        // register and restores the subscription after a detach.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void recordFavor() {
        // Runs as soon as an add is started, before the ResultEvent says whether it succeeded.
        FacehubApi.getApi().updateGradeRage(getContext());
        RecordOperation.recordEvent(getContext(), "表情收藏-从" + StringUtils.previewSceneToString(scene));
    }

    public void setDrawerHideListener(DrawerHideListener listener){
        this.drawerHideListener=listener;
    }
    /**
     * Any add_emotion result clears isCollecting, so a failed add can be tried again; any other
     * non-ok result is ignored.
     */
    public void onEventMainThread(ResultEvent resultEvent){
            if(resultEvent.type==ResultEvent.Type.add_emotion) isCollecting=false;
            if(resultEvent.status.type!= Status.Type.ok){
                Logger.v("debug",getClass().getName()+" resultEvent失败");
                return;
            }
            switch(resultEvent.type){
                case delete:
                case rename:
                case create:
                    // The set or names of lists changed, so the adapter is reloaded from the API.
                    collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
                    break;
                case add_emotion:
                    // The toast and hide happen only when the drawer is showing.
                    if(getVisibility()==View.VISIBLE) {
                        ViewUtils.toast(context, "已收藏", Gravity.CENTER);
                        hideDrawer();
                    }
                    break;
            }

    }
    /**
     * A finished cover download changes what a list cell can show, so the lists are set again to
     * rebind every cell.
     */
    public void onEventMainThread(CoverDownLoadEvent event){
        collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
    }
    public void onEvent(LoginEvent event){
        if(event.status.type== Status.Type.ok){
            collectDrawerAdapter.setLists(FacehubApi.getApi().getLists());
        }
    }
    public void onEvent(ExitEvent event){
        if(event.doLogout){
            // After logout the adapter holds an empty vector, leaving only the "new list" cell.
            collectDrawerAdapter.setLists(new Vector<List>());
        }
    }
    public void showDrawer(Emoticon emoticon, Preview.PreviewScene scene){
        ArrayList<Emoticon> Emoticons=new ArrayList<>();
        Emoticons.add(emoticon);
        // Only emoticons from the SEARCH scene get the collect meta update before the drawer
        // opens.
        if(scene==Preview.PreviewScene.SEARCH)
            FacehubApi.getApi().getEmoticonApi().updateEmoticonMeta(emoticon, EmoticonApi.MetaType.collect);
        showDrawer(Emoticons, scene);
    }
    public void showDrawer(ArrayList<Emoticon> emoticonsToCollect, Preview.PreviewScene scene){
        this.scene=scene;
        // Reset on each opening so an add from an earlier opening that never got a result does not
        // block this one.
        isCollecting=false;
        emoticons2Collect.clear();
        // The caller's list is copied, so later changes to it don't change what gets collected.
        this.emoticons2Collect=new ArrayList<>(emoticonsToCollect);
        backShade.setOnTouchListener(new OnShadeTouch());
        if(horizontalList.getChildCount()>0)
            horizontalList.scrollToPosition(0);
        setVisibility(View.VISIBLE);
        backShade.setVisibility(View.VISIBLE);
        SlideAnimation.startSlideAnimation(drawerContent, 2);
    }


    public void hideDrawer(){
        // Already gone: no listener call and no second slide-out.
        if(getVisibility()==GONE)
            return;
        drawerHideListener.onDrawerHide();
        SlideAnimation.startSlideAnimation(drawerContent, 250, 3, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Constants.isViewAnimating=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content view is set back to VISIBLE while the whole drawer goes GONE, so the
                // next showDrawer starts from visible content.
                Constants.isViewAnimating=false;
                drawerContent.setVisibility(VISIBLE);
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * 处理返回按钮
     */
    public boolean onBackPressHandled(){
        // Returns true only when the drawer was showing and has started hiding, telling the caller
        // the back press is consumed.
        if(getVisibility()==View.VISIBLE){
            hideDrawer();
            return true;
        }
        return false;
    }
    class OnShadeTouch implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // A down, scroll, move or up touch on the shade hides the drawer unless an animation
            // is running; returning true consumes every touch either way, so views behind the
            // shade never get them.
            if(!Constants.isViewAnimating&&(action  == MotionEvent.ACTION_DOWN || action ==  MotionEvent.ACTION_SCROLL||action==MotionEvent.ACTION_MOVE ||action ==  MotionEvent.ACTION_UP)){
                hideDrawer();
            }
            return true;
        }
    }
}
