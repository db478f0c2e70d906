/*
 * A bottom bar with one favorite button and four share buttons (QQ, WeChat, timeline, Weibo),
 * inflated from area_buttom. This view is the single click listener for all five and tells them
 * apart by identity. A favorite click goes to the OnFavorListener only after a login check. A
 * share click needs a PackageDetail from setPackageDetail: it calls share with a channel string
 * and records an event tagged with the package id. Until the host calls setOnFavorListener and
 * setPackageDetail, the matching clicks do nothing.
 */
package com.bellatec.facehub.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;

public class AreaButtom extends FrameLayout implements View.OnClickListener {

    private LinearLayout mFavorBtn;
    private LinearLayout mQqBtn;
    private LinearLayout mWechatBtn;
    private LinearLayout mTimelineBtn;
    private LinearLayout mWeiboBtn;

    /**
     * Null until setPackageDetail is called, and while null every share click is ignored.
     */
    private PackageDetail pkgDetail;
    /**
     * Left package-private, so classes in the same package can also read or replace it directly.
     */
    OnFavorListener mOnFavorListener;

    public AreaButtom(Context context) {
        this(context, null);
    }

    public AreaButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and then added, so the layout becomes the single child of this
        // FrameLayout.
        View view = View.inflate(context, R.layout.area_buttom, null);
        addView(view);

        mFavorBtn = (LinearLayout) view.findViewById(R.id.favor_btn_group_id);
        mQqBtn = (LinearLayout) view.findViewById(R.id.qq_btn_group);
        mWechatBtn = (LinearLayout) view.findViewById(R.id.wechat_btn_group);
        mTimelineBtn = (LinearLayout) view.findViewById(R.id.timeline_btn_group);
        // Searched from this view instead of from view, which still finds it because view was
        // added as a child above.
        mWeiboBtn = (LinearLayout) findViewById(R.id.weibo_btn_group);

        mFavorBtn.setOnClickListener(this);
        mQqBtn.setOnClickListener(this);
        mWechatBtn.setOnClickListener(this);
        mWeiboBtn.setOnClickListener(this);
        mTimelineBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LogEx.fastLog("@@ v==mFavorBtn:" + (v == mFavorBtn));
        if (v == mFavorBtn) {
            LogEx.fastLog("@@ onFavorBtn click");
            // With no listener set, a favorite click does nothing, not even the login event.
            if (mOnFavorListener != null){
                // If login isn't confirmed, only an event is recorded and onFavor isn't called.
                if (!UtilMethods.isLoginConfirmed(v.getContext())) {
                    RecordOperation.recordEvent(v.getContext(), "登录-表情包详情-收藏");
                }else{
                    mOnFavorListener.onFavor();
                }
            }
        } else if(pkgDetail != null) {
            if (v == mQqBtn) {
                LogEx.fastLog("@@@@ share qq!!");
                // The cast needs the view to sit in an Activity context; any other context throws
                // ClassCastException here.
                pkgDetail.share((Activity) v.getContext(), "qq");
                // Each channel pairs with its own event key, for example QQ with Q4 and Weibo with
                // R4, plus the package id.
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.Q4, pkgDetail.id));
            } else if (v == mWeiboBtn) {
                LogEx.fastLog("@@@@ share weibo!!");
                pkgDetail.share((Activity) v.getContext(), "weibo");
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.R4, pkgDetail.id));
            } else if (v == mWechatBtn) {
                LogEx.fastLog("@@@@ share wexin!!");
                pkgDetail.share((Activity) v.getContext(), "wechat");
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.S4, pkgDetail.id));

            } else if (v == mTimelineBtn) {
                LogEx.fastLog("@@@@ share timeline!!");
                pkgDetail.share((Activity) v.getContext(), "timeline");
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.T4, pkgDetail.id));
            }
        }
    }

    public void setPackageDetail(PackageDetail pkg){
        this.pkgDetail = pkg;
    }

    public void setOnFavorListener(OnFavorListener onFavorListener){
        this.mOnFavorListener = onFavorListener;
    }

    /**
     * The host implements this to run the favorite action once the login check passes.
     */
    public interface OnFavorListener{
        void onFavor();
    }

}
