/*
 * Robolectric tests of the version check. They put version rows into the "DownloadBean" table and
 * a download row into "DownloadUrl" through MainScreenTest.seed. They then open the main screen
 * with MainScreenTest.main, or the About screen, and read the dialog, the status label or the
 * toast. The tests treat 361 as the installed version: 361 reports that the app is up to date, and
 * 362 or higher brings up the update prompt.
 */
package com.Galmelio.Yilaidan;

import static com.Galmelio.Yilaidan.MainScreenTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.TextView;

import com.Galmelio.Yilaidan.activity.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * A one-row JSON array for "DownloadUrl" that holds the channel and the apk address.
     */
    private static final String URL = "[{objectId:'u1',channel:'yilaidan',url:'http://x/app.apk'}]";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void versions(String... codes) throws Exception {
        StringBuilder rows = new StringBuilder();
        // For example, ("360","363") gives "[{versionCode:'360'},{versionCode:'363'}]", with each
        // code stored as a string.
        for (String code : codes) rows.append(rows.length() == 0 ? "[" : ",").append("{versionCode:'").append(code).append("'}");
        seed("DownloadBean", rows + "]");
    }

    /** About as the drawer opens it, with "检查更新" tapped; answers the status label. */
    private static TextView checkFromAbout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The click goes to the label's parent row, which is the tappable item on the About
        // screen.
        TextView label = about.findViewById(R.id.about_tx_upData);
        ((android.view.View) label.getParent()).performClick();
        TestSupport.idle();
        return label;
    }

    @Test
    public void mainScreenPromptsNewestVersion() throws Exception {
        // The rows are out of order, and the prompt still names 363, so the highest code is chosen
        // rather than the last one.
        versions("360", "363", "362");
        seed("DownloadUrl", URL);
        MainScreenTest.main();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(d).getTitle().toString());
        assertEquals("新版本号：363，是否立即更新？", shadowOf(d).getMessage().toString());
    }

    @Test
    public void sameVersionSaysNewestNewerPromptsFromAbout() throws Exception {
        versions("361");
        seed("DownloadUrl", URL);
        MainScreenTest.main();
        // When the version is the same, the main screen opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("版本已经是最新", checkFromAbout().getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With 362 added, About finds a newer version: the label turns red and the prompt opens.
        versions("361", "362");
        TextView label = checkFromAbout();
        assertEquals("发现新版本", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void missingDownloadUrlReportsFailure() throws Exception {
        // No "DownloadUrl" row is seeded, so both checks must fail with a toast and open no
        // dialog.
        versions("362");
        MainScreenTest.main();
        assertEquals("检查版本信息失败！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clears the main screen's toast, so the next assertion sees only the toast from About.
        ShadowToast.reset();
        checkFromAbout();
        assertEquals("检查版本信息失败！", ShadowToast.getTextOfLatestToast());
    }
}
