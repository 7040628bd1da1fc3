/*
 * Adds no behaviour of its own: every argument goes straight to the DatePickerDialog constructor
 * that takes a theme resource.
 */
package widget;

import android.app.DatePickerDialog;
import android.content.Context;

/** 带主题的日期选择对话框（month 从 0 开始） */
public class CustomDatePickerDialog extends DatePickerDialog {
    public CustomDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);
    }
}
