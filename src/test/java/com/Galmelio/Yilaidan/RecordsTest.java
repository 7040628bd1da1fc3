/*
 * Checks the call-record screen and the per-day report screen. records() fills the test call log
 * with four rows and opens CallRecordsActivity for one number. The day-report tests put rows into
 * the userCallDate table through DatabaseHelper and open SelectDateNumberActivity for a date.
 * Results are read from the list views, the header text, toasts and the task files saved under
 * TaskNumber.
 */
package com.Galmelio.Yilaidan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.widget.*;

import com.Galmelio.Yilaidan.Bean.Number;
import com.Galmelio.Yilaidan.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Date the report tests use; one row on the day before checks that other days are left out.
     */
    private static final String D = "2024-03-05";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T start(Class<T> cls, String key, String value) {
        return Robolectric.buildActivity(cls, new Intent(TestSupport.app(), cls).putExtra(key, value)).setup().get();
    }

    private static CallRecordsActivity records() {
        // Rows are name, number, date, duration in seconds and type; the row with 13900000009 is
        // expected to be left out, while the +86 form of the number is kept.
        TestSupport.callLog("('赵六','13800000005',1700000000000,75,2), (null,'13800000005',1,3725,1),"
                + " (null,'+8613800000005',2,0,3), (null,'13900000009',3,9,2)");
        CallRecordsActivity a = start(CallRecordsActivity.class, "number", "13800000005");
        TestSupport.idle();
        return a;
    }

    private static void call(String date, String number, String type) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("number", number);
        v.put("type", type);
        DatabaseHelper.insert("userCallDate", v);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog save(SelectDateNumberActivity a, String name) {
        a.findViewById(R.id.SDN_save).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Null keeps the name the dialog suggests.
        if (name != null) ((TextView) shadowOf(d).getView()).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return d;
    }

    @Test
    public void callRecordsListTheLogRowsOfTheNumber() {
        // Granting the permission before the activity starts lets the log be read at once.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        CallRecordsActivity a = records();
        ListView list = a.findViewById(R.id.callrecords_lv);
        String rows = "";
        for (int i = 0; i < list.getCount(); i++) {
            Number n = (Number) list.getItemAtPosition(i);
            rows += n.getName() + n.getNumber() + n.getType() + n.getDuration() + ";";
        }
        // Types 2, 1 and 3 show as 已拨电话, 呼入电话 and 未接电话; durations of 75, 3725 and 0 seconds show
        // as 01:15, 01:02:05 (one hour, two minutes, five seconds) and 00:00.
        assertEquals("赵六13800000005已拨电话01:15;null13800000005呼入电话01:02:05;null+8613800000005未接电话00:00;", rows);
        // The date column, a millisecond timestamp, is shown in local time in this pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L)),
                ((Number) list.getItemAtPosition(0)).getDate());
        // The cursor from the log provider must be closed once the list is loaded.
        assertTrue(TestSupport.CallLogProvider.last.isClosed());
    }

    @Test
    public void callRecordsDeniedShowsAHint() {
        CallRecordsActivity a = records();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Denies the requested permission with -1, the value of PERMISSION_DENIED, so a hint
        // toasts and no adapter is set.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1});
        TestSupport.idle();
        assertEquals("请授权读取通话记录权限", toast());
        assertNull(((ListView) a.findViewById(R.id.callrecords_lv)).getAdapter());
    }

    @Test
    public void dayReportCountsRateAndSavesUnconnectedNumbers() throws Exception {
        call(D, "13800000011", "已接通");
        call(D, "13800000012", "已接通");
        call(D, "13800000013", "未接通");
        call("2024-03-04", "13800000014", "未接通");
        SelectDateNumberActivity a = start(SelectDateNumberActivity.class, "date", D);
        // Three calls on D and two connected: 2 of 3 is shown as 66.67 %.
        assertEquals("当日拨出 3 个电话\n接通 2 个电话   接通率为 66.67 %", text(a, R.id.select_date_tx));
        assertEquals(3, ((ListView) a.findViewById(R.id.select_date_number_lv)).getCount());
        // Only the unconnected 13800000013 is written, under the suggested name of D followed by
        // 未接通号码.
        save(a, null);
        assertEquals("保存成功！", toast());
        File task = new File(a.getExternalFilesDir("TaskNumber"), D + " 未接通号码.info");
        assertEquals("[13800000013]", Files.readString(task.toPath()));
    }

    @Test
    public void dayReportRulesEmptyDayOtherDayTakenAndBlankNames() throws Exception {
        call(D, "13800000013", "未接通");
        SelectDateNumberActivity a = start(SelectDateNumberActivity.class, "date", "2024-03-01");
        // A day with no calls shows zero counts and a rate of 0 %, and saving is refused.
        assertEquals("当日拨出 0 个电话\n接通 0 个电话   接通率为 0 %", text(a, R.id.select_date_tx));
        a.findViewById(R.id.SDN_save).performClick();
        assertEquals("没有号码可保存！", toast());
        a.findViewById(R.id.SDN_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 2024, 2, 5 picks March 5, which is D.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(D, text(a, R.id.SDN_tx));
        assertEquals("当日拨出 1 个电话\n接通 0 个电话   接通率为 0 %", text(a, R.id.select_date_tx));
        // A file with the suggested name already exists, so the save is refused while the dialog
        // keeps the suggested name.
        new File(a.getExternalFilesDir("TaskNumber"), D + " 未接通号码.info").createNewFile();
        AlertDialog d = save(a, null);
        assertEquals(D + " 未接通号码", ((TextView) shadowOf(d).getView()).getText().toString());
        assertEquals("文件名已经存在！无法保存！", toast());
        save(a, " ");
        assertEquals("名字不可用！", toast());
    }

    @Test
    public void workSummaryTabFailsOnItsBlankColours() {
        TestSupport.saveUser("13800000020", 7);
        android.view.View tab = TestSupport.startMain("13800000020").get().findViewById(R.id.worksummarise_bt);
        // Pins the current behaviour: clicking the work-summary tab and idling throws
        // StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> {
            tab.performClick();
            TestSupport.idle();
        });
    }
}
