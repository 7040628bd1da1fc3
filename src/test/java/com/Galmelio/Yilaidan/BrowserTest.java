/*
 * Opens the in-app browser screen with a url extra. Through Robolectric's WebView shadow, it
 * checks what the screen loads, how its WebViewClient handles links, how back keys walk the
 * history, and how a page title reaches the header. back sends a full key press, down and then up.
 */
package com.Galmelio.Yilaidan;

import static com.Galmelio.Yilaidan.TestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.Galmelio.Yilaidan.activity.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static BrowserActivity open(String url) {
        return Robolectric.buildActivity(BrowserActivity.class, new Intent(app(), BrowserActivity.class).putExtra("url", url)).setup().get();
    }

    private static void back(BrowserActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsUrlAndWalksBackThroughHistory() {
        BrowserActivity a = open("https://docs.example/a");
        WebView w = a.findViewById(R.id.x5WebView);
        assertEquals("https://docs.example/a", shadowOf(w).getLastLoadedUrl());
        // The client returns true and loads the link itself, so the shadow's last loaded url
        // changes to the clicked one.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://docs.example/b"));
        assertEquals("https://docs.example/b", shadowOf(w).getLastLoadedUrl());
        // Two history entries let the first back key go back within the page. After that single
        // goBack there is no earlier entry, so the second back key finishes the screen.
        shadowOf(w).pushEntryToHistory("https://docs.example/a");
        shadowOf(w).pushEntryToHistory("https://docs.example/b");
        back(a);
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyUrlWeixinLinkAndTitle() {
        BrowserActivity a = open("");
        WebView w = a.findViewById(R.id.x5WebView);
        // An empty url is never loaded.
        assertNull(shadowOf(w).getLastLoadedUrl());
        // A link with this non-web scheme goes to an ACTION_VIEW intent instead of the WebView, so
        // the last loaded url stays null.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "weixin://dl/business");
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://dl/business", started.getDataString());
        assertNull(shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "帮助");
        assertEquals("帮助", ((TextView) a.findViewById(R.id.top_tx)).getText().toString());
        // checkActivities(true) makes starting an intent with no matching activity throw, and the
        // screen answers that with the install toast.
        shadowOf(app()).checkActivities(true);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "weixin://dl/business");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
