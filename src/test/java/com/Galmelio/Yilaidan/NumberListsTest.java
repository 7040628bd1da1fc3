/*
 * Checks the number lists on MainActivity: tab counts, switching between the two lists, the
 * long-press menu, saving the shown list as a task file, and clearing it. It reuses put, list,
 * main, menu, dialog, text and imported from ImportNumbersTest. Rows are put in place before the
 * activity starts, and results are read back both from the views and from the stored lists.
 */
package com.Galmelio.Yilaidan;

import static com.Galmelio.Yilaidan.ImportNumbersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.*;

import com.Galmelio.Yilaidan.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NumberListsTest {
    /**
     * Key of the list shown on the 已完成 tab; put(F, C) gives that tab a count of 1.
     */
    static final String F = "temAddressFinish";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static ListView rows(MainActivity m) {
        return m.findViewById(R.id.address_lv);
    }

    /** Long-presses a row and picks a swipe-menu item (0 添加星标, 1 删除). */
    private static void swipe(MainActivity m, int row, int item) {
        ListView lv = rows(m);
        // The long-click listener is called directly with a null view, and row is passed as both
        // position and id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
        // Every row offers the same two actions in this order, so item 0 stars and item 1 deletes.
        assertEquals(Arrays.asList("添加星标", "删除"), Arrays.asList(shadowOf(dialog()).getItems()));
        shadowOf(dialog()).clickOnItem(item);
        TestSupport.idle();
    }

    /** 保存任务 under the given name. */
    private static void save(MainActivity m, String name) {
        menu(m, R.id.address_top_edit, R.id.menu_save);
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void countsShowOnTheTabsAndEachTabShowsItsList() {
        put(U, A, B);
        put(F, C);
        MainActivity m = main();
        // Tab labels carry the list sizes: two numbers give 未完成(2), one gives 已完成(1).
        assertEquals("未完成(2)", text(m, R.id.address_top_unfinish));
        assertEquals("已完成(1)", text(m, R.id.address_top_finish));
        m.findViewById(R.id.address_top_finish).performClick();
        assertEquals(C, rows(m).getAdapter().getItem(0));
        assertEquals(1, rows(m).getAdapter().getCount());
        m.findViewById(R.id.address_top_unfinish).performClick();
        assertEquals(2, rows(m).getAdapter().getCount());
    }

    @Test
    public void swipeDeletesARowAndStarsAnother() {
        put(U, A, B);
        MainActivity m = main();
        swipe(m, 1, 1);
        assertEquals(Collections.singletonList(A), list(U));
        assertEquals("未完成(1)", text(m, R.id.address_top_unfinish));
        // Starring leaves the list as it is and opens AddNumberActivity in insert mode with the
        // row's number.
        swipe(m, 0, 0);
        Intent star = shadowOf(m).getNextStartedActivity();
        assertEquals(AddNumberActivity.class.getName(), star.getComponent().getClassName());
        assertEquals("insert", star.getStringExtra("key"));
        assertEquals(A, star.getStringExtra("number"));
    }

    @Test
    public void afterAnImportOnTheFinishedTabTheSwipeActsOnTheUnfinishedList() throws Exception {
        put(F, C);
        MainActivity m = main();
        m.findViewById(R.id.address_top_finish).performClick();
        // A custom number is imported from the top-right menu while the finished tab is shown.
        menu(m, R.id.top_right_menu, R.id.menu_diy);
        ((EditText) dialog().findViewById(R.id.edit_number)).setText(A);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        imported();
        // The delete removes A from list(U) and leaves C, even though the finished tab was
        // showing.
        swipe(m, 0, 1);
        assertEquals(Collections.emptyList(), list(U));
        assertEquals(Collections.singletonList(C), list(F));
    }

    @Test
    public void savedTaskIsWrittenAndTheListEmptied() throws Exception {
        put(U, A, B);
        MainActivity m = main();
        save(m, "t1");
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        File task = new File(m.getExternalFilesDir("TaskNumber"), "t1.info");
        // The file holds the list in List.toString form, "[" then the two numbers joined by ", "
        // then "]", and list(U) is emptied afterwards.
        assertEquals("[" + A + ", " + B + "]", new String(Files.readAllBytes(task.toPath())));
        assertEquals(Collections.emptyList(), list(U));
        assertEquals("未完成(0)", text(m, R.id.address_top_unfinish));
    }

    @Test
    public void saveRefusesAnEmptyListAnEmptyNameAndATakenName() throws Exception {
        MainActivity m = main();
        menu(m, R.id.address_top_edit, R.id.menu_save);
        // With no numbers the save stops at a toast before any name dialog opens.
        assertEquals("没有号码可保存！", ShadowToast.getTextOfLatestToast());
        new File(m.getExternalFilesDir("TaskNumber"), "t1.info").createNewFile();
        put(U, A);
        m.findViewById(R.id.address_top_unfinish).performClick();
        save(m, "t1");
        assertEquals("文件名已经存在！无法保存！", ShadowToast.getTextOfLatestToast());
        // A name made of a single space is refused, and neither refusal touches list(U).
        save(m, " ");
        assertEquals("名字不可用！", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(A), list(U));
    }

    @Test
    public void clearEmptiesOnlyTheListShown() {
        put(U, A);
        put(F, C);
        MainActivity m = main();
        m.findViewById(R.id.address_top_finish).performClick();
        menu(m, R.id.address_top_edit, R.id.menu_clear);
        assertEquals("是否清空当前项全部？", shadowOf(dialog()).getMessage());
        // The negative button confirms the clear, and only the finished list shown on screen is
        // emptied.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(Collections.emptyList(), list(F));
        assertEquals("已完成(0)", text(m, R.id.address_top_finish));
        assertEquals(Collections.singletonList(A), list(U));
    }
}
