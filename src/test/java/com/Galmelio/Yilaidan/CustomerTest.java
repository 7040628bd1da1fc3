/*
 * Covers the customer form, AddNumberActivity, in its insert, updata and look modes, and the
 * customer detail screen; both work on the AsteriskUser table. Each test builds a screen with
 * start, passing extras as name/value pairs. It then acts through click and press, which idle the
 * main looper afterwards so that posted work lands, and checks rows, toasts, dialogs and started
 * intents. person inserts one row and reads it back, so each screen receives the Person that the
 * database produced.
 */
package com.Galmelio.Yilaidan;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.provider.CalendarContract.*;
import android.view.*;
import android.widget.TextView;

import com.Galmelio.Yilaidan.Bean.Person;
import com.Galmelio.Yilaidan.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.*;

import app.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    private static final String N = "13800000001";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T start(Class<T> cls, Object... extras) {
        Intent intent = new Intent(TestSupport.app(), cls);
        // Extras come in pairs, name then value. An odd count throws on extras[i + 1], and every
        // value must be Serializable.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Person person(String remark) {
        ContentValues v = new ContentValues();
        v.put("number", N);
        v.put("name", "王五");
        v.put("remark", remark);
        DatabaseHelper.insert("AsteriskUser", v);
        // Returns the first row, so the table is expected to hold only this one.
        return rows().get(0);
    }

    private static List<Person> rows() {
        return DatabaseHelper.queryPersons("AsteriskUser");
    }

    private static View view(Object a, int id) {
        // One lookup serves both kinds, so click and tv work on dialogs as well as on screens.
        return a instanceof Dialog ? ((Dialog) a).findViewById(id) : ((Activity) a).findViewById(id);
    }

    private static TextView tv(Object a, int id) {
        return (TextView) view(a, id);
    }

    private static String text(Activity a, int id) {
        return tv(a, id).getText().toString();
    }

    private static void click(Object a, int id) {
        view(a, id).performClick();
        TestSupport.idle();
    }

    private static AlertDialog dialog() {
        // This is the latest alert dialog created, even if it has been dismissed. The look test
        // relies on it staying null when no dialog was opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        TestSupport.idle();
    }

    @Test
    public void newCustomerSavesOnlyWithNameAndNumber() {
        AddNumberActivity a = start(AddNumberActivity.class, "key", "insert");
        View save = a.findViewById(R.id.top_right_menu);
        tv(a, R.id.addEt_name).setText("张三");
        // Save stays disabled until both name and number have text.
        assertFalse(save.isEnabled());
        tv(a, R.id.addEt_number).setText(N);
        assertTrue(save.isEnabled());
        click(a, R.id.addBt_sex);
        // Item 1 of the sex chooser gives 女, which is checked in the saved row.
        shadowOf(dialog()).clickOnItem(1);
        click(a, R.id.top_right_menu);
        assertEquals("保存成功！", toast());
        Person p = rows().get(0);
        assertEquals(N + "张三女", p.getNumber() + p.getName() + p.getSex());
        // A successful save sets RESULT_OK and finishes the screen.
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editUpdatesTheRowOfTheOriginalNumber() {
        AddNumberActivity a = start(AddNumberActivity.class, "data", person(null), "key", "updata");
        assertTrue(a.findViewById(R.id.top_right_menu).isEnabled());
        assertEquals("王五", text(a, R.id.addEt_name));
        tv(a, R.id.addEt_name).setText("王六");
        // The number changes too, yet the test expects one row holding the new values and no added
        // row, because the update is keyed on the number the screen opened with.
        tv(a, R.id.addEt_number).setText("139");
        click(a, R.id.top_right_menu);
        assertEquals("[139王六]", rows().stream().map(p -> p.getNumber() + p.getName()).toList().toString());
    }

    @Test
    public void lookIsReadOnlyAndInsertRefusesAKnownNumber() {
        AddNumberActivity look = start(AddNumberActivity.class, "key", "look", "data", person(null));
        assertEquals("详细联系人", text(look, R.id.top_tx));
        // In look mode the save menu is gone, the fields cannot take focus, and the sex chooser
        // never opens, so dialog() stays null.
        assertEquals(View.GONE, look.findViewById(R.id.top_right_menu).getVisibility());
        assertFalse(look.findViewById(R.id.addEt_name).isFocusable());
        click(look, R.id.addBt_sex);
        assertNull(dialog());
        click(look, R.id.addBt_other);
        // The other-info dialog opens, but its text field is read-only.
        assertFalse(dialog().findViewById(R.id.add_dialog_et).isFocusable());
        click(look, R.id.top_left_meun);
        assertTrue(look.isFinishing());

        AddNumberActivity a = start(AddNumberActivity.class, "key", "insert", "number", N);
        tv(a, R.id.addEt_name).setText("赵七");
        // Leaving with unsaved input asks first. The neutral button closes the question and keeps
        // the form open.
        click(a, R.id.top_left_meun);
        assertFalse(a.isFinishing());
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        click(a, R.id.top_right_menu);
        // Inserting a number the table already holds is refused with a toast; the old row stays,
        // and the form keeps its input.
        assertEquals("该号码已存在星标用户！", toast());
        assertEquals("[王五]", rows().stream().map(Person::getName).toList().toString());
        assertFalse(a.isFinishing());
        assertEquals("赵七", text(a, R.id.addEt_name));
    }

    @Test
    public void detailShowsCustomerAndOpensSmsRecordsAndForms() {
        ContentValues call = new ContentValues();
        call.put("number", N);
        // Two call rows for the number make the detail screen show a count of 2.
        DatabaseHelper.insert("userCallDate", call);
        DatabaseHelper.insert("userCallDate", call);
        DetailActivity d = start(DetailActivity.class, "data", person(null));
        // The remark part is empty because the person was created with person(null).
        assertEquals("王五" + N + "2 次", text(d, R.id.detail_name) + text(d, R.id.detail_number)
                + text(d, R.id.detail_callCount) + text(d, R.id.detail_remark));
        click(d, R.id.detail_msg);
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:" + N, sms.getAction() + " " + sms.getDataString());
        click(d, R.id.detail_record);
        Intent rec = shadowOf(d).getNextStartedActivity();
        assertEquals(CallRecordsActivity.class.getName() + N, rec.getComponent().getClassName() + rec.getStringExtra("number"));
        click(d, R.id.detail_more);
        // More info opens the form in look mode, and the edit menu opens it with updata.
        assertEquals("look", shadowOf(d).getNextStartedActivity().getStringExtra("key"));
        click(d, R.id.top_right_menu);
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals("updata", edit.getStringExtra("key"));
        // A RESULT_OK from the edit form finishes the detail screen as well.
        shadowOf(d).receiveResult(edit, RESULT_OK, null);
        assertTrue(d.isFinishing());
    }

    @Test
    public void remarkIsSavedOnlyWhenNotEmpty() {
        DetailActivity d = start(DetailActivity.class, "data", person("旧"));
        // The negative button applies the remark. A non-empty remark is stored; an empty one is
        // shown but leaves the stored remark at the last value saved.
        for (String s : new String[]{"回访", ""}) {
            click(d, R.id.detail_ly);
            tv(dialog(), R.id.add_dialog_et).setText(s);
            press(dialog(), AlertDialog.BUTTON_NEGATIVE);
            assertEquals(s, text(d, R.id.detail_remark));
            assertEquals("回访", rows().get(0).getRemark());
        }
        assertEquals(RESULT_OK, shadowOf(d).getResultCode());
    }

    @Test
    public void calendarReminderInsertsAnEventAfterATimeIsPicked() throws Exception {
        // Grants the calendar permissions and serves one calendar with _id 7 for
        // Calendars.CONTENT_URI, so the event is expected with calendar id 7.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList("_id"));
        calendars.setResults(new Object[][]{{7L}});
        ShadowContentResolver resolver = shadowOf(TestSupport.app().getContentResolver());
        resolver.setCursor(Calendars.CONTENT_URI, calendars);
        DetailActivity d = start(DetailActivity.class, "data", person(null));
        click(d, R.id.top_right_more);
        // The calendar dialog is expected only after the second click.
        click(d, R.id.top_right_more);
        AlertDialog cal = dialog();
        press(cal, AlertDialog.BUTTON_POSITIVE);
        // Confirming without a time shows a toast and keeps the dialog open.
        assertEquals("请选择时间！", toast());
        assertTrue(cal.isShowing());
        click(cal, R.id.dialog_calendar_tx_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Month 0 is January, so this picks 2 January of next year, a date in the future.
        picker.updateDate(year, 0, 2);
        press(picker, DatePickerDialog.BUTTON_POSITIVE);
        press(cal, AlertDialog.BUTTON_POSITIVE);
        assertEquals("创建提醒成功！", toast());
        ContentValues event = resolver.getInsertStatements().get(0).getContentValues();
        // The expected start is that day at 09:00 in the default time zone, so the screen is
        // expected to add 09:00 to the picked date.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(year + "-01-02 09:00").getTime();
        assertEquals("7 易来单提醒您：电话回访 王五 " + N + " " + at, event.getAsLong(Events.CALENDAR_ID) + " "
                + event.getAsString(Events.TITLE) + " " + event.getAsLong(Events.DTSTART));
    }

    @Test
    public void deleteRemovesTheRowWithResultOne() {
        DetailActivity d = start(DetailActivity.class, "data", person(null));
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The delete control is reached as the last child of the layout root rather than by id.
        root.getChildAt(root.getChildCount() - 1).performClick();
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(rows().isEmpty());
        // Deletion reports result code 1, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
    }
}
