/*
 * Hosts a MineFragment view for the collection screen and puts a custom action bar with an avatar
 * and a red-dot marker above it. initView registers with EventBus, wires the MineFragment to
 * preview and favour hooks and to the drawer and radio group passed in through setters, then sets
 * up the action bar. The EventBus handlers update the avatar and red dot, and onDestroy
 * unregisters. setCollectDrawer and setRadioGroup must be called before initView, because their
 * values are handed to MineFragment only there.
 */
package com.bellatec.facehub.ui.fragment;

import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.BatchFavorInterface;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.mineField.MineFragment;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.activitiy.MainActivity;
import com.bellatec.facehub.ui.view.CollectDrawer;
import com.bellatec.facehub.ui.view.MySimpleDraweeView;
import com.bellatec.facehub.ui.view.Preview;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CollectFragment extends BaseFragment {
    CollectDrawer mCollectDrawer;
    private MineFragment mineFragment;
    private Preview mPreview;
    private View abView;
    private MySimpleDraweeView mAvatar;
    private ImageView mHeadRedPoint;
    private RadioGroup mRadioGroup;
    RelativeLayout mBottomContainer;
    private BaseActivity activity;
    public void setPreview(Preview preview) {
        mPreview = preview;
    }

    @Override
    public boolean onBackPressHandled() {
        // The preview gets the first chance to consume back, and only while it is shown. The
        // drawer is asked next, so the result is true if either one handled the press.
        return (mPreview!=null&&mPreview.isShown()&&mPreview.onBackPressHandled())
                ||(mCollectDrawer!=null&&mCollectDrawer.onBackPressHandled());
    }


    @Override
    protected View initView(LayoutInflater inflater) {
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_collect, null);
        activity = (BaseActivity)getActivity();
        // MineFragment is a view in this layout, not a fragment transaction, so its initView is
        // called directly.
        mineFragment = (MineFragment)view.findViewById(R.id.collect_mine_fragment);
        mineFragment.initView();
        mineFragment.setPreviewInterface(new CollectPreviewInterface());
        mineFragment.setBatchFavorInterface(new CollectBatchFavorInterface());
        // Passes the drawer as it is now, so a drawer set after initView never reaches
        // MineFragment.
        mineFragment.setCollectDrawer(mCollectDrawer);
        mineFragment.setRadioGroup(mRadioGroup);
        mineFragment.setMain2Activity(activity);
        initActionbar();
        // The downloaded header arrives later as a HeadDownloadEvent, handled below.
        if(FacehubApi.getApi().getUser().isLoginin())
            FacehubApi.getApi().getUser().downloadHeader();
        return view;
    }

    @Override
    public void initData() {
        // The full data load runs only for a logged-in user.
        if(FacehubApi.getApi().getUser().isLoginin())
            FacehubApi.getApi().getAll();
    }

   public CollectFragment() {

    }

    public void initActionbar() {
        ActionBar mActionBar = activity.getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The action bar view is inflated once and reused on later calls, and MineFragment
        // receives it only on that first inflation.
        if (abView == null) {
            abView = View.inflate(activity, R.layout.actionbar_collect, null);
            mHeadRedPoint = (ImageView) abView.findViewById(R.id.head_red_point);
            mAvatar = (MySimpleDraweeView)abView.findViewById(R.id.collect_head);
            mineFragment.setActionbar(abView);
        }
        // The custom view fills the whole action bar in both directions.
        ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(abView, mParams);

    }

    public void setBottomContainer(RelativeLayout bottomContainer) {
        mBottomContainer = bottomContainer;
    }

    public void setCollectDrawer(CollectDrawer collectDrawer) {
        mCollectDrawer = collectDrawer;
    }

    public MineFragment getMineFragment() {
        return mineFragment;
    }

    public void setRadioGroup(RadioGroup radioGroup) {
        mRadioGroup = radioGroup;
    }

    /**
     * EventBus delivers onEvent on the posting thread, unlike the onEventMainThread handlers
     * below. Only new_message shows the red dot, and other result types are ignored.
     */
    public void onEvent(ResultEvent event) {
        if (event.type == ResultEvent.Type.new_message) {
            mHeadRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(HideHeadRedEvent event) {
        mHeadRedPoint.setVisibility(View.GONE);
    }

    /**
     * The event path becomes a file URI, and setImage's boolean result is logged with it.
     */
    public void onEventMainThread(HeadDownloadEvent event) {
        if(FacehubApi.getApi().getUser().isLoginin()){
            boolean b = mAvatar.setImage(Uri.parse("file://" + event.path));
            LogEx.fastLog("@@ 头像 collect:" + event.path+" -----"+b);
        }
    }

    public void onEventMainThread(ExitEvent exitEvent){
        // On logout the avatar is reset to the bundled default drawable through an
        // android.resource URI.
        if(exitEvent.doLogout)
            mAvatar.setImage(Uri.parse("android.resource://" + ViewUtils.getPackageName() + "/" + R.drawable.head_default));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards preview requests from MineFragment to mPreview, so setPreview must be called before
     * any preview is shown.
     */
    class CollectPreviewInterface implements PreviewInterface {
        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene) {
            mPreview.show(emoticon, emoticons, previewScene);
        }

        @Override
        public void onHidePreview() {
            mPreview.hide();
        }
    }

    class CollectBatchFavorInterface implements BatchFavorInterface {

        @Override
        public void onFavor(ArrayList<Emoticon> emoticons, Preview.PreviewScene favorScene) {

        }
    }
}
