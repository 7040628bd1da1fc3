package com.Galmelio.Yilaidan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import app.helper.DeviceUtil;
import cn.bmob.v3.datatype.BmobDate;

/** What several tests share: running the main looper, a user in the Bmob stand-in, the main screen as Launch/Login open it. */
public final class TestSupport {
    public static final long DAY = 24L * 3600 * 1000;

    private TestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Statics outlive a test in Robolectric's sandbox: call from each test class's @Before. */
    public static void reset() {
        EventBus.getDefault().removeAllStickyEvents();
        User.user = null;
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
            public void done(String id, cn.bmob.v3.exception.BmobException e) { }
        });
        idle();
        return user;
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
