/*
 * Drives the automatic dialing screen with a list of numbers. It checks the calls the screen
 * starts, the countdown text it shows between calls, the rows it writes to the call table, and how
 * the UserConfig preferences change all of these. setUp seeds the device call log, and a call is
 * ended by switching the shadow telephony state to off-hook and then idle. hangUp holds the main
 * message queue, so the countdown's first update waits until the ended call is recorded. DialTest
 * reuses the static helpers.
 */
package com.Galmelio.Yilaidan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.Galmelio.Yilaidan.activity.AddNumberActivity;
import com.Galmelio.Yilaidan.activity.AutoCallActivity;
import com.Galmelio.Yilaidan.service.AutoCallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AutoDialTest {
    /**
     * T is the suffix after the remaining seconds in the countdown text, as in "3" + T.
     */
    static final String A = "13800000001", B = "13900000002", T = " 秒后拨打下一个号码";
    /**
     * Every text the countdown view receives, in order, as collected by the watcher that start
     * attaches.
     */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        // The tests expect A's call to be recorded as 01:15, which matches the 75 in its second
        // tuple (75 s = 1 min 15 s). B is logged with a +86 prefix and is expected to be recorded
        // as not connected.
        TestSupport.callLog("(null,'" + A + "',1,0,2), ('甲','" + A + "',2,75,2), (null,'+86" + B + "',3,5,3)");
    }

    static ShadowTelephonyManager tel() {
        return shadowOf(TestSupport.app().getSystemService(TelephonyManager.class));
    }

    /** Polls (running the main looper) until the condition holds; the app's worker threads take no clock time here. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            // The check runs before the idle and is skipped on the first round. The looper is
            // therefore idled at least once, and once more after the condition is seen, which
            // delivers whatever the finished work posted.
            boolean ok = i > 0 && done.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idle();
            if (ok) return;
            // The sleep gives real worker threads time to run. 1000 rounds of 10 ms cap the wait
            // at roughly 10 s before fail.
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        fail("timed out");
    }

    /** Live threads the screen started (its anonymous Thread subclasses), only the blocked ones if asked. */
    static long threads(Class<?> screen, boolean blocked) {
        // Matches on the class name prefix "Screen$", so only threads whose own class is nested in
        // the screen count; a plain Thread running a Runnable does not.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(screen.getName() + "$")
                && (!blocked || t.getState() == Thread.State.BLOCKED)).count();
    }

    static String calls() {
        // Joins all rows with ';' as "number type calltime", with '-' for a null calltime. With no
        // rows, group_concat yields NULL, and DialTest waits on that null.
        return DatabaseUtils.stringForQuery(DatabaseHelper.getDatabase(),
                "select group_concat(number||' '||type||' '||ifnull(calltime,'-'), ';') from userCallDate", null);
    }

    static Intent next() {
        // Takes the next started activity intent off the shadow, or null once all have been taken;
        // the last check of autoDialCallsInOrder relies on that null.
        return shadowOf(TestSupport.app()).getNextStartedActivity();
    }

    static void assertCall(String number) {
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    private AutoCallActivity start(String... numbers) {
        // The screen reads its numbers from the "data" string-list extra; calling start with no
        // numbers passes an empty list.
        Intent i = new Intent(TestSupport.app(), AutoCallActivity.class).putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(numbers)));
        // The watcher is attached after setup, so text set during creation is never recorded;
        // shown starts with the first countdown update.
        AutoCallActivity a = Robolectric.buildActivity(AutoCallActivity.class, i).setup().get();
        ((TextView) a.findViewById(R.id.auto_time)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int b, int c, int d) { }
            public void onTextChanged(CharSequence s, int b, int c, int d) { shown.add(s.toString()); }
            public void afterTextChanged(Editable e) { }
        });
        return a;
    }

    /**
     * Ends the call (listened to from 1 s after dialing). Sleeps take no time here, so the main queue is held: the
     * countdown thread's first message waits until the call is recorded, then during runs.
     */
    private static void hangUp(Runnable during) {
        // First waits until no thread of the screen is live. It then advances the main looper's
        // clock by 1 s, so work delayed that long after dialing runs before the call state
        // changes.
        waitFor(() -> threads(AutoCallActivity.class, false) == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Enqueueing a message synchronizes on the MessageQueue, so holding this lock blocks any
        // thread that tries to post to the main looper. That is how the countdown thread is caught
        // BLOCKED below.
        synchronized (Looper.getMainLooper().getQueue()) {
            tel().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            tel().setCallState(TelephonyManager.CALL_STATE_IDLE);
            // One live screen thread that is also BLOCKED means the countdown has started and is
            // stuck posting its first update; during runs at exactly that point.
            waitFor(() -> threads(AutoCallActivity.class, false) == 1 && threads(AutoCallActivity.class, true) == 1);
            during.run();
        }
        // Once the lock is released, the countdown posts freely. Since sleeps take no time here,
        // waiting for zero threads lets it reach its end before the assertions read shown.
        waitFor(() -> threads(AutoCallActivity.class, false) == 0);
    }

    private static void prefs(String key, Object value) {
        SharedPreferences.Editor e = TestSupport.app().getSharedPreferences("UserConfig", 0).edit();
        (value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putInt(key, (Integer) value)).commit();
    }

    @Test
    public void autoDialCallsInOrderRecordsEachAndCountsDown() {
        // Both numbers start in temAddressUnFinish, and the test expects both to end up in
        // temAddressFinish in dial order.
        for (String n : new String[]{A, B}) {
            ContentValues v = new ContentValues();
            v.put("number", n);
            DatabaseHelper.insert("temAddressUnFinish", v);
        }
        prefs("countDown", 3);
        AutoCallActivity a = start(A, B);
        assertCall(A);
        // The screen also starts AutoCallService; this is checked right after the first call
        // intent.
        assertEquals(new ComponentName(a, AutoCallService.class), shadowOf(a).getNextStartedService().getComponent());
        hangUp(() -> { });
        assertEquals(A, ((TextView) a.findViewById(R.id.auto_number)).getText().toString());
        assertCall(B);
        // With countDown 3 there are three updates, 3, 2 and 1, before B is dialed.
        assertEquals(Arrays.asList("3" + T, "2" + T, "1" + T), shown);
        assertEquals(A + " 已接通 01:15", calls());
        hangUp(() -> { });
        // Indices 0 to 2 and 3 to 5 hold the two countdowns, because the countdown still runs
        // after the last number. Index 6 holds the final message.
        assertEquals("所有号码拨打完毕", shown.get(6));
        // B gets '-' for its time because only a connected call is recorded with a calltime.
        assertEquals(A + " 已接通 01:15;" + B + " 未接通 -", calls());
        assertEquals(Arrays.asList(A, B), DatabaseHelper.queryNumbers("temAddressFinish"));
        assertTrue(DatabaseHelper.queryNumbers("temAddressUnFinish").isEmpty());
        assertEquals("通话结束本次拨打了2个号码", ((TextView) a.findViewById(R.id.auto_number)).getText().toString());
        // No third call intent was started.
        assertNull(next());
    }

    @Test
    public void stopFinishesSkipDialsAtOnceStarOpensTheForm() {
        AutoCallActivity a = start(A, B);
        a.findViewById(R.id.auto_stop).performClick();
        assertTrue(a.isFinishing());
        a = start(A, B);
        // The star button finishes the screen and opens AddNumberActivity in insert mode for the
        // current number.
        a.findViewById(R.id.auto_add).performClick();
        assertTrue(a.isFinishing());
        Intent add = next();
        assertEquals(AddNumberActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("insert" + A, add.getStringExtra("key") + add.getStringExtra("number"));
        AutoCallActivity b = start(A, B);
        // Discards A's call intent.
        next();
        // With default preferences the countdown starts at 5. A skip clicked while the countdown
        // is blocked before its first update dials B after only "5" + T has been shown.
        hangUp(() -> b.findViewById(R.id.auto_skip).performClick());
        assertCall(B);
        assertEquals(Arrays.asList("5" + T), shown);
    }

    @Test
    public void zeroCountdownRecordsTheEndedNumberBeforeDialingTheNext() {
        // With a zero countdown the next call follows at once, and the test checks that A's row
        // already exists when B's intent is taken.
        prefs("countDown", 0);
        start(A, B);
        assertCall(A);
        hangUp(() -> { });
        assertCall(B);
        assertEquals(A + " 已接通 01:15", calls());
    }

    @Test
    public void randomCountdownStaysInItsRange() {
        prefs("startRandomCall", true);
        // Equal lower and upper bounds of 2 pin the random countdown at 2, so the shown texts are
        // predictable.
        prefs("randomCallLower", 2);
        prefs("randomCallUp", 2);
        start(A);
        hangUp(() -> { });
        assertEquals(Arrays.asList("2" + T, "1" + T, "所有号码拨打完毕"), shown);
    }

    @Test
    public void callIntentCarriesTheChosenSimAndAnEmptyListFinishes() {
        TelecomManager telecom = TestSupport.app().getSystemService(TelecomManager.class);
        PhoneAccountHandle[] sims = new PhoneAccountHandle[2];
        // Registers and enables two phone accounts, sim0 and sim1, so there are two accounts to
        // choose from.
        for (int i = 0; i < 2; i++) {
            sims[i] = new PhoneAccountHandle(new ComponentName(TestSupport.app(), AutoCallService.class), "sim" + i);
            telecom.registerPhoneAccount(PhoneAccount.builder(sims[i], "SIM" + i).build());
            shadowOf(telecom).enablePhoneAccount(sims[i], true);
        }
        prefs("doubleCardAppoint", true);
        prefs("doubleCardAppointSim", 1);
        prefs("doubleCardTask", true);
        start(A);
        // doubleCardAppoint alone adds no account extra; the doubleCard switch must also be on.
        assertFalse(next().hasExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        prefs("doubleCard", true);
        start(A);
        // Appointed SIM index 1 selects the second handle.
        assertEquals(sims[1], next().getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        prefs("doubleCardAppoint", false);
        start(A);
        // Without an appointed SIM, the first call under doubleCardTask uses sims[0].
        assertEquals(sims[0], next().getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        // An empty number list finishes the screen at once and shows a toast.
        assertTrue(start().isFinishing());
        assertEquals("没有可拨打的号码", ShadowToast.getTextOfLatestToast());
    }
}
