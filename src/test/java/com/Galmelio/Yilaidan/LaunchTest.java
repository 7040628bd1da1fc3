/*
 * Walks the splash screen's start-up branches under Robolectric: the first-run consent dialog
 * (agree, decline and the policy links), the guide, and the jump to login or straight to the main
 * screen for a returning user. Three things pick the branch: stored consent, the firstEnter flag
 * in "UserConfig" and the phone in "UserInfo". The helpers run the splash's delays, so each
 * branch's next activity can be read from the shadow.
 */
package com.Galmelio.Yilaidan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.Galmelio.Yilaidan.activity.HelpActivity;
import com.Galmelio.Yilaidan.activity.LaunchActivity;
import com.Galmelio.Yilaidan.activity.LoginActivity;
import com.Galmelio.Yilaidan.activity.MainActivity;
import com.Galmelio.Yilaidan.global.Config;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.privacy.PrivacyManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Opens a preference file in private mode (0). These are the same files the launch logic
     * reads.
     */
    private static SharedPreferences prefs(String name) {
        return TestSupport.app().getSharedPreferences(name, 0);
    }

    private static LaunchActivity launch() {
        // setup() runs create, start and resume. The idle afterwards lets posted work run, such as
        // showing the consent dialog.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSupport.idle();
        return launch;
    }

    /** Runs the splash's chained 2 s delays. */
    private static void later() {
        // Three steps of 2.1 s cover the chained delays with some margin. The final idle runs
        // anything the last step posted.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        TestSupport.idle();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallAgreeStoresConsentThenGuideThenLogin() {
        LaunchActivity launch = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The right button agrees. After the delays the dialog is gone, consent is stored and the
        // guide is started for a result.
        dialog.findViewById(R.id.rightButton).performClick();
        later();
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyManager.INSTANCE.isPrivacyAgreed());
        ShadowActivity.IntentForResult guide = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(HelpActivity.class.getName(), guide.intent.getComponent().getClassName());
        // A cancelled guide result still moves on to login and finishes the splash.
        shadowOf(launch).receiveResult(guide.intent, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), started(launch));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void freshInstallDeclineQuitsAndAgreementLinksOpenBrowser() {
        LaunchActivity launch = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.message);
        // The policy text holds clickable spans in order: the first opens the privacy policy and
        // the second the service agreement, each passing its URL in the "url" extra.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[0].onClick(message);
        assertEquals(Config.INSTANCE.getPRIVACY_POLICY(), shadowOf(launch).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(message);
        assertEquals(Config.INSTANCE.getSERVICE_AGREEMENT(), shadowOf(launch).getNextStartedActivity().getStringExtra("url"));
        // Declining finishes the splash without storing consent or starting any activity.
        dialog.findViewById(R.id.leftButton).performClick();
        later();
        assertTrue(launch.isFinishing());
        assertFalse(PrivacyManager.INSTANCE.isPrivacyAgreed());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void returningUserWithStoredPhoneGoesToMain() {
        TestSupport.agreed();
        // firstEnter=false skips the guide. The stored phone then makes the splash open the main
        // screen and post the phone as a sticky EventBus event.
        prefs("UserConfig").edit().putBoolean("firstEnter", false).commit();
        prefs("UserInfo").edit().putString("phone", "13800000001").commit();
        LaunchActivity launch = launch();
        later();
        assertEquals(MainActivity.class.getName(), started(launch));
        assertEquals("13800000001", EventBus.getDefault().getStickyEvent(String.class));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void guideFinishesOnLastPageAndIsNotShownAgain() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(TestSupport.app(), HelpActivity.class)).setup().get();
        View ok = help.findViewById(R.id.hp_bt_ok);
        assertEquals(View.GONE, ok.getVisibility());
        ((ViewPager) help.findViewById(R.id.pager)).setCurrentItem(5);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertTrue(help.isFinishing());
        // Finishing the guide writes firstEnter=false. With consent given, a later launch
        // therefore goes straight to login without the guide.
        assertFalse(prefs("UserConfig").getBoolean("firstEnter", true));
        TestSupport.agreed();
        LaunchActivity launch = launch();
        later();
        assertEquals(LoginActivity.class.getName(), started(launch));
    }

    @Test
    public void guideInLookModeKeepsFirstRunAndIgnoresBack() {
        // The "look" extra opens the guide for viewing only. Back presses are expected to be
        // ignored, and finishing must not write firstEnter at all.
        Intent look = new Intent(TestSupport.app(), HelpActivity.class).putExtra("key", "look");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, look).setup().get();
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(help.isFinishing());
        ((ViewPager) help.findViewById(R.id.pager)).setCurrentItem(5);
        help.findViewById(R.id.hp_bt_ok).performClick();
        assertTrue(help.isFinishing());
        assertFalse(prefs("UserConfig").contains("firstEnter"));
    }
}
