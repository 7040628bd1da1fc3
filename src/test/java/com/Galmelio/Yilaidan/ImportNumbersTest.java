/*
 * Drives the main screen and its helper screens under Robolectric to check each way phone numbers
 * reach the unfinished list: typed text, the clipboard prompt, a file shared from another app, a
 * text file picked in the file browser, and a saved task. Each test seeds the database or storage
 * through the static helpers and clicks through the real views and dialogs. It then calls
 * imported() to wait for the background extraction and read its toast, and finally checks the
 * table contents and the counter text. TestSupport.reset() wipes all state before every test.
 */
package com.Galmelio.Yilaidan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.Galmelio.Yilaidan.activity.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import app.data.DatabaseHelper;
import extract.NumberExtractThread;

@RunWith(RobolectricTestRunner.class)
public class ImportNumbersTest {
    /**
     * U is the table name that put() and list() read and write. A, B and C are three distinct
     * 11-digit numbers that the tests expect to survive extraction.
     */
    static final String U = "temAddressUnFinish", A = "13800000001", B = "13900000002", C = "15000000003";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Stores a user for the phone before starting the main screen, so the screen opens logged in.
     * The returned activity is already set up.
     */
    static MainActivity main() {
        TestSupport.saveUser("13700000000", 5);
        return TestSupport.startMain("13700000000").get();
    }

    /**
     * Inserts one row per number with only the "number" column set, so a test can prefill a table
     * before the screen reads it.
     */
    static void put(String table, String... numbers) {
        for (String n : numbers) {
            ContentValues v = new ContentValues();
            v.put("number", n);
            DatabaseHelper.insert(table, v);
        }
    }

    static List<String> list(String table) {
        return DatabaseHelper.queryNumbers(table);
    }

    /** Clicks the view that opens a popup, then the popup's item. */
    static void menu(Activity a, int viewId, int itemId) {
        a.findViewById(viewId).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        TestSupport.idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the extract thread, then runs its message 21; answers the toast. */
    static String imported() throws InterruptedException {
        // The first idle lets queued work start the extraction thread, so that the join below has
        // a thread to wait for. The last idle runs what that thread posted back; without it the
        // toast read would be an older one.
        TestSupport.idle();
        // Scans every live thread because the extraction thread is not reachable from the test. A
        // thread that has already ended is simply not in the set, and each join waits at most 10
        // s.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NumberExtractThread) t.join(10000);
        }
        TestSupport.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void typedNumbersReplaceTheListWithoutRepeats() throws Exception {
        put(U, C);
        MainActivity m = main();
        menu(m, R.id.top_right_menu, R.id.menu_diy);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.edit_number)).setText(A + " 12800000000 " + A + "\n" + B + " 1390000");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("识别到了2个号码 已去重复", imported());
        assertEquals(Arrays.asList(A, B), list(U));
        assertEquals("未完成(2)", text(m, R.id.address_top_unfinish));
    }

    @Test
    public void clipboardWithThreeNumbersIsOfferedOnce() throws Exception {
        MainActivity m = main();
        ClipboardManager cm = m.getSystemService(ClipboardManager.class);
        // Two numbers on the clipboard are below the threshold, so no dialog is expected. Adding a
        // third number below makes the same focus event raise the prompt.
        cm.setPrimaryClip(ClipData.newPlainText("", A + "," + B));
        m.onWindowFocusChanged(true);
        assertNull(dialog());
        cm.setPrimaryClip(ClipData.newPlainText("", A + "," + B + "," + C));
        m.onWindowFocusChanged(true);
        AlertDialog d = dialog();
        assertEquals("发现有可用电话", shadowOf(d).getTitle());
        // In this prompt the negative button is the one expected to start the import.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("识别到了3个号码 已去重复", imported());
        assertEquals(Arrays.asList(A, B, C), list(U));
        // Focusing again with the same clip must not reopen the prompt, so dialog() still returns
        // the old dialog, now hidden.
        m.onWindowFocusChanged(true);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void sharedFileIsImportedByTheMainScreen() throws Exception {
        TestSupport.saveUser("13700000000", 5);
        // The share screen checks for consent and a stored phone first, and share() sets up both
        // so that the file is actually read.
        share("13700000000");
        Uri uri = Uri.parse("content://other.app/files/list.txt");
        // Robolectric's content resolver returns this stream when the activity opens the URI.
        shadowOf(TestSupport.app().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream((A + "\n" + B + "\n").getBytes()));
        ShareFileActivity s = Robolectric.buildActivity(ShareFileActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain")).setup().get();
        // The file is read off the main thread, so the loop idles up to 100 times until the
        // content panel becomes visible.
        for (int i = 0; i < 100 && s.findViewById(R.id.ll_main).getVisibility() != View.VISIBLE; i++) {
            TestSupport.idle();
        }
        assertEquals(A + "\n" + B + "\n", text(s, R.id.tv_number));
        // Import hands the work to the main screen. The share screen finishes, posts the phone as
        // a sticky event and starts a main-screen intent flagged "input"; building MainActivity
        // from that intent runs the extraction.
        s.findViewById(R.id.btn_import).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertTrue(s.isFinishing());
        assertEquals("13700000000", EventBus.getDefault().getStickyEvent(String.class));
        assertTrue(next.getBooleanExtra("input", false));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("识别到了2个号码 已去重复", imported());
        assertEquals(Arrays.asList(A, B), list(U));
        assertEquals("未完成(2)", text(m, R.id.address_top_unfinish));
    }

    /** Consent given, guide seen and the phone stored, as after a login. */
    private static void share(String phone) {
        Application app = TestSupport.app();
        TestSupport.agreed();
        app.getSharedPreferences("UserConfig", 0).edit().putBoolean("firstEnter", false).commit();
        app.getSharedPreferences("UserInfo", 0).edit().putString("phone", phone).commit();
    }

    @Test
    public void shareFileNeedsALoginAndReadableData() {
        // Three failure paths in turn. Without a login the screen sends the user to the launch
        // screen. A missing file URI and a stream whose first read throws both give the
        // read-failure toast. An intent without data gives a different toast and finishes the
        // screen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///no/such.txt"), "text/plain");
        Activity s = Robolectric.buildActivity(ShareFileActivity.class, view).setup().get();
        assertEquals(LaunchActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
        share("13700000000");
        Robolectric.buildActivity(ShareFileActivity.class, view).setup();
        assertEquals("读取失败", ShadowToast.getTextOfLatestToast());
        // Clearing the toast lets the wait loop below notice the new one, since the broken
        // stream's failure is reported asynchronously.
        ShadowToast.reset();
        Uri broken = Uri.parse("content://other.app/files/broken.txt");
        shadowOf(TestSupport.app().getContentResolver()).registerInputStream(broken, new InputStream() {
            public int read() throws IOException { throw new IOException("read failed"); }
        });
        Robolectric.buildActivity(ShareFileActivity.class, new Intent(Intent.ACTION_VIEW).setData(broken)).setup();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) TestSupport.idle();
        assertEquals("读取失败", ShadowToast.getTextOfLatestToast());
        s = Robolectric.buildActivity(ShareFileActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void textFileChosenInTheBrowserIsImported() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The .txt file holds two numbers separated by a space. The empty .doc file checks that
        // the browser filters its list by extension.
        Files.write(new File(root, "list.txt").toPath(), (A + " " + C).getBytes());
        new File(root, "list.doc").createNewFile();
        MainActivity m = main();
        // With all-files access allowed, the text-import menu opens a chooser instead of sending
        // the user to settings.
        allFiles(m, AppOpsManager.MODE_ALLOWED);
        menu(m, R.id.top_right_menu, R.id.menu_txtImport);
        // The third chooser item is expected to launch the browser for a result, with area 2.
        shadowOf(dialog()).clickOnItem(2);
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(2, pick.getIntExtra("area", -1));
        FileBrowserActivity f = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
        List<Object> rows = rows(f);
        assertFalse(rows.contains(new File(root, "list.doc").getPath()));
        // Clicking a file finishes the browser with a result. The test passes that result to the
        // main screen by hand because Robolectric does not deliver it.
        f.getListView().performItemClick(null, rows.indexOf(new File(root, "list.txt").getPath()), 0);
        assertTrue(f.isFinishing());
        shadowOf(m).receiveResult(pick, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals("识别到了2个号码 已去重复", imported());
        assertEquals(Arrays.asList(A, C), list(U));
    }

    /**
     * Registers an external storage directory and sets the all-files-access app-op to the given
     * mode for this app's uid and package. The main screen uses this mode to decide between
     * opening the chooser and asking for the permission.
     */
    private static void allFiles(Activity a, int mode) {
        ShadowEnvironment.addExternalDir("sd");
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                a.getApplicationInfo().uid, a.getPackageName(), mode);
    }

    @Test
    public void textImportNeedsFileAccessAndAnExistingFolder() {
        MainActivity m = main();
        // MODE_ERRORED denies the access, so the test expects a toast and a jump to the system
        // settings page for all-files access.
        allFiles(m, AppOpsManager.MODE_ERRORED);
        menu(m, R.id.top_right_menu, R.id.menu_txtImport);
        assertEquals("请找到易来单并同意访问所有文件", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(m).getNextStartedActivity().getAction());
        // With area 0 the test expects the browser to report a missing file and finish at once.
        FileBrowserActivity f = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent().putExtra("area", 0)).setup().get();
        assertEquals("文件不存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
        File root = Environment.getExternalStorageDirectory(), sub = new File(root, "a/b");
        sub.mkdirs();
        // Without an area the browser opens at the storage root, and clicking a and then b goes
        // down two levels.
        f = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        f.getListView().performItemClick(null, rows(f).indexOf(new File(root, "a").getPath()), 0);
        f.getListView().performItemClick(null, rows(f).indexOf(sub.getPath()), 0);
        // Inside a/b the list holds only two navigation rows, the root path and the parent folder
        // a, because b is empty. Clicking row 0 jumps back to the root.
        assertEquals(Arrays.asList(root.getPath(), sub.getParent()), rows(f));
        f.getListView().performItemClick(null, 0, 0);
        assertEquals(root.getPath(), text(f, R.id.curPath));
    }

    /**
     * Copies the adapter's items in display order, so a test can find a row's position by its path
     * with indexOf.
     */
    private static List<Object> rows(FileBrowserActivity f) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < f.getListAdapter().getCount(); i++) rows.add(f.getListAdapter().getItem(i));
        return rows;
    }

    @Test
    public void savedTaskIsAppendedToTheCurrentList() throws Exception {
        MainActivity m = main();
        menu(m, R.id.top_right_menu, R.id.menu_read);
        assertEquals("没有历史任务", ShadowToast.getTextOfLatestToast());
        File dir = m.getExternalFilesDir("TaskNumber");
        // Saved tasks are .info files in the app's TaskNumber folder. The file is written here in
        // the bracketed, comma-separated form that List.toString produces.
        Files.write(new File(dir, "old.info").toPath(), ("[" + A + ", " + B + "]").getBytes());
        // The current list already holds B and C, so reading a task with A and B should add only
        // A. That gives three numbers in the order B, C, A.
        put(U, B, C);
        menu(m, R.id.top_right_menu, R.id.menu_read);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("识别到了3个号码 已去重复", imported());
        assertEquals(Arrays.asList(B, C, A), list(U));
    }
}
