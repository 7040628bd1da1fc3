/*
 * Runs PurchaseActivity under Robolectric to check plan selection, failed and successful payments
 * and the back button. open stores a user and the UserInfo preferences the activity reads, then
 * builds the activity. The helpers click through the payment method, the plan and the 立即购买 button,
 * then idle the looper until a toast appears. Payment success is switched on with PayTask.setPaid,
 * and the stored VIP date is read back from the users.
 */
package com.Galmelio.Yilaidan;

import static com.Galmelio.Yilaidan.TestSupport.DAY;
import static com.Galmelio.Yilaidan.TestSupport.app;
import static com.Galmelio.Yilaidan.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.activity.PurchaseActivity;
import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Same pattern as the stored VIP date strings, which carry no milliseconds.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    // as MainActivity opens it, after it stored the user in UserInfo
    private static ActivityController<PurchaseActivity> open(String phone, long vipDays) {
        User u = TestSupport.saveUser(phone, vipDays);
        // commit writes the preferences synchronously, so they are in place before the activity is
        // built.
        app().getSharedPreferences("UserInfo", 0).edit().putString("phone", phone).putString("vipDate", u.getVipDate().getDate()).commit();
        ActivityController<PurchaseActivity> c = Robolectric.buildActivity(PurchaseActivity.class).setup();
        idle();
        return c;
    }

    private static View plan(PurchaseActivity a, int i) {
        // Idles first so the RecyclerView has bound a holder for position i.
        idle();
        return ((RecyclerView) a.findViewById(R.id.purchase_rv)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static void clickPay(PurchaseActivity a) {
        ArrayList<View> out = new ArrayList<>();
        // The pay button is found by its text, not by an id.
        a.getWindow().getDecorView().findViewsWithText(out, "立即购买", View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
    }

    private static String awaitToast() {
        // Idles up to 200 times until any toast shows, then once more so work queued behind it
        // also runs.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String alipay60(PurchaseActivity a) {
        // Picks the Alipay group, then plan 1, which is the 60天 plan.
        a.findViewById(R.id.ll_zfb_group).performClick();
        plan(a, 1).performClick();
        // Clearing old toasts makes awaitToast wait for the toast of this payment.
        ShadowToast.reset();
        clickPay(a);
        return awaitToast();
    }

    private static String vipDate(String phone) {
        return TestSupport.users("phone", phone).get(0).getVipDate().getDate();
    }

    @Test
    public void planChoiceMovesHighlight() {
        PurchaseActivity a = open("13800000011", 10).get();
        // Plan 0 starts selected, and selecting another plan clears it.
        assertTrue(plan(a, 0).isSelected());
        plan(a, 1).performClick();
        assertFalse(plan(a, 0).isSelected());
        assertTrue(plan(a, 1).isSelected());
        assertEquals("60天", ((TextView) plan(a, 1).findViewById(R.id.item_recharge_duration)).getText().toString());
    }

    @Test
    public void alipayUnpaidLeavesVip() {
        String phone = "13800000012";
        PurchaseActivity a = open(phone, 10).get();
        String before = vipDate(phone);
        assertEquals("支付失败", alipay60(a));
        assertEquals(before, vipDate(phone));
    }

    @Test
    public void wechatWithoutAppUnpaidOnReturn() {
        String phone = "13800000013";
        ActivityController<PurchaseActivity> c = open(phone, 10);
        String before = vipDate(phone);
        clickPay(c.get());
        // Waits until the activity marks a payment as pending; pause then resume stands for coming
        // back without having paid.
        for (int i = 0; i < 200 && PurchaseActivity.payPending == 0; i++) {
            idle();
        }
        c.pause().resume();
        assertEquals("订单未支付!", awaitToast());
        assertEquals(before, vipDate(phone));
    }

    @Test
    public void paidAlipayAddsPlanDaysToLaterOfVipDateAndNow() throws Exception {
        // setPaid(true) is needed for 支付成功, and finally restores false so other tests still see
        // failed payments.
        PayTask.setPaid(true);
        try {
            String future = "13800000014";
            PurchaseActivity a = open(future, 10).get();
            long old = FORMAT.parse(vipDate(future)).getTime();
            assertEquals("支付成功", alipay60(a));
            // A VIP date 10 days ahead is later than now, so exactly 60 days are added to it.
            assertEquals(old + 60 * DAY, FORMAT.parse(vipDate(future)).getTime());

            String past = "13800000015";
            a = open(past, -10).get();
            // Start is cut to whole seconds because the stored date drops milliseconds; a now of
            // 12:00:00.700 would be stored as 12:00:00.
            long start = System.currentTimeMillis() / 1000 * 1000;
            alipay60(a);
            long end = System.currentTimeMillis();
            assertEquals("充值成功，请重启程序！", ShadowToast.getTextOfLatestToast());
            // For an expired date the toast asks for a restart and now is the base, so the new
            // date minus 60 days must fall inside the time the payment took.
            long vip = FORMAT.parse(vipDate(past)).getTime() - 60 * DAY;
            assertTrue(vip >= start && vip <= end);
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void payNeedsPhoneAndExpiredBackAsksToQuit() {
        // Built without saveUser or UserInfo, so no phone is stored and the payment is refused.
        PurchaseActivity a = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        clickPay(a);
        assertEquals("账号异常 请重新登录!", awaitToast());

        a = open("13800000016", -1).get();
        // With the VIP expired, the back button asks before quitting and keeps the activity open;
        // with one day left it just finishes.
        a.findViewById(R.id.top_left_meun).performClick();
        assertEquals("本软件已经过期！确定退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());

        a = open("13800000017", 1).get();
        a.findViewById(R.id.top_left_meun).performClick();
        assertTrue(a.isFinishing());
    }
}
