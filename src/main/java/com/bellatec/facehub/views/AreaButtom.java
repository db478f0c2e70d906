/*
 * Bottom bar of a package detail screen with one favorite button and four share buttons, all sent
 * to a single onClick that tells them apart by reference. A favorite click goes to the
 * OnFavorListener only when the login is confirmed; otherwise it records a login event instead.
 * The share buttons work only after setPackageDetail has been called. Each one shares the package
 * to its channel and reports a RecordEvent keyed by the package id.
 */
package com.bellatec.facehub.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.api.PackageDetail;
import com.bellatec.facehub.api.RecordEvent;
import com.bellatec.facehub.api.RecordEventApi;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;

public class AreaButtom extends FrameLayout implements View.OnClickListener {
    private LinearLayout mFavorBtn;
    private LinearLayout mQqBtn;
    private LinearLayout mWechatBtn;
    private LinearLayout mTimelineBtn;
    private LinearLayout mWeiboBtn;
    private PackageDetail pkgDetail;
    OnFavorListener mOnFavorListener;

    public AreaButtom(Context context) {
        this(context, null);
    }

    public AreaButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = View.inflate(context, R.layout.area_buttom, null);
        addView(view);
        mFavorBtn = (LinearLayout) view.findViewById(R.id.favor_btn_group_id);
        mQqBtn = (LinearLayout) view.findViewById(R.id.qq_btn_group);
        mWechatBtn = (LinearLayout) view.findViewById(R.id.wechat_btn_group);
        mTimelineBtn = (LinearLayout) view.findViewById(R.id.timeline_btn_group);
        mWeiboBtn = (LinearLayout) findViewById(R.id.weibo_btn_group);
        
        mFavorBtn.setOnClickListener(this);
        mQqBtn.setOnClickListener(this);
        mWechatBtn.setOnClickListener(this);
        mWeiboBtn.setOnClickListener(this);
        mTimelineBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LogEx.fastLog("@@ v==mFavorBtn:"+(v==mFavorBtn));
        // Matching is by object identity against the stored group layouts, so only these five
        // views reach the branches below.
        if (v == mFavorBtn) {
            LogEx.fastLog("@@ onFavorBtn click");
            // With no listener set, a favorite click does nothing at all, not even the login
            // event.
            if (mOnFavorListener != null) {
                if (!UtilMethods.isLoginConfirmed(v.getContext()))
                    RecordOperation.recordEvent(v.getContext(), "登录-表情包详情-收藏");
                else
                    mOnFavorListener.onFavor();
            }

        } else {
            // Share clicks that arrive before setPackageDetail are ignored.
            if (pkgDetail == null)
                return;
            if (v == mQqBtn) {
                // The view's context is cast to Activity for sharing, so this bar has to be hosted
                // in an Activity's layout.
                pkgDetail.share((Activity) v.getContext(), "qq");
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.Q4, pkgDetail.id));
            } else if (v == mWeiboBtn) {
                pkgDetail.share((Activity) v.getContext(), "weibo");
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.R4, pkgDetail.id));
            }else if (v == mWechatBtn) {
                pkgDetail.share((Activity) v.getContext(), "wechat");
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.S4, pkgDetail.id));
            } else if (v == mTimelineBtn) {
                pkgDetail.share((Activity) v.getContext(), "timeline");
                RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.T4, pkgDetail.id));
            }
        }
    }
    public void setPackageDetail(PackageDetail pkgDetail){
        this.pkgDetail=pkgDetail;
    }
    public void setOnFavorListener(OnFavorListener listener) {
        mOnFavorListener = listener;
    }

    public interface OnFavorListener {
        void onFavor();
    }
}
