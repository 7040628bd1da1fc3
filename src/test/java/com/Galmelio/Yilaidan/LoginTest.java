/*
 * Covers the login screen's phone and WeChat sign-in flows under Robolectric against a local Bmob
 * user table. It checks registering a new phone with a seven-day trial, moving a known phone to
 * this device, logging in again from the stored card, and finding or binding a user by WeChat
 * openId. It also checks the error paths: a failing user store, a cancelled code, and WeChat
 * answers other than success. Every successful sign-in must toast, start the main screen with the
 * phone as a sticky EventBus event and finish the login screen.
 */
package com.Galmelio.Yilaidan;

import static org.junit.Assert.*;
import static com.Galmelio.Yilaidan.TestSupport.wechat;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.activity.LoginActivity;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.Galmelio.Yilaidan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.helper.DeviceUtil;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13812345678";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * With smsButton, the helper clicks the view showing the phone-login label, which opens the
     * code dialog that sms() answers.
     */
    private static LoginActivity login(boolean smsButton) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (smsButton) {
            ArrayList<View> found = new ArrayList<>();
            login.getWindow().getDecorView().findViewsWithText(found, "手机号登录", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        return login;
    }

    /** Answers the SMS stand-in: the phone and OK, or Cancel for null. */
    private static void sms(String phone) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The phone goes into the dialog's android.R.id.edit field. The negative button cancels
        // the code.
        if (phone != null) ((EditText) dialog.findViewById(android.R.id.edit)).setText(phone);
        dialog.getButton(phone == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Saves a 30-day user for PHONE, then sets the serial and openId through an update whose
     * result is ignored. The idle lets the update finish before the test goes on.
     */
    private static User savedWith(String sn, String openId) {
        User user = TestSupport.saveUser(PHONE, 30);
        user.setSN(sn);
        user.setOpenId(openId);
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) { }
        });
        TestSupport.idle();
        return user;
    }

    private static void assertOpensMain(LoginActivity login, String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHONE, EventBus.getDefault().getStickyEvent(String.class));
        assertTrue(login.isFinishing());
    }

    private static void assertTrial(User user) throws Exception {
        // The VIP date is stored as "yyyy-MM-dd HH:mm:ss" text. It must lie seven days ahead
        // within two minutes, and the SN must be this device's serial.
        long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(user.getVipDate().getDate()).getTime() - System.currentTimeMillis();
        assertEquals(7 * TestSupport.DAY, left, 120_000);
        assertEquals(DeviceUtil.getSerialNumber(TestSupport.app()), user.getSN());
    }

    @Test
    public void newPhoneRegistersWithSevenDayVipAndOpensMain() throws Exception {
        LoginActivity login = login(true);
        sms(PHONE);
        assertOpensMain(login, "注册完成！");
        List<User> rows = TestSupport.users("phone", PHONE);
        assertEquals(1, rows.size());
        assertTrial(rows.get(0));
    }

    @Test
    public void knownPhoneLogsInAndTakesThisDevice() {
        // The stored user belongs to another device. Logging in must move it to this device's
        // serial without creating a second row.
        savedWith("other-device", null);
        LoginActivity login = login(true);
        sms(PHONE);
        assertOpensMain(login, "登陆成功！");
        List<User> rows = TestSupport.users("phone", PHONE);
        assertEquals(1, rows.size());
        assertEquals(DeviceUtil.getSerialNumber(TestSupport.app()), rows.get(0).getSN());
    }

    @Test
    public void storedPhoneCardLogsInAgain() {
        TestSupport.saveUser(PHONE, 30);
        // A phone under "LastUserInfo" makes the login screen show a card that keeps the first
        // three and last four digits, with a one-tap login button.
        TestSupport.app().getSharedPreferences("LastUserInfo", 0).edit().putString("phone", PHONE).commit();
        LoginActivity login = login(false);
        assertEquals("138****5678", ((TextView) login.findViewById(R.id.tv_number)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();
        assertOpensMain(login, "登陆成功！");
    }

    @Test
    public void wechatProfileFindsUserByOpenIdAndOpensMain() throws Exception {
        savedWith("other-device", "oid");
        LoginActivity login = login(false);
        wechat("oid");
        assertOpensMain(login, "登陆成功！");
        assertEquals("微信名", TestSupport.users("openId", "oid").get(0).getNickName());
    }

    @Test
    public void wechatProfileWithoutUserBindsPhoneWithTrial() throws Exception {
        LoginActivity login = login(false);
        // No user has this openId, so the screen asks for a phone to bind and stays open. The SMS
        // step then creates a user with the openId, the phone and the trial.
        wechat("oid2");
        assertEquals("请绑定手机号码！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        sms(PHONE);
        assertOpensMain(login, "注册完成！");
        User bound = TestSupport.users("openId", "oid2").get(0);
        assertEquals(PHONE, bound.getPhone());
        assertTrial(bound);
        // Starting the main screen for the phone afterwards must load the bound user, with its
        // openId, into User.user.
        assertFalse(TestSupport.startMain(PHONE).get().isFinishing());
        assertEquals("oid2", User.user.getOpenId());
    }

    /** The User table of the Bmob stand-in made unreadable: every query of it fails. */
    private static void breakUserStore() throws Exception {
        File store = new File(TestSupport.app().getFilesDir(), "bmob");
        store.mkdirs();
        try (FileWriter w = new FileWriter(new File(store, "User.json"))) {
            // A lone '{' is not valid JSON, so loading the table file fails.
            w.write("{");
        }
    }

    @Test
    public void bmobErrorAndSmsCancelCloseLoginAndWechatScreen() throws Exception {
        // Three cases run in sequence: a store failure after the code, a store failure during the
        // WeChat lookup that closes both screens, and a cancelled code. Each is expected to finish
        // the login screen.
        breakUserStore();
        LoginActivity login = login(true);
        sms(PHONE);
        assertEquals("服务器异常！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = login(false);
        WXEntryActivity wx = wechat("oid");
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing() && wx.isFinishing());

        login = login(true);
        sms(null);
        assertEquals("异常！ 请重启再尝试登陆！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void bindRefusesBoundPhoneAndFailedCode() throws Exception {
        TestSupport.saveUser(PHONE, 30);
        LoginActivity login = login(false);
        // The WeChat screen finishes once it hands over the profile. The code step then refuses
        // PHONE because a user already holds it, and no second row is written.
        assertTrue(wechat("oid3").isFinishing());
        sms(PHONE);
        assertEquals("该手机已绑定！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(1, TestSupport.users("phone", PHONE).size());
        wechat("oid3");
        // Cancelling the code while binding only shows a toast and keeps the login screen open,
        // unlike in the plain phone flow.
        sms(null);
        assertEquals("验证码异常！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        wechat("oid3");
        // Breaking the store after the WeChat step makes the bind's query fail, which ends the
        // login screen.
        breakUserStore();
        sms(PHONE);
        assertEquals("服务器异常！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wechatCodeTheApiRefusesEndsTheSignIn() throws Exception {
        LoginActivity login = login(false);
        // With null, the test expects a login-failure toast that closes only the WeChat screen and
        // leaves the login screen open.
        WXEntryActivity wx = wechat(null);
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wechatAnswersOtherThanOkCloseTheScreen() {
        // The arrays are matched by index: each answer gets the code at the same position and must
        // produce the toast at that position. A successful share is included because share answers
        // also close the screen.
        BaseResp[] answers = {new SendAuth.Resp(), new SendAuth.Resp(), new SendMessageToWX.Resp(), new SendMessageToWX.Resp()};
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL};
        String[] toasts = {"你取消了登陆！", "你拒绝了登陆！", "分享成功！", "你取消了分享！"};
        for (int i = 0; i < answers.length; i++) {
            WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            answers[i].errCode = codes[i];
            wx.onResp(answers[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(wx.isFinishing());
        }
    }
}
