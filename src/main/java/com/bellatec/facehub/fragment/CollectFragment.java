/*
 * Hosts the collection screen by inflating a layout that contains a MineFragment view. It passes
 * that view the bottom container, drawer, radio group, activity and two callback objects, and
 * installs a custom action bar with an avatar and a red dot. The setters for the bottom container,
 * drawer and radio group must run before initView, which forwards their current values, and
 * setPreview must run before any preview is shown. Showing and hiding the preview is mirrored into
 * mineFragment's isPreviewHide flag and edit button. From registration in initView until
 * onDestroy, EventBus events toggle the red dot and switch the avatar between the downloaded head
 * image and a default drawable.
 */
package com.bellatec.facehub.fragment;

import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.activities.Main2Activity;
import com.bellatec.facehub.api.Emoticon;
import com.bellatec.facehub.api.FacehubApi;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.HideHeadRedEvent;
import com.bellatec.facehub.events.ResultEvent;
import com.bellatec.facehub.events.login.ExitEvent;
import com.bellatec.facehub.framework.BaseFragment;
import com.bellatec.facehub.interfaces.BatchFavorInterface;
import com.bellatec.facehub.interfaces.OnHidePreviewInterface;
import com.bellatec.facehub.interfaces.PreviewInterface;
import com.bellatec.facehub.mineField.MineFragment;
import com.bellatec.facehub.utils.ViewUtils;
import com.bellatec.facehub.views.CollectDrawer;
import com.bellatec.facehub.views.MySimpleDraweeView;
import com.bellatec.facehub.views.Preview;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CollectFragment extends BaseFragment{
    LinearLayout mBottomContainer;
    CollectDrawer mCollectDrawer;
    private MineFragment mineFragment;
    private Preview mPreview;
    private Main2Activity activity;
    private View abView;

    private ImageView mHeadRedPoint;
    private MySimpleDraweeView mAvatar;
    private RadioGroup mRadioGroup;

    /**
     * Stores the shared preview and registers a hide callback that sets mineFragment's
     * isPreviewHide flag and re-enables its edit button; CollectPreviewInterface.onShowPreview
     * does the reverse, so the button stays disabled while a preview shown through this fragment
     * is up.
     */
    public void setPreview(Preview preview) {
        mPreview = preview;
            mPreview.setOnHidePreviewInterface(new OnHidePreviewInterface() {
                @Override
                public void hidePreview() {
                    if (mineFragment != null){
                        mineFragment.isPreviewHide = true;
                        mineFragment.getTvEdit().setEnabled(true);
                    }
                }
            });
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Registration lasts until the matching unregister in onDestroy, and every onEvent handler
        // below is reachable in that span.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_collect,null);
        activity = (Main2Activity)getActivity();
        // The layout embeds MineFragment as a view, so it is looked up by id and initialised by
        // hand with initView.
        mineFragment = (MineFragment) view.findViewById(R.id.collect_mine_fragment);
        mineFragment.initView();
        mineFragment.setPreviewInterface(new CollectPreviewInterface());
        mineFragment.setBatchFavorInterface(new CollectBatchFavorInterface());
        // mBottomContainer, mCollectDrawer and mRadioGroup are handed over with their current
        // values, so their setters must be called before initView or mineFragment gets null.
        mineFragment.setBottomContainer(mBottomContainer);
        mineFragment.setCollectDrawer(mCollectDrawer);
        mineFragment.setRadioGroup(mRadioGroup);
        mineFragment.setMain2Activity(activity);
        // Runs after mineFragment is set because initActionbar passes it the action bar view.
        initActionbar();
        // Only a logged-in user has a head image to fetch; the result comes back as a
        // HeadDownloadEvent handled below.
        if (FacehubApi.getApi().getUser().isLoginin()){
            FacehubApi.getApi().getUser().downloadHeader();
        }
        return view;
    }
    @Override
    public void initData() {

        // Data is requested only for a logged-in user.
        if (FacehubApi.getApi().getUser().isLoginin()){
            FacehubApi.getApi().getAll();
        }
    }

    public void initActionbar(){
        ActionBar actionbar = activity.getSupportActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        // The action bar view is inflated once and then reused, so later calls only reattach it,
        // and mineFragment receives it only on the first call.
        if (abView == null){
            abView = View.inflate(activity,R.layout.actionbar_collect,null);
            mHeadRedPoint = (ImageView) abView.findViewById(R.id.head_red_point);
            mAvatar = (MySimpleDraweeView) abView.findViewById(R.id.collect_head);
            mineFragment.setActionbar(abView);
        }
        actionbar.setCustomView(abView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    public void setBottomContainer(LinearLayout bottomContainer) {
        mBottomContainer = bottomContainer;
    }
    public void setCollectDrawer(CollectDrawer collectDrawer) {
        mCollectDrawer = collectDrawer;
    }
    public MineFragment getMineFragment(){
        return mineFragment;
    }

    public void setRadioGroup(RadioGroup radioGroup){
        mRadioGroup = radioGroup;
    }
    /**
     * Only a new_message result shows the red dot on the avatar; HideHeadRedEvent hides it again.
     */
    public void onEvent(ResultEvent event){
        if (event.type == ResultEvent.Type.new_message){
            mHeadRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(HideHeadRedEvent e){
        mHeadRedPoint.setVisibility(View.GONE);
    }
    /**
     * Loads the downloaded head file into the avatar only while still logged in, so a download
     * that ends after logout leaves the current image in place.
     */
    public void onEventMainThread(HeadDownloadEvent e){
        if (FacehubApi.getApi().getUser().isLoginin()){
            LogEx.fastLog("@@ head download collect path:"+e.path);
            mAvatar.setImage(Uri.parse("file://"+e.path));
        }
    }
    public void onEventMainThread(ExitEvent exitEvent){
        // Only a logout resets the avatar to the bundled default head drawable through an
        // android.resource URI; other exits leave it unchanged.
        if (exitEvent.doLogout) mAvatar.setImage(Uri.parse("android.resource://"+ ViewUtils.getPackageName()+"/"+R.drawable.head_default));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the preview and disables mineFragment's edit button while it is visible; hiding goes
     * through mPreview.hide, and the button is re-enabled by the callback installed in setPreview.
     */
    class CollectPreviewInterface implements PreviewInterface{
        @Override
        public void onShowPreview(Emoticon emoticon, ArrayList<Emoticon> emoticons,Preview.PreviewScene previewScene) {
            mPreview.show(emoticon, emoticons,previewScene);
            if (mineFragment != null){
                mineFragment.isPreviewHide = false;
                mineFragment.getTvEdit().setEnabled(false);
            }
        }

        @Override
        public void onHidePreview() {
            mPreview.hide();
        }
    }

    class CollectBatchFavorInterface implements BatchFavorInterface{
        @Override
        public void onFavor(ArrayList<Emoticon> emoticons, Preview.PreviewScene favorScene) {
        }
    }
}
