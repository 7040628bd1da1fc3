/*
 * Robolectric tests that drive SettingActivity the way a user would: they tap views, fill in
 * dialogs and read back the "UserConfig" preferences, the latest toast and the User rows in the
 * local Bmob store. Each helper that taps something also runs the main looper, so saved values and
 * toasts are in place before the test asserts. The tests cover the countdown, the random-call
 * range, the dual-SIM modes, logout, WeChat binding and account deletion. The last three first
 * open MainActivity through main(), because logout and deletion must close it as well. setUp
 * clears the static state that earlier tests leave behind.
 */
package com.Galmelio.Yilaidan;

import static com.Galmelio.Yilaidan.TestSupport.app;
import static com.Galmelio.Yilaidan.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telecom.*;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.activity.LoginActivity;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.Galmelio.Yilaidan.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.bmob.v3.datatype.BmobDate;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * An 11-digit number beginning with 1. The same value is saved on the user row and is expected
     * in the "UserInfo" preferences.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() throws Exception {
        // Drops the EventBus and User.user left by earlier tests. deleteAccountWithoutRowFails
        // relies on this and sets its own User.user afterwards.
        TestSupport.reset();
    }

    private static SettingActivity open() {
        // setup() takes the activity through create, start and resume, so it has read the
        // preferences before the test taps anything. idle() then runs the callbacks it posted.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return a;
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, the same file the activity writes, so tests read exactly what it
        // saved.
        return app().getSharedPreferences(name, 0);
    }

    private static SharedPreferences cfg() {
        return prefs("UserConfig");
    }

    private static AlertDialog dialog() {
        // Each tap opens a new dialog, so the helpers fetch it again after every click. This gives
        // null when no dialog has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String toast() {
        // Runs the looper first, because the toast may be posted from a callback that has not run
        // yet.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static View byText(Activity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        // Android matches views whose text contains the given text, ignoring case; only the first
        // match is returned. A null result means nothing on screen shows that text.
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.isEmpty() ? null : out.get(0);
    }

    private static String countdown(SettingActivity a, String text) {
        // The countdown dialog's whole view is one EditText. Its negative button is the one that
        // saves, as countdownUnder3sRefused shows by the countDown value that gets stored.
        a.findViewById(R.id.setting_bt_time).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return toast();
    }

    private static String random(SettingActivity a, String up, String lower) {
        // The random-range dialog has its own layout with its own save button, so the click goes
        // to that view and not to an AlertDialog button.
        a.findViewById(R.id.setting_bt_randomTime).performClick();
        ((EditText) dialog().findViewById(R.id.setting_et_time_up)).setText(up);
        ((EditText) dialog().findViewById(R.id.setting_et_time_lower)).setText(lower);
        dialog().findViewById(R.id.setting_bt_setting_save).performClick();
        return toast();
    }

    private static void assertMode(boolean appoint, boolean random, boolean task) {
        // The three dual-SIM mode flags. The tests expect exactly one of them to be true at a
        // time.
        assertEquals(appoint, cfg().getBoolean("doubleCardAppoint", false));
        assertEquals(random, cfg().getBoolean("doubleCardRandomSim", false));
        assertEquals(task, cfg().getBoolean("doubleCardTask", false));
    }

    private static void task3(SettingActivity a, String sim1) {
        // Opens the task-mode dialog, enters the SIM1 value and confirms with the positive button.
        a.findViewById(R.id.setting_bt_doubleSimTask3).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_et_sim1)).setText(sim1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static User row(String phone) {
        List<User> found = TestSupport.users("phone", phone);
        // Exactly one row must match, so a second save for the same phone fails here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static MainActivity main() {
        // Saves a row whose VIP ends in 30 days and opens MainActivity as the launch flow would.
        // MainActivity must then store the phone in "UserInfo", which logout is later expected to
        // empty.
        TestSupport.saveUser(PHONE, 30);
        MainActivity main = TestSupport.startMain(PHONE).get();
        assertEquals(PHONE, prefs("UserInfo").getString("phone", ""));
        return main;
    }

    private static void assertLoggedOut(Activity settings, MainActivity main) {
        // Logging out must start LoginActivity and finish both the settings screen and the main
        // screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(prefs("UserInfo").getAll().isEmpty());
    }

    @Test
    public void countdownUnder3sRefused() {
        SettingActivity a = open();
        // Both "2" and the empty text get the same refusal, and nothing is written. "3" itself is
        // accepted, so 3 is the lowest countdown that can be saved.
        assertEquals("保存失败！时间必须大于3秒！", countdown(a, "2"));
        assertEquals("保存失败！时间必须大于3秒！", countdown(a, ""));
        assertFalse(cfg().contains("countDown"));
        assertEquals("保存成功！", countdown(a, "3"));
        assertEquals(3, cfg().getInt("countDown", 0));
    }

    @Test
    public void randomRangeNeedsLower3sAndUpperAbove() {
        SettingActivity a = open();
        // The switch alone stores startRandomCall, before any range is set.
        a.findViewById(R.id.setting_sw_bt).performClick();
        assertTrue(cfg().getBoolean("startRandomCall", false));
        // Traced cases: lower 2 gets the minimum-delay message, 5 and 5 fail because the upper
        // value must be above the lower one, and an empty upper field gives its own error toast.
        // Only 9 and 3 are saved, and only that save closes the dialog.
        assertEquals("最小延迟需要大于 3秒", random(a, "10", "2"));
        assertEquals("设置失败！", random(a, "5", "5"));
        assertEquals("设置异常！", random(a, "", "4"));
        assertFalse(cfg().contains("randomCallLower"));
        assertEquals("保存成功！", random(a, "9", "3"));
        assertFalse(dialog().isShowing());
        assertEquals(9, cfg().getInt("randomCallUp", 0));
        assertEquals(3, cfg().getInt("randomCallLower", 0));
    }

    @Test
    public void dualSimRefusedWithOneSim() {
        // Dual SIM is preset on, but no phone accounts are registered. Reading with a default of
        // true proves that false was actually written.
        cfg().edit().putBoolean("doubleCard", true).commit();
        SettingActivity a = open();
        CompoundButton sw = a.findViewById(R.id.setting_sw_doubleSim);
        sw.performClick();
        idle();
        assertFalse(sw.isChecked());
        assertFalse(cfg().getBoolean("doubleCard", true));
        assertNotNull(byText(a, a.getString(R.string.noDoubleCardTips)));
    }

    @Test
    public void dualSimModesStored() {
        TelecomManager tm = app().getSystemService(TelecomManager.class);
        // Registers two enabled call-capable phone accounts, "1" and "2", so the activity sees two
        // SIM cards.
        for (String id : new String[] {"1", "2"}) {
            PhoneAccountHandle h = new PhoneAccountHandle(new ComponentName(app(), "Sim"), id);
            tm.registerPhoneAccount(PhoneAccount.builder(h, id).setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(tm).enablePhoneAccount(h, true);
        }
        SettingActivity a = open();
        a.findViewById(R.id.setting_sw_doubleSim).performClick();
        idle();
        assertTrue(cfg().getBoolean("doubleCard", false));
        // Turning dual SIM on selects the appoint mode with SIM index 0.
        assertMode(true, false, false);
        assertEquals(0, cfg().getInt("doubleCardAppointSim", -1));
        a.findViewById(R.id.setting_ll_doubleSimTask2).performClick();
        assertMode(false, true, false);
        // Choosing the second SIM returns to the appoint mode and stores index 1, because the
        // indexes count from 0.
        a.findViewById(R.id.setting_rb_sim2).performClick();
        assertMode(true, false, false);
        assertEquals(1, cfg().getInt("doubleCardAppointSim", -1));
        // A value of 0 still switches to the task mode, but it shows an error and stores no SIM1
        // count. A value of 3 is then stored.
        task3(a, "0");
        assertMode(false, false, true);
        assertNotNull(byText(a, "请设置有效值！"));
        assertFalse(cfg().contains("doubleCardTaskSim1"));
        task3(a, "3");
        assertEquals(3, cfg().getInt("doubleCardTaskSim1", 0));
        // A freshly opened settings screen reads doubleCard back and shows the switch checked.
        assertTrue(((CompoundButton) open().findViewById(R.id.setting_sw_doubleSim)).isChecked());
    }

    @Test
    public void logoutClosesMainKeepsRow() {
        MainActivity main = main();
        SettingActivity a = open();
        // Logout is found by its text. setting_bt_logout is the account-deletion button, used
        // further down.
        byText(a, "退出登录").performClick();
        idle();
        assertLoggedOut(a, main);
        // Logout must leave the row's device serial in place.
        assertFalse(row(PHONE).getSN().isEmpty());
    }

    @Test
    public void bindWechatStoresOpenIdOnRow() throws Exception {
        main();
        SettingActivity a = open();
        byText(a, "绑定微信").performClick();
        // wechat() goes through the whole WeChat sign-in and waits until the entry screen closes.
        // The openId it registered must then be on the row.
        assertTrue(TestSupport.wechat("oid").isFinishing());
        assertEquals("绑定成功！", toast());
        assertEquals("oid", row(PHONE).getOpenId());
    }

    @Test
    public void deleteAccountCleansRowButKeepsPhone() {
        MainActivity main = main();
        SettingActivity a = open();
        a.findViewById(R.id.setting_bt_logout).performClick();
        // Confirms the deletion dialog with its positive button.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("注销成功！", toast());
        assertLoggedOut(a, main);
        User row = row(PHONE);
        assertEquals("", row.getSN());
        assertEquals("", row.getOpenId());
        // The VIP date goes back to the epoch. Both sides are formatted by BmobDate in the same
        // time zone, so the strings match.
        assertEquals(new BmobDate(new Date(0)).getDate(), row.getVipDate().getDate());
    }

    @Test
    public void deleteAccountWithoutRowFails() {
        // A blank user with no saved row, so deletion has no row to write back to. The screen must
        // stay open.
        User.user = new User();
        SettingActivity a = open();
        a.findViewById(R.id.setting_bt_logout).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("注销失败！", toast());
        assertFalse(a.isFinishing());
    }
}
