/*
 * Shows a header for one of the user's own lists, with its cover, name, item count and collect
 * count, plus share buttons for QQ, WeChat, WeChat timeline and Weibo. setList must run before any
 * button is tapped, because it stores the list and attaches the click handlers that read it. When
 * the list's share state is yes, a tap shares at once. Otherwise the chosen channel is kept in
 * afterOperation and the list is asked to become shareable. onEvent then performs that share when
 * a successful ShareTriggerEvent arrives over the EventBus.
 */
package com.bellatec.facehub.mineField;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.Event.ShareTriggerEvent;
import com.bellatec.facehub.R;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.view.DynamicHeightDraweeView;
import com.bellatec.facehub.ui.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;

public class MineShareHeader extends FrameLayout {

    /**
     * Set only by setList; the click handler and onEvent dereference it, so both need setList to
     * have run first.
     */
    private List list;
    private Context context;
    private FrameLayout mainView;

    /**
     * Channel waiting for a ShareTriggerEvent: one of "qq", "wechat", "timeline", "weibo", or ""
     * when nothing is pending; it is never null, so the String switch in onEvent cannot throw.
     */
    private String afterOperation = "";



    public MineShareHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MineShareHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public MineShareHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MineShareHeader(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor funnels here, so inflation, bus registration and the lock-shade toast are
     * set up the same way however the view is built.
     */
    private void init(Context context) {
        this.context = context;
        // Inflated with a null root, so the layout's own root layout_ attributes are dropped and
        // addView applies FrameLayout's default params; the cast requires the layout root to be a
        // FrameLayout.
        mainView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mine_share_header, null);
        addView(mainView);
        // Registered here and again on attach if needed; unregistered when the view is detached
        // from its window, so the bus does not keep the header and its Context.
        EventBus.getDefault().register(this);


        //非公开提示
        View lock_shade = findViewById(R.id.lock_shade);
        // findViewById searches this view's children, so this lookup only succeeds because
        // mainView was added just above.
        lock_shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(),"非公开列表无法分享\n请点击右上角设置公开",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // greenrobot EventBus throws if an object registers twice, so the first attach after init
        // skips this, while a re-attach after onDetachedFromWindow registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Binds the list's data into the inflated views and wires the four share groups; calling it
     * again replaces the stored list and the listeners.
     */
    public void setList(List list) {
        this.list = list;

        DynamicHeightDraweeView detailCover = (DynamicHeightDraweeView) findViewById(R.id.detail_cover);
        TextView share_list_name = (TextView) findViewById(R.id.share_list_name);
        TextView list_num = (TextView) findViewById(R.id.list_num);
        TextView favor_count = (TextView) findViewById(R.id.favor_count);

        View share_trigger = findViewById(R.id.share_trigger);
        ImageView share_trigger_image = (ImageView) findViewById(R.id.share_trigger_image);
        View lock_shade = findViewById(R.id.lock_shade);

        View qqButtonGroup = findViewById(R.id.detail_qq_btn_group);
        View wechatButtonGroup = findViewById(R.id.detail_wechat_btn_group);
        View timelineButtonGroup = findViewById(R.id.detail_timeline_btn_group);
        View webiboButtonGroup = findViewById(R.id.detail_weibo_btn_group);


        qqButtonGroup.setOnClickListener(new OnClick());
        wechatButtonGroup.setOnClickListener(new OnClick());
        timelineButtonGroup.setOnClickListener(new OnClick());
        webiboButtonGroup.setOnClickListener(new OnClick());


        // The cover is set only when it has a path; otherwise the view keeps whatever it showed
        // before.
        if (list.getCover() != null && list.getCover().getAutoPath() != null) {
            detailCover.setHeightRatio(1.0);
            detailCover.setEmoticon(list.getCover());
        }

        share_list_name.setText(list.getName());
        // A count of 12 shows as "(12)"; the collect count below is shown bare, e.g. "7".
        list_num.setText("(" + list.getCount() + ")");
        favor_count.setText(""+list.getCollect());

    }


    //自动点击一次分享开关
    public void autoShift(){
        // Fires whatever listener share_trigger has, exactly as a user tap would.
        View share_trigger = findViewById(R.id.share_trigger);
        share_trigger.callOnClick();
    }



    /**
     * EventBus delivers onEvent on the posting thread, and this body shows Toasts, dialogs and
     * posts to the view, so the event is expected to come from the main thread.
     */
    public void onEvent(ShareTriggerEvent event) {

        if (!event.sucess) {
            Toast.makeText(getContext(), "分享失败,请重试!", Toast.LENGTH_SHORT).show();

        } else {

            // An empty afterOperation matches no case, so an event with no pending channel only
            // resets the field.
            switch (afterOperation) {
                case "qq":
                    list.share(afterOperation);
                    RecordOperation.recordEvent(getContext(), "我的列表-分享列表-qq");

                    break;
                case "wechat":
                    // The dialog is shown before the WeChat check, so when WeChat is missing it is
                    // closed again with closeInTime(1L) before returning.
                    LoadingDialog wdialog = new LoadingDialog();
                    // The cast requires this view's context to be a FragmentActivity; any other
                    // context throws ClassCastException.
                    wdialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), null);
                    if (!FacehubApi.getApi().wechat.hasWechat(getContext())) {
                        Toast.makeText(getContext(), "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                        wdialog.closeInTime(1L);
                        return;
                    }
                    // The share call is delayed 500 ms after the loading dialog is shown, and the
                    // dialog is dismissed separately through closeInTime.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            list.share("wechat");
                        }
                    }, 500);
                    wdialog.closeInTime(3L);
                    RecordOperation.recordEvent(getContext(), "我的列表-分享列表-微信");
                    break;
                case "timeline":
                    // Unlike the WeChat case, the install check comes first, so no dialog is
                    // created when WeChat is absent.
                    if (!FacehubApi.getApi().wechat.hasWechat(getContext())) {
                        Toast.makeText(getContext(), "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LoadingDialog tdialog = new LoadingDialog();
                    tdialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), null);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            list.share("timeline");
                        }
                    }, 500);
                    tdialog.closeInTime(2L);

                    RecordOperation.recordEvent(getContext(), "我的列表-分享列表-朋友圈");
                    break;
                case "weibo":
                    list.share(afterOperation);
                    RecordOperation.recordEvent(getContext(), "我的列表-分享列表-微博");

                    break;
            }
            // Cleared after a successful event so a later event does not repeat the same share.
            afterOperation = "";
        }
    }





    class OnClick implements OnClickListener {
        @Override
        public void onClick(View v) {

            // Only the yes state shares immediately; any other state takes the else branch, which
            // defers the share until onEvent.
            if (list.isCanShare().equals(List.ShareState.yes)) {
                switch (v.getId()) {
                    case R.id.detail_qq_btn_group:
                        // The cast requires the view's context to be an Activity; it is handed to
                        // FacehubApi before list.share("qq") is called.
                        FacehubApi.setActivity((Activity) v.getContext());
                        list.share("qq");
                        RecordOperation.recordEvent(getContext(), "我的列表-分享列表-qq");

                        break;
                    case R.id.detail_wechat_btn_group:
                        LoadingDialog wdialog = new LoadingDialog();
                        wdialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), null);
                        if (!FacehubApi.getApi().wechat.hasWechat(getContext())) {
                            Toast.makeText(getContext(), "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                            wdialog.closeInTime(1L);
                            return;
                        }
                        // Posted on the tapped view with the same 500 ms delay that onEvent uses
                        // for WeChat.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list.share("wechat");
                            }
                        }, 500);
                        wdialog.closeInTime(3L);
                        RecordOperation.recordEvent(getContext(), "我的列表-分享列表-微信");
                        break;
                    case R.id.detail_timeline_btn_group:
                        if (!FacehubApi.getApi().wechat.hasWechat(getContext())) {
                            Toast.makeText(getContext(), "未安装微信，无法发送", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LoadingDialog tdialog = new LoadingDialog();
                        tdialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), null);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list.share("timeline");
                            }
                        }, 500);
                        tdialog.closeInTime(2L);

                        RecordOperation.recordEvent(getContext(), "我的列表-分享列表-朋友圈");
                        break;
                    case R.id.detail_weibo_btn_group:
                        FacehubApi.getApi().weibo.setContext((Activity) getContext());
                        list.share("weibo");
                        RecordOperation.recordEvent(getContext(), "我的列表-分享列表-微博");

                        break;
                    default:
                        Toast.makeText(v.getContext(), "分享失败,请重试", Toast.LENGTH_SHORT).show();

                        break;
                }
                // Any earlier deferred channel is dropped, so a late ShareTriggerEvent cannot
                // trigger a second share after this direct one.
                afterOperation = "";
            }else {
                // Only QQ and Weibo give the api their Activity now; the WeChat install check for
                // wechat and timeline happens later, in onEvent.
                switch (v.getId()) {
                    case R.id.detail_qq_btn_group:
                        afterOperation = "qq";
                        FacehubApi.setActivity((Activity) v.getContext());
                        list.setCanShare(true);
                        break;
                    case R.id.detail_wechat_btn_group:
                        afterOperation = "wechat";
                        list.setCanShare(true);
                        break;
                    case R.id.detail_timeline_btn_group:
                        afterOperation = "timeline";
                        list.setCanShare(true);
                        break;
                    case R.id.detail_weibo_btn_group:
                        FacehubApi.getApi().weibo.setContext((Activity) getContext());
                        afterOperation = "weibo";
                        list.setCanShare(true);
                        break;

                    default:
                        // An unknown view id leaves nothing pending, so a following event does
                        // nothing.
                        afterOperation = "";
                        Toast.makeText(v.getContext(), "分享失败,请重试", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Logged for every tap in this branch, the unknown-id case included, whether or
                // not the share later succeeds.
                RecordOperation.recordEvent(v.getContext(), "我的列表-打开列表分享");
            }



        }
    }
}
