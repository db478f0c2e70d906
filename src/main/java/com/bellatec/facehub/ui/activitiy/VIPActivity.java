/*
 * Shows the user's VIP state and three purchase plans, whose month counts and prices come from
 * parallel integer array resources. Tapping a plan records its months and price, marks only that
 * tile selected, writes the price into the confirm button, enables it and recomputes the expiry
 * hint. Confirm opens VipPayChooseDialog with the plan in its arguments; WeChat starts chargeVip,
 * and Alipay only shows a toast. EventBus delivers avatar downloads and WeChat pay results; a pay
 * result redraws user info at once and again after a server fetch.
 */
package com.bellatec.facehub.ui.activitiy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.R;
import com.bellatec.facehub.events.HeadDownloadEvent;
import com.bellatec.facehub.events.WechatPayEvent;
import com.bellatec.facehub.framework.BaseActivity;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.dialog.TypeSelectListener;
import com.bellatec.facehub.ui.dialog.VipPayChooseDialog;
import com.bellatec.facehub.ui.view.SpImageView;
import com.bellatec.facehub.utils.DateUtils;
import com.bellatec.facehub.utils.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * VIP Activity.
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Captured by the payment callbacks for chargeVip and the failure toast.
     */
    private Context mContext = this;

    private TextView mVipLimitHint;//会员限制提示
    private TextView mVipLimitDateText;//会员到期时间文字描述

    private View mPrice0Btn;
    private View mPrice1Btn;
    private View mPrice2Btn;

    private TextView mDurationText0;
    private TextView mDurationText1;
    private TextView mDurationText2;
    private TextView mPrice0;
    private TextView mPrice1;
    private TextView mPrice2;

    /**
     * Filled by refreshPrices and indexed 0 to 2 by the three plan tiles, so it must be loaded
     * before any tile click.
     */
    private int[] durations;
    private int[] prices;

    private Button mConfirmVipBtn;
    /**
     * -1 means no plan has been chosen; refreshVipHint and the confirm check both depend on that
     * value.
     */
    private int mSelectedDurationMonth = -1;//选择的开通会员的月份数
    private int mPrice = 0;//选择开通会员的价格(元)

    private SpImageView mAvatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        // initViews runs first because refreshPrices and refreshUserInfo write into the views it
        // looks up; the hint drawn here sees no selection yet.
        initViews();
        refreshPrices();
        refreshUserInfo();

        EventBus.getDefault().register(this);
    }


    private void initViews() {
        mAvatarView = (SpImageView) findViewById(R.id.vip_avatar);
        mVipLimitHint = (TextView) findViewById(R.id.vip_limit_hint);
        mVipLimitDateText = (TextView) findViewById(R.id.vip_limit_date);

        mPrice0Btn = findViewById(R.id.vip_price_0);
        mPrice1Btn = findViewById(R.id.vip_price_1);
        mPrice2Btn = findViewById(R.id.vip_price_2);

        mDurationText0 = (TextView) findViewById(R.id.duration_0);
        mDurationText1 = (TextView) findViewById(R.id.duration_1);
        mDurationText2 = (TextView) findViewById(R.id.duration_2);

        mPrice0 = (TextView) findViewById(R.id.price_0);
        mPrice1 = (TextView) findViewById(R.id.price_1);
        mPrice2 = (TextView) findViewById(R.id.price_2);

        mConfirmVipBtn = (Button) findViewById(R.id.confirm_vip_btn);


        mPrice0Btn.setOnClickListener(this);
        mPrice1Btn.setOnClickListener(this);
        mPrice2Btn.setOnClickListener(this);
        mConfirmVipBtn.setOnClickListener(this);

        // Stays disabled until a plan tile click enables it.
        mConfirmVipBtn.setEnabled(false);

        findViewById(R.id.back_title_back_img).setOnClickListener(this);
    }


    /**
     * 刷新当前用户信息.(头像，昵称，VIP状态)
     */
    private void refreshUserInfo() {
        User user = FacehubApi.getApi().getUser();

        TextView userNameText = (TextView)findViewById(R.id.vip_user_name);
        userNameText.setText(user.getNickname());
        // Activated is cleared and then set again only for a VIP, so the name's look follows the
        // current VIP state on every refresh.
        userNameText.setActivated(false);
        if (user.isVip()) {
            userNameText.setActivated(true);
        }

        // With no local avatar path only a download is started; the HeadDownloadEvent handler
        // shows the avatar when that event arrives.
        if (user.getAvatarPath() == null)
            user.downloadHeader();
        else
            mAvatarView.displayFile(user.getAvatarPath());

        refreshVipHint();
    }


    /**
     * 刷新VIP状态提示.
     */
    private void refreshVipHint() {
        User user = FacehubApi.getApi().getUser();
        String dateStr = "";
        String tempVipHintStr = "";

        // Formatted on every call, but only the VIP case with no plan chosen shows it directly.
        String vipExpire = DateUtils.formatYYYYMMDD(user.getVipExpire());
        Logger.d("hehe", "VIP 到期时间 : " + vipExpire);

        // Reset to visible on every call, because the non-VIP case with no plan hides it.
        mVipLimitDateText.setVisibility(View.VISIBLE);

        // There are four cases. A VIP with no plan sees the remaining-time text and the current
        // expiry. A VIP with a plan sees the renew text and the expiry moved on by that many
        // months. A non-VIP with no plan sees only the none text. A non-VIP with a plan sees the
        // new text and DateUtils.timeAfterMonth of the chosen count, so a 3-month tile passes 3.
        if (user.isVip()) {//已开通

            if (mSelectedDurationMonth < 0) {//未选择
                tempVipHintStr = getString(R.string.vip_limit_remain);
                dateStr = vipExpire;
            } else {
                tempVipHintStr = getString(R.string.vip_limit_renew);
                dateStr = DateUtils.timeAfterMonth(user.getVipExpire() , mSelectedDurationMonth);
            }
        } else {//未开通

            if (mSelectedDurationMonth < 0) {//未选择
                mVipLimitHint.setText(R.string.vip_limit_none);
                mVipLimitDateText.setVisibility(View.GONE);
                // Returns early so the shared setText calls below do not overwrite the none text.
                return;
            } else {
                tempVipHintStr = getString(R.string.vip_limit_new);
                dateStr = DateUtils.timeAfterMonth(mSelectedDurationMonth);
            }
        }

        mVipLimitHint.setText(tempVipHintStr);
        mVipLimitDateText.setText(dateStr);
    }

    public void onEventMainThread(HeadDownloadEvent event) {
        mAvatarView.displayFile(FacehubApi.getApi().getUser().getAvatarPath());
    }

    /**
     * 微信支付结果事件, 刷新当前用户信息
     */
    public void onEventMainThread(WechatPayEvent event) {
        // Redraws at once from the cached user, then fetches user info from the server and redraws
        // again whether the fetch succeeds or fails.
        refreshUserInfo();
        FacehubApi.getApi().getUser().getUserInfo(new ResultHandlerInterface() {
            @Override
            public void onResponse(Object response) {
                refreshUserInfo();
            }

            @Override
            public void onError(Exception e) {
                refreshUserInfo();
            }
        });
    }

    /**
     * 获取xml中的价格set,动态附加到视图数据上.
     */
    private void refreshPrices() {
        durations = getResources().getIntArray(R.array.vip_durations);
        prices = getResources().getIntArray(R.array.vip_prices);
        TextView[] textDurations = {mDurationText0, mDurationText1, mDurationText2};
        TextView[] textPrices = {mPrice0, mPrice1, mPrice2};
        // The loop is bounded by durations.length but also indexes prices and the three-element
        // view arrays, so vip_prices needs at least as many entries as vip_durations, which may
        // hold at most three.
        for (int i = 0; i < durations.length; i++) {
            String tempDurationString = String.format(getString(R.string.vip_duration_certain), durations[i]);
            textDurations[i].setText(tempDurationString);
            String tempPriceString = String.format(getString(R.string.vip_price_certain), prices[i]);
            textPrices[i].setText(tempPriceString);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy(), pairing with the register call at the end of
        // onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The back icon is checked by id before the tile comparisons, which use view identity.
        if (v.getId() == R.id.back_title_back_img)
        {
            finish();
            return;
        }

        // Each tile branch keeps exactly one tile selected and copies its array entry into the
        // selection fields before the hint is recomputed.
        if (v == mPrice0Btn) {
            mSelectedDurationMonth = durations[0];
            mPrice = prices[0];
            mPrice0Btn.setSelected(true);
            mPrice1Btn.setSelected(false);
            mPrice2Btn.setSelected(false);

            mConfirmVipBtn.setText(String.format(getString(R.string.vip_confirm_btn), mPrice));
            mConfirmVipBtn.setEnabled(true);

            refreshVipHint();
        } else if (v == mPrice1Btn) {
            mSelectedDurationMonth = durations[1];
            mPrice = prices[1];
            mPrice0Btn.setSelected(false);
            mPrice1Btn.setSelected(true);
            mPrice2Btn.setSelected(false);

            mConfirmVipBtn.setText(String.format(getString(R.string.vip_confirm_btn), mPrice));
            mConfirmVipBtn.setEnabled(true);

            refreshVipHint();
        } else if (v == mPrice2Btn) {
            mSelectedDurationMonth = durations[2];
            mPrice = prices[2];
            mPrice0Btn.setSelected(false);
            mPrice1Btn.setSelected(false);
            mPrice2Btn.setSelected(true);

            mConfirmVipBtn.setText(String.format(getString(R.string.vip_confirm_btn), mPrice));
            mConfirmVipBtn.setEnabled(true);

            refreshVipHint();
        } else if (v == mConfirmVipBtn) {
            // Both values must be positive, which rules out the initial -1 and 0 should confirm
            // somehow fire with no plan chosen.
            if (mSelectedDurationMonth > 0 && mPrice > 0) {
                LogEx.fastLog("开通会员: " + mSelectedDurationMonth + " 个月 || " + mPrice + " 元");

                VipPayChooseDialog vipDialog = new VipPayChooseDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("duration", mSelectedDurationMonth);
                bundle.putInt("price", mPrice);
                vipDialog.setArguments(bundle);
                vipDialog.setTypeSelectListener(new TypeSelectListener() {
                    @Override
                    public void onTypeSelected(String type) {
                        // Only these two type strings act; any other type returned by the dialog
                        // does nothing.
                        if (type.equals("ALI_PAY")) {
                            Toast.makeText(getApplicationContext(), "暂不支持支付宝支付！", Toast.LENGTH_SHORT).show();
                        } else if (type.equals("WECHAT_PAY")) {
                            // Months are turned into a count at 30 per month, so a 3-month plan
                            // passes 90.
                            FacehubApi.getApi().chargeVip(mContext, mSelectedDurationMonth * 30, new ResultHandlerInterface() {
                                @Override
                                public void onResponse(Object response) {
                                    // Success only logs; the screen updates when the
                                    // WechatPayEvent handler runs.
                                    LogEx.fastLog("Vip success . ");
                                }

                                @Override
                                public void onError(Exception e) {
                                    Logger.e("hehe", "Vip fail . " + e);
                                    ViewUtils.toast(mContext, "开通失败，请重试!");
                                }
                            });
                        }
                    }
                });
                vipDialog.show(this);
            }
        }
    }
}
