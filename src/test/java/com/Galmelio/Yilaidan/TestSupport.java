package com.Galmelio.Yilaidan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;

import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.activity.MainActivity;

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

/** What several tests share: running the main looper, a user in the Bmob stand-in, the main screen as Launch/Login open it. */
public final class TestSupport {
    public static final long DAY = 24L * 3600 * 1000;

    private TestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Statics outlive a test in Robolectric's sandbox: call from each test class's @Before. A fresh bus drops
     *  sticky events and the activities earlier tests left subscribed. */
    public static void reset() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        User.user = null;
    }

    /** The phone's call log, queried with the caller's projection, selection and order. */
    public static class CallLogProvider extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        public boolean onCreate() { db.execSQL("create table calls(name, number, date, duration, type)"); return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("calls", p, s, a, null, null, o); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Rows (name, number, date, duration, type) in the call log, e.g. "(null,'10086',1,0,2)". */
    public static void callLog(String rows) {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY).db.execSQL("insert into calls values " + rows);
    }

    /** Runs what is posted to the main thread, also what background threads post meanwhile. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Consent given, as on every start after the first. */
    public static void agreed() {
        app().getSharedPreferences("UserConfig", 0).edit().putBoolean("user_agrees_privacy_agreement", true).commit();
    }

    /** A user row on this device whose VIP ends in vipDays days. */
    public static User saveUser(String phone, long vipDays) {
        User user = new User();
        user.setPhone(phone);
        user.setNickName("n" + phone);
        user.setSN(DeviceUtil.getSerialNumber(app()));
        user.setVipDate(new BmobDate(new Date(System.currentTimeMillis() + vipDays * DAY)));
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
        new BmobQuery<User>().addWhereEqualTo(field, value).findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                out.addAll(list);
            }
        });
        idle();
        return out;
    }

    /** The main screen as LaunchActivity and LoginActivity open it: the phone posted sticky first. */
    public static ActivityController<MainActivity> startMain(String phone) {
        agreed();
        EventBus.getDefault().postSticky(phone);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }
}
