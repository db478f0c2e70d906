/*
 * Provides the bottom action bar of a sticker-package detail screen, with favor, QQ, WeChat,
 * Timeline, Weibo, more-share and batch-download buttons. Every button routes its click to
 * onClick, which compares the clicked view against the stored button fields. The favor button goes
 * to the listener set by setOnFavorListener and works without a package. Every other action needs
 * the package given to setPackageDetail: shares call its share method and record a RecordEvent,
 * and download saves its emoticons locally through EmoticonSavingManager. The more-share dialog
 * reuses the same share-and-record steps for weibo and timeline only.
 */
package com.bellatec.facehub.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.ProgressInterface;
import com.bellatec.facehub.http.api.RecordEventApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.PackageDetail;
import com.bellatec.facehub.models.RecordEvent;
import com.bellatec.facehub.ui.dialog.ShareMoreDialog;
import com.bellatec.facehub.ui.dialog.TypeSelectListener;
import com.bellatec.facehub.utils.EmoticonSavingManager;
import com.bellatec.facehub.utils.RecordOperation;
import com.bellatec.facehub.utils.UtilMethods;

public class AreaBottom extends FrameLayout implements View.OnClickListener {
    private LinearLayout mFavorBtn;
    private LinearLayout mQqBtn;
    private LinearLayout mWechatBtn;
    private LinearLayout mTimelineBtn;
    private LinearLayout mWeiboBtn;

    private LinearLayout mMoreShareBtn;//更多分享
    private LinearLayout mDownloadBtn;//批量下载

    /**
     * Null until setPackageDetail is called; while it is null, every share and download click does
     * nothing, and so does any choice from the more-share dialog.
     */
    private PackageDetail pkgDetail;
    /**
     * With no listener set, a favor click only logs and returns.
     */
    OnFavorListener mOnFavorListener;

    private ShareMoreDialog mMoreShareDialog;



    public AreaBottom(Context context) {
        this(context, null);
    }

    public AreaBottom(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = View.inflate(context, R.layout.area_bottom, null);
        addView(view);

        mFavorBtn = (LinearLayout) view.findViewById(R.id.favor_btn_group_id);

        mQqBtn = (LinearLayout) view.findViewById(R.id.qq_btn_group);
        mWechatBtn = (LinearLayout) view.findViewById(R.id.wechat_btn_group);
        mTimelineBtn = (LinearLayout) view.findViewById(R.id.timeline_btn_group);
        mWeiboBtn = (LinearLayout) findViewById(R.id.weibo_btn_group);
        mMoreShareBtn=(LinearLayout)findViewById(R.id.more_btn_group);
        mDownloadBtn=(LinearLayout)findViewById(R.id.download_btn_group);

        mFavorBtn.setOnClickListener(this);
        mQqBtn.setOnClickListener(this);
        mWechatBtn.setOnClickListener(this);
        mWeiboBtn.setOnClickListener(this);
        mTimelineBtn.setOnClickListener(this);
        mMoreShareBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);

        // One dialog is created per view and reused for every tap on the more button; its listener
        // reads pkgDetail when a type is picked, so a package set after construction is still
        // used.
        mMoreShareDialog=new ShareMoreDialog();
        mMoreShareDialog.setTypeSelectListener(new TypeSelectListener() {
            @Override
            public void onTypeSelected(String type) {
                if(pkgDetail==null||type==null) return;

                // Only "weibo" and "timeline" are handled; any other type string is ignored. Each
                // records the same event key as the matching direct button, R4 for weibo and T4
                // for timeline.
                if(type.equals("weibo")){
                    LogEx.fastLog("@@@@ share weibo!!");
                    // getContext() must be an Activity, or this cast throws ClassCastException.
                    pkgDetail.share((Activity) getContext(), "weibo");
                    RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.R4, pkgDetail.id));
                }else if(type.equals("timeline")){
                    LogEx.fastLog("@@@@ share timeline!!");
                    pkgDetail.share((Activity) getContext(), "timeline");
                    RecordEventApi.getInstance().update(new RecordEvent(RecordEvent.EventKey.T4, pkgDetail.id));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        LogEx.fastLog("@@ v==mFavorBtn:" + (v == mFavorBtn));
        // Favor is handled before the pkgDetail check, so it works even before a package is set.
        if (v == mFavorBtn) {
            LogEx.fastLog("@@ onFavorBtn click");
            if (mOnFavorListener != null) {
                // When login is not confirmed, the attempt is recorded as an event and onFavor is
                // skipped.
                if (!UtilMethods.isLoginConfirmed(v.getContext())) {
                    RecordOperation.recordEvent(v.getContext(), "登录-表情包详情-收藏");
                    return;
                }

                mOnFavorListener.onFavor();
            }
            return;
        }


        if(pkgDetail==null) return;

        // Each direct share passes a platform key to share and records its own event key: Q4 for
        // qq, R4 for weibo, S4 for wechat, T4 for timeline.
        if (v == mQqBtn) {
            LogEx.fastLog("@@@@ share qq!!");
            pkgDetail.share((Activity) v.getContext(), "qq");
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

        } else if (v == mMoreShareBtn) {
            mMoreShareDialog.show(v.getContext());


        }else if(v==mDownloadBtn){
            // Users who fail the VIP check stop here, before any toast or saving starts.
            if(!UtilMethods.isUserVipConfirmed(v.getContext())){
                return;
            }

            Toast.makeText(getContext(), getContext().getString(R.string.patch_saving_starts), Toast.LENGTH_SHORT).show();

            // Saves pkgDetail.details under a folder named from pkgDetail.name; onResponse
            // receives the result as an EmoticonSavingManager.SaveResult.
            EmoticonSavingManager.getInstance().saveEmosToLocal(pkgDetail.name, pkgDetail.details, new ResultHandlerInterface() {
                @Override
                public void onResponse(Object obj) {
                    EmoticonSavingManager.SaveResult saveResult=(EmoticonSavingManager.SaveResult)obj;

                    String msg="批量下载完成!\n已下载至\"手机存储/面馆表情/"+saveResult.folderName+"\"";

                    int success=saveResult.success;
                    int fail=saveResult.fail;
                    // Counts are appended only when something failed: success 10 and fail 2
                    // appends "(成功 10 , 失败 : 2)", while fail 0 leaves only the completion text
                    // with the folder name.
                    if(fail!=0){
                        msg+="\n(成功 "+success+" , 失败 : "+fail+")";
                    }

                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(getContext().getApplicationContext(), "下载出错!请重试!", Toast.LENGTH_SHORT).show();
                }

            }, new ProgressInterface() {
                @Override
                public void onProgress(double p) {
                    // Progress is only logged; nothing on screen shows it.
                    LogEx.fastLog("表情包批量下载 : "+p+" %");
                }
            });
        }
    }


    public void setPackageDetail(PackageDetail pkgDetail) {
        this.pkgDetail = pkgDetail;
    }


    public void setOnFavorListener(OnFavorListener listener) {
        this.mOnFavorListener = listener;
    }

    public interface OnFavorListener {
        void onFavor();
    }
}
