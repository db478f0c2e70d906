package com.bellatec.facehub.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bellatec.facehub.AppTestSupport;
import com.bellatec.facehub.R;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.bellatec.facehub.models.User;
import com.bellatec.facehub.ui.activitiy.VIPActivity;
import com.bellatec.facehub.ui.page.NavDrawerLeft;
import com.bellatec.facehub.wxapi.WXPayEntryActivity;
import com.bellatec.facehub.wxapi.Wechat;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The VIP screen from the drawer: choosing a period, the order, the WeChat pay answer. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Each test logs its own user in, after a logout (a user left logged in would let
     * loginByPhone return before the new login is done). Wechat keeps the IWXAPI of the first
     * context it is given, for the process's life; each test here has its own Application, so
     * each starts with a new Wechat, as a new process would.
     */
    @Before
    public void loggedOutWithNewWechat() {
        FacehubApi.getApi().logout();
        FacehubApi.getApi().wechat = new Wechat();
    }

    /** Closes what a test opened: the pay stand-in answers unpaid again, the VIP state is closed. */
    @After
    public void closeVip() {
        // The paid flag is static and would otherwise carry into the next test.
        WXAPIFactory.setPaidForTest(false);
        User user = FacehubApi.getApi().getUser();
        if (user.isVip()) {
            // An expiry of 0 is long past, so the server's user_info reports no VIP.
            StubServer.setVip(user.getId(), 0);
            // Re-reads the server's state; the handlers stay empty because the wait below checks
            // isVip itself.
            user.getUserInfo(new ResultHandlerInterface() {
                @Override
                public void onResponse(Object response) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
            AppTestSupport.await(() -> !user.isVip());
        }
        FacehubApi.getApi().logout();
    }

    /**
     * Opens the VIP screen through the drawer's VIP button, as a logged-in user does. The drawer
     * (ui/page/NavDrawerLeft) is hosted alone, in a plain FragmentActivity as its click expects.
     */
    private VIPActivity openFromDrawer(String phone) {
        AppTestSupport.loginByPhone(phone);
        // setup() takes the host through create, start, resume and visible before the drawer is
        // clicked.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavDrawerLeft drawer = new NavDrawerLeft(host);
        host.setContentView(drawer);
        drawer.findViewById(R.id.vip_btn).performClick();
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(VIPActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(VIPActivity.class, started).setup().get();
    }

    /** Chooses the 3-month plan, confirms, and picks WeChat pay in the dialog. */
    private void payThreeMonths(VIPActivity vip) {
        vip.findViewById(R.id.vip_price_1).performClick();
        vip.findViewById(R.id.confirm_vip_btn).performClick();
        // Runs the pending commit of the choose dialog; without it findFragmentByTag gives null.
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                vip.getSupportFragmentManager().findFragmentByTag("VipPayChooseDialog");
        dialog.getDialog().findViewById(R.id.vip_pay_wechat_btn).performClick();
    }

    /** The pay answer the stand-in sent to WXPayEntryActivity, delivered there. */
    private void deliverPayAnswer(VIPActivity vip) {
        Intent[] answer = new Intent[1];
        // An array is used because a lambda cannot assign a local. The answer is looked for among
        // the application's started activities, not the VIP screen's.
        AppTestSupport.await(() -> (answer[0] = Shadows.shadowOf(vip.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
    }

    @Test
    public void orderIsMadeButUnpaidKeepsVipClosed() {
        VIPActivity vip = openFromDrawer("13800001201");
        String userId = FacehubApi.getApi().getUser().getId();
        int before = StubServer.charges().size();
        payThreeMonths(vip);
        deliverPayAnswer(vip);

        List<Map<String, Object>> charges = StubServer.charges();
        // Exactly one new order, the one this test made.
        assertEquals(before + 1, charges.size());
        Map<String, Object> order = charges.get(charges.size() - 1);
        assertEquals(userId, order.get("user_id"));
        // Read through Number because the stored value's numeric type is not fixed; a delta of 0
        // still requires exactly 90.
        assertEquals(90.0, ((Number) order.get("days")).doubleValue(), 0);
        assertEquals(1500.0, ((Number) order.get("total_fee")).doubleValue(), 0);   // 15元, as the screen shows
        PayReq pay = (PayReq) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
        // The pay request the app sent must carry the server's prepay id.
        assertEquals(order.get("prepayid"), pay.prepayId);

        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(FacehubApi.getApi().getUser().isVip());
        assertEquals("开通后会员有效期至", ((TextView) vip.findViewById(R.id.vip_limit_hint)).getText().toString());
    }

    @Test
    public void paidByTheTestOpensVip() {
        VIPActivity vip = openFromDrawer("13800001202");
        String userId = FacehubApi.getApi().getUser().getId();
        WXAPIFactory.setPaidForTest(true);
        // charge only records the order and leaves the expiry alone, so the test sets it.
        // 90L*24*3600*1000 = 7,776,000,000 ms, which needs the long; in int the product would
        // overflow past 2,147,483,647.
        StubServer.setVip(userId, System.currentTimeMillis() + 90L * 24 * 3600 * 1000);
        payThreeMonths(vip);
        deliverPayAnswer(vip);

        AppTestSupport.await(() -> vip.findViewById(R.id.vip_user_name).isActivated());
        assertTrue(FacehubApi.getApi().getUser().isVip());
        assertEquals("续费后会员有效期至", ((TextView) vip.findViewById(R.id.vip_limit_hint)).getText().toString());
    }

    /** A saved session the server no longer accepts: the order request fails and nothing is paid. */
    @Test
    public void failedOrderRequestIsToldAndNothingIsPaid() {
        VIPActivity vip = openFromDrawer("13800001203");
        User user = FacehubApi.getApi().getUser();
        // commit(), not apply(), so the file already holds the bad token when restore reads it.
        user.getContext().getSharedPreferences(User.USERDATA, Context.MODE_PRIVATE).edit()
                .putString("user_id", user.getId()).putString("auth_token", "expired").commit();
        // From here on, requests carry the token "expired", which the server's auth refuses with
        // 401.
        user.restore();
        int before = StubServer.charges().size();
        // Counts are taken after restore, so only the pay attempt below could change them.
        int sent = WXAPIFactory.sent.size();
        payThreeMonths(vip);
        AppTestSupport.await(() -> "开通失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, StubServer.charges().size());
        assertEquals(sent, WXAPIFactory.sent.size());
        assertFalse(user.isVip());
    }
}
