/*
 * Drives MainActivity under Robolectric to check the drawer header, the login and expiry checks,
 * the notification tab, pushed dialogs, the drawer menu, profile editing and the back-key summary.
 * Each test starts from TestSupport.reset(). It stores backend rows either through
 * TestSupport.saveUser and User.update or by writing JSON files with seed, then launches the
 * activity through TestSupport.startMain. Idling the main looper lets asynchronous callbacks land
 * before the asserts. Results are read back from views, the latest toast or dialog, the next
 * started intent, the UserInfo preferences and the stored users.
 */
package com.Galmelio.Yilaidan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.activity.AboutActivity;
import com.Galmelio.Yilaidan.activity.BrowserActivity;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.Galmelio.Yilaidan.activity.PurchaseActivity;
import com.Galmelio.Yilaidan.activity.SettingActivity;
import com.Galmelio.Yilaidan.global.Config;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.data.DatabaseHelper;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Phone number used by most tests; the drawer header is expected to show its default name as
     * "n" followed by this number.
     */
    static final String P = "13800000001";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Rows of a Bmob table as the backend's console would hold them (lenient JSON). */
    static void seed(String table, String json) throws Exception {
        // Each table lives in a file named after it under files/bmob, and writing the file
        // replaces whatever it held before.
        File dir = new File(TestSupport.app().getFilesDir(), "bmob");
        dir.mkdirs();
        Files.write(new File(dir, table + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static MainActivity main() {
        // Thirty VIP days let the activity pass its login and expiry checks, so callers get a
        // running MainActivity.
        TestSupport.saveUser(P, 30);
        return TestSupport.startMain(P).get();
    }

    static Intent started(Activity a, Class<?> c) {
        // Pops the next intent the activity started and fails unless it targets class c, so two
        // calls in a row check two launches in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void update(User u) {
        // The listener ignores errors; idling afterwards lets the update finish before the next
        // step reads the user back.
        u.update(new UpdateListener() {
            @Override
            public void done(BmobException e) { }
        });
        TestSupport.idle();
    }

    private static View header(Activity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog edit(View header) {
        // Clicking the header opens the profile dialog, and the latest alert dialog is taken to be
        // that one.
        header.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void save(AlertDialog d, String name, String company) {
        ((EditText) d.findViewById(R.id.dialog_et_name)).setText(name);
        ((EditText) d.findViewById(R.id.dialog_et_company)).setText(company);
        // The positive button saves; idling lets the backend update and its toast land before the
        // caller asserts.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void drawerHeaderShowsProfileAndVipDays() {
        User u = TestSupport.saveUser(P, 0);
        // Half a day past 30 days keeps the shown count at 30 even though a few milliseconds pass
        // before the header is drawn.
        u.setVipDate(new BmobDate(new Date(System.currentTimeMillis() + 30 * TestSupport.DAY + TestSupport.DAY / 2)));
        update(u);
        MainActivity a = TestSupport.startMain(P).get();
        View h = header(a);
        assertEquals("n" + P, text(h, R.id.sliding_tx_name));
        // An unset company is shown as a dash.
        assertEquals("-", text(h, R.id.sliding_tx_company));
        assertEquals("VIP剩余：30天", text(h, R.id.sliding_tx_time));
        // A successful login stores the phone in the UserInfo preferences; otherDeviceLogsOut
        // checks that a failed one removes it.
        assertEquals(P, a.getSharedPreferences("UserInfo", 0).getString("phone", null));
        assertFalse(a.isFinishing());
    }

    @Test
    public void expiredVipClosesAndOpensPurchase() {
        // A VIP date one day in the past makes the activity toast, open PurchaseActivity and
        // finish.
        TestSupport.saveUser(P, -1);
        MainActivity a = TestSupport.startMain(P).get();
        assertEquals("会员已过期！", text(header(a), R.id.sliding_tx_time));
        assertEquals("Vip已到期，请充值！", toast());
        started(a, PurchaseActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void otherDeviceLogsOut() {
        User u = TestSupport.saveUser(P, 30);
        // An SN that differs from this device's makes the login count as another device, so the
        // activity toasts, finishes and drops the stored phone.
        u.setSN("another-device");
        update(u);
        MainActivity a = TestSupport.startMain(P).get();
        assertTrue(ShadowToast.showedToast("多设备异常登录！频繁登录可能会导致封号！"));
        assertTrue(a.isFinishing());
        assertNull(a.getSharedPreferences("UserInfo", 0).getString("phone", null));
    }

    @Test
    public void permanentVipAbove5000Days() {
        TestSupport.saveUser(P, 6000);
        assertEquals("永久VIP", text(header(TestSupport.startMain(P).get()), R.id.sliding_tx_time));
    }

    @Test
    public void unknownPhoneOrBmobErrorQuits() throws Exception {
        ActivityController<MainActivity> c = TestSupport.startMain("13900000009");
        assertTrue(ShadowToast.showedToast("异常登陆！"));
        assertTrue(c.get().isFinishing());
        c.destroy();
        // An unparsable User table makes the lookup fail instead of finding no row, which gives a
        // different toast from the unknown phone.
        seed("User", "broken");
        MainActivity a = TestSupport.startMain(P).get();
        assertTrue(ShadowToast.showedToast("获取用户信息失败！"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void notifyTabListsRowsAndOpensLink() throws Exception {
        // nt2 is marked top and carries a link, nt1 has neither; nt2 is expected in row 0 with a
        // "[置顶] " prefix.
        seed("Notification", "[{objectId:'nt1',title:'a',msg:'m',top:false,time:{iso:'2024-01-01 08:00:00'}},"
                + "{objectId:'nt2',title:'b',msg:'m',top:true,time:{iso:'2024-01-02 08:00:00'},link:'http://x/n'}]");
        MainActivity a = main();
        a.findViewById(R.id.btn_notify).performClick();
        TestSupport.idle();
        assertEquals("通知", text(a.getWindow().getDecorView(), R.id.top_tx));
        ListView lv = a.findViewById(R.id.notify_lv);
        assertEquals(2, lv.getCount());
        // A fresh row view is built from the adapter so its colour reflects the current read
        // state.
        TextView title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.notify_title);
        assertEquals("[置顶] b", title.getText().toString());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        // Clicking row 0 opens nt2's link in BrowserActivity and marks it read, so a newly built
        // row shows its title in gray instead of black.
        lv.performItemClick(null, 0, 0);
        assertEquals("http://x/n", started(a, BrowserActivity.class).getStringExtra("url"));
        title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.notify_title);
        assertEquals(Color.GRAY, title.getCurrentTextColor());
    }

    @Test
    public void pushDialogShownOnceAfterCloseOrOk() throws Exception {
        // p1 is disabled and p2 has showVersion 9.9.9, so the first launch shows p3; p4 has no
        // close button and an OK link.
        seed("PushDialog", "[{objectId:'p1',title:'off',isEnable:false,haveCloseButton:true},"
                + "{objectId:'p2',title:'old',isEnable:true,showVersion:'9.9.9',haveCloseButton:true},"
                + "{objectId:'p3',title:'活动',isEnable:true,haveCloseButton:true},"
                + "{objectId:'p4',title:'新品',isEnable:true,showVersion:'3.6.1',buttonUrl:'http://x/p',haveCloseButton:false}]");
        main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("活动", text(d.getWindow().getDecorView(), R.id.title));
        // Closing p3 dismisses it, and the next launch moves on to p4 instead of showing p3 again.
        d.findViewById(R.id.btnClose).performClick();
        assertFalse(d.isShowing());
        MainActivity a = TestSupport.startMain(P).get();
        d = ShadowDialog.getLatestDialog();
        assertEquals("新品", text(d.getWindow().getDecorView(), R.id.title));
        assertEquals(View.GONE, d.findViewById(R.id.btnClose).getVisibility());
        d.findViewById(R.id.btnOk).performClick();
        assertEquals("http://x/p", started(a, BrowserActivity.class).getStringExtra("url"));
        // A third launch after OK on p4 opens no new dialog, so the latest dialog is still d.
        TestSupport.startMain(P);
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerMenuOpensTargets() {
        MainActivity a = main();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // The feedback item opens the configured feedback URL; the setting item needs an idle
        // before its activity start can be seen.
        menu.performIdentifierAction(R.id.menu_feedback, 0);
        assertEquals(Config.INSTANCE.getFEED_BACK(), started(a, BrowserActivity.class).getStringExtra("url"));
        menu.performIdentifierAction(R.id.meun_config, 0);
        TestSupport.idle();
        started(a, SettingActivity.class);
        menu.performIdentifierAction(R.id.meun_with, 0);
        started(a, AboutActivity.class);
        menu.performIdentifierAction(R.id.meun_shopp, 0);
        started(a, PurchaseActivity.class);
        assertFalse(a.isFinishing());
        // Only the quit item finishes the activity; the four items before it just start other
        // screens.
        menu.performIdentifierAction(R.id.meun_quit, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void profileEditRefusesEmptyFieldThenSaves() {
        View h = header(main());
        // An empty company is refused with a toast, and the second attempt with both fields filled
        // succeeds.
        save(edit(h), "张三", "");
        assertEquals("保存失败！信息不完整", toast());
        save(edit(h), "张三", "易来");
        assertEquals("更新成功！", toast());
        assertEquals("张三", text(h, R.id.sliding_tx_name));
        assertEquals("易来", text(h, R.id.sliding_tx_company));
        // The saved values reach the stored user row as well as the header.
        List<User> users = TestSupport.users("phone", P);
        assertEquals("张三", users.get(0).getName());
        assertEquals("易来", users.get(0).getCompany());
        // Once a name has been saved, the name field of a reopened dialog is disabled.
        assertFalse(edit(h).findViewById(R.id.dialog_et_name).isEnabled());
    }

    @Test
    public void backKeyShowsTodaysCountsAndExits() {
        MainActivity a = main();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Three calls today, one of them connected, plus one call on another day that must not be
        // counted.
        String[][] calls = {{today, "已接通"}, {today, "未接通"}, {today, "未接通"}, {"2000-01-01", "已接通"}};
        for (String[] call : calls) {
            ContentValues v = new ContentValues();
            v.put("number", "13700000000");
            v.put("date", call[0]);
            v.put("type", call[1]);
            DatabaseHelper.insert("userCallDate", v);
        }
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Counts are 3 dialled and 1 connected; the 2000-01-01 row is left out.
        assertEquals("今天拨打了 3 个号码 \n\n已接通 1 个号码\n", shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        // The negative button is the one that exits, once the looper has idled.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());
    }
}
