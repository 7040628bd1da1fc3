/*
 * Helpers shared by the Robolectric test classes. They reset static state between tests and run
 * the main looper long enough for background work to post back. They put users into the local Bmob
 * store and read them out through the SDK's own save and query calls. They also supply a call-log
 * provider backed by in-memory SQLite, play WeChat's sign-in against a local WeChatApiServer, and
 * open MainActivity the way the launch flow does. Tests call reset() in @Before, save a user
 * before startMain, and only then drive screens; idle() after each step delivers the Bmob
 * callbacks.
 */
package com.Galmelio.Yilaidan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;

import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.Galmelio.Yilaidan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.helper.DeviceUtil;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import wechatapi.WeChatApiServer;

/** What several tests share: running the main looper, a user in the Bmob stand-in, WeChat's sign-in, the main screen as Launch/Login open it. */
public final class TestSupport {
    /**
     * 86,400,000 ms. The long literal keeps vipDays * DAY from overflowing: 30 days is
     * 2,592,000,000, which is above the int maximum.
     */
    public static final long DAY = 24L * 3600 * 1000;

    /**
     * Static, so the server is started only once and the "wechat.api" property keeps pointing at
     * it in later tests.
     */
    private static WeChatApiServer wechatApi;

    private TestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Statics outlive a test in Robolectric's sandbox: call from each test class's @Before. A fresh bus drops
     *  sticky events and the activities earlier tests left subscribed. */
    public static void reset() {
        try {
            // EventBus.getDefault() builds a new bus when this field is null. If the field cannot
            // be reached, the test fails with an AssertionError instead of going on with the old
            // bus.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Clears the signed-in user so that it does not carry over into the next test.
        User.user = null;
    }

    /** The phone's call log, queried with the caller's projection, selection and order. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * The cursor from the latest query, kept so that a test can inspect what the app was
         * given.
         */
        static Cursor last;
        /**
         * An in-memory database that belongs to one provider instance. The columns have no
         * declared types, so SQLite stores whatever values are inserted.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        public boolean onCreate() { db.execSQL("create table calls(name, number, date, duration, type)"); return true; }
        /**
         * Passes on the caller's projection, selection, arguments and sort order, with no
         * grouping.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return last = db.query("calls", p, s, a, null, null, o); }
        /**
         * The remaining operations do nothing, because the tests only read the call log.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Rows (name, number, date, duration, type) in the call log, e.g. "(null,'10086',1,0,2)". */
    public static void callLog(String rows) {
        // setupContentProvider registers a new provider, so only the rows from the latest call are
        // visible. The text is inserted directly into the SQL, so several comma-separated tuples
        // insert several rows.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY).db.execSQL("insert into calls values " + rows);
    }

    /** Runs what is posted to the main thread, also what background threads post meanwhile. */
    public static void idle() {
        // Five rounds with 20 ms sleeps give background threads about 100 ms to post. The last
        // idle runs what they posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Consent given, as on every start after the first. */
    public static void agreed() {
        // commit() writes at once, so an activity built right after this already sees the consent.
        app().getSharedPreferences("UserConfig", 0).edit().putBoolean("user_agrees_privacy_agreement", true).commit();
    }

    /** A user row on this device whose VIP ends in vipDays days. */
    public static User saveUser(String phone, long vipDays) {
        User user = new User();
        user.setPhone(phone);
        user.setNickName("n" + phone);
        // The serial number of this device, so the app takes the row as belonging to it.
        user.setSN(DeviceUtil.getSerialNumber(app()));
        // For example, 30 days gives now plus 2,592,000,000 ms, and a negative number gives a VIP
        // that has already ended.
        user.setVipDate(new BmobDate(new Date(System.currentTimeMillis() + vipDays * DAY)));
        // The row is written while save() runs. idle() then delivers the callback, and errors are
        // ignored.
        user.save(new cn.bmob.v3.listener.SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) { }
        });
        idle();
        return user;
    }

    /** The User rows of the Bmob stand-in whose column field equals value. */
    public static List<User> users(String field, String value) {
        List<User> out = new ArrayList<>();
        // An anonymous subclass, because the query reads the table's type from the listener's type
        // argument.
        new BmobQuery<User>().addWhereEqualTo(field, value).findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                // This runs only when idle() delivers the callback, so out is filled before it is
                // returned.
                out.addAll(list);
            }
        });
        idle();
        return out;
    }

    /** Plays the WeChat app: the user (微信名, male, 深圳, 广东) signs in at the WeChat API stand-in, which wechat.api points at, and
     *  WeChat hands the auth code to WXEntryActivity (for a null openId, a code the API never gave). Waits until that screen
     *  closes, as the app's answer ends it. */
    public static WXEntryActivity wechat(String openId) throws Exception {
        // The server starts on the first call, and the property is set before the app reads it.
        if (wechatApi == null) {
            wechatApi = new WeChatApiServer();
            System.setProperty("wechat.api", wechatApi.getAddress());
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code comes from registering openId with a fixed profile. For a null openId, the code
        // "expired" was never issued, so exchanging it fails.
        resp.code = openId == null ? "expired" : wechatApi.register(openId, "微信名", 1, "深圳", "广东");
        // Packs the sign-in response the way WeChat sends it to the app, addressed to this package
        // and carrying WeChat's token. send() then starts the app's entry screen.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(app(), args);
        // Builds WXEntryActivity from the intent that send() started, so it receives the response
        // bundle.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // Polls for up to 10 s, running the looper each time. If the screen never closes, it is
        // returned anyway, so callers assert isFinishing themselves.
        for (long end = System.currentTimeMillis() + 10_000; !wx.isFinishing() && System.currentTimeMillis() < end; ) idle();
        return wx;
    }

    /** The main screen as LaunchActivity and LoginActivity open it: the phone posted sticky first. */
    public static ActivityController<MainActivity> startMain(String phone) {
        // Consent is given first so that MainActivity skips the first-start agreement.
        agreed();
        // Posted as sticky before the build, so MainActivity still receives the phone when it
        // subscribes later.
        EventBus.getDefault().postSticky(phone);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }
}
