/*
 * Checks dialing from the main screen's dial pad, from the starred list and from the customer
 * detail screen, reusing AutoDialTest's helpers for call intents, thread waits and the call table.
 * setUp grants the call-log and phone permissions. main starts MainActivity through TestSupport
 * for a saved user and opens a tab by its button. hangUp waits until a phone-state listener is
 * registered, fakes off-hook and then idle, and waits for the logged row.
 */
package com.Galmelio.Yilaidan;

import static com.Galmelio.Yilaidan.AutoDialTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Galmelio.Yilaidan.activity.DetailActivity;
import com.Galmelio.Yilaidan.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DialTest {
    private static final String C = "13600000006";

    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS);
    }

    private static MainActivity main(int tab) {
        TestSupport.saveUser("13700000000", 30);
        MainActivity m = TestSupport.startMain("13700000000").get();
        m.findViewById(tab).performClick();
        TestSupport.idle();
        return m;
    }

    private static void press(Activity a, int... ids) {
        // Clicks every id in order and idles only once, at the end.
        for (int id : ids) a.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Ends the call once the screen listens (its thread registers 1 s after dialing); waits for the log row. */
    private static void hangUp(Class<?> screen, String logged) {
        // Non-zero event flags mean a listener has been registered, and no live screen thread
        // means that registration has finished.
        waitFor(() -> threads(screen, false) == 0 && tel().getEventFlags() != 0);
        tel().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tel().setCallState(TelephonyManager.CALL_STATE_IDLE);
        // calls() stays null until the first row exists.
        waitFor(() -> threads(screen, false) == 0 && calls() != null);
        assertEquals(logged, calls());
    }

    /** The starred customer's detail screen, as the star list opens it. */
    private static DetailActivity detail() {
        ContentValues v = new ContentValues();
        v.put("name", "王五");
        v.put("number", C);
        DatabaseHelper.insert("AsteriskUser", v);
        Intent i = new Intent(TestSupport.app(), DetailActivity.class).putExtra("data", DatabaseHelper.queryPersons("AsteriskUser").get(0));
        return Robolectric.buildActivity(DetailActivity.class, i).setup().get();
    }

    @Test
    public void dialPadKeysBuildTheNumberAndTheCallIsLogged() {
        // The test expects the 3725 s row, shown as 01:02:05 (3600 + 120 + 5 = 3725). Past one
        // hour the hours field appears, unlike AutoDialTest's 01:15.
        TestSupport.callLog("(null,'10086',1,0,2), (null,'10086',9,3725,2)");
        MainActivity m = main(R.id.dialing_bt);
        press(m, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7,
                R.id.number_8, R.id.number_9, R.id.number_0, R.id.number_a, R.id.number_b);
        TextView input = m.findViewById(R.id.number_tx);
        // number_a and number_b type * and #.
        assertEquals("1234567890*#", input.getText().toString());
        // Each delete removes the last character: two deletes take off "#" and then "*".
        press(m, R.id.number_delete, R.id.number_delete);
        assertEquals("1234567890", input.getText().toString());
        press(m, R.id.number_call);
        assertCall("1234567890");
        hangUp(MainActivity.class, "1234567890 已接通 01:02:05");
    }

    @Test
    public void deleteHidesItselfWhenEmptyAndIsSafeOnAnEmptyField() {
        MainActivity m = main(R.id.dialing_bt);
        View delete = m.findViewById(R.id.number_delete);
        assertEquals(View.GONE, delete.getVisibility());
        press(m, R.id.number_5);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // A second delete on the already empty field changes nothing and hides the button again.
        for (int i = 0; i < 2; i++) {
            press(m, R.id.number_delete);
            assertEquals("", ((TextView) m.findViewById(R.id.number_tx)).getText().toString());
            assertEquals(View.GONE, delete.getVisibility());
        }
    }

    @Test
    public void starredCustomerIsCalledFromDetailAndFromTheStarList() {
        // C's single log row is expected to be recorded as not connected.
        TestSupport.callLog("(null,'" + C + "',1,0,3)");
        DetailActivity d = detail();
        press(d, R.id.detail_call);
        assertCall(C);
        hangUp(DetailActivity.class, C + " 未接通 -");
        MainActivity m = main(R.id.asterisk_bt);
        ListView list = m.findViewById(R.id.asterisk_lv);
        // A long press on the first starred row opens a chooser, and item 0 dials.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idle();
        assertCall(C);
    }

    @Test
    public void detailCallRefusedWithoutThePermission() {
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        DetailActivity d = detail();
        press(d, R.id.detail_number);
        ShadowActivity.PermissionsRequest r = shadowOf(d).getLastRequestedPermission();
        // The second result is -1, which is PERMISSION_DENIED; 0 is PERMISSION_GRANTED. The denial
        // is expected to bring a toast and no call intent.
        d.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, -1, 0, 0});
        TestSupport.idle();
        assertEquals("请授权拨号权限", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Intent.ACTION_CALL, next().getAction());
    }
}
