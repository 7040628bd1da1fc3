/*
 * Shows the calls recorded for one date in the "userCallDate" table, with a count and
 * connection-rate summary, and lets the user pick another date or save that date's unconnected
 * numbers to a ".info" text file in the app's external "TaskNumber" folder. onCreate binds the
 * views first and then loads the date passed in the launching intent. Every date change, whether
 * from the intent or from the picker, runs buildSummary and queryNumbers. buildSummary also
 * refills unsavedNumbers, and saveNumbers later writes that list, so a save always reflects the
 * date most recently summarised.
 */
package com.Galmelio.Yilaidan.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.Number;
import com.Galmelio.Yilaidan.R;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import adapter.NumberAdapter;

import app.data.DatabaseHelper;

import app.helper.TextFileUtil;

import widget.CustomDatePickerDialog;

public class SelectDateNumberActivity extends BaseActivity {

    private ListView listView;
    private TextView dateText, summaryText;
    private String selectedDate;
    private List<String> unsavedNumbers = new ArrayList<>();

    /**
     * Appends each record's number string, so the caller must clear the list beforehand to avoid
     * carrying numbers over from an earlier date.
     */
    private void addNumbers(List<Number> numbers) {
        for (Number n : numbers) {
            unsavedNumbers.add(n.getNumber());
        }
    }

    /**
     * Returns the base names (without ".info") of the files already saved. On first use the folder
     * does not exist yet, so it is created and the list comes back empty.
     */
    private List<String> listSavedNames() {
        File dir = this.getExternalFilesDir("TaskNumber");
        List<String> fileNames = new ArrayList<>();
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] files = dir.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    // Only ".info" files count, so other files in the folder never block a name.
                    if (file.getName().endsWith(".info"))
                        fileNames.add(stripExtension(file.getName()));
                }
            }
        }
        return fileNames;
    }

    /**
     * Needs bindViews to have run, since it writes into the text views and the list view.
     */
    private void loadDate() {
        // intent 页面传入日期
        selectedDate = getIntent().getStringExtra("date");
        Log.e("Mifeng", "date: " + selectedDate);
        dateText.setText(selectedDate);
        summaryText.setText(buildSummary(selectedDate));

        List<Number> listData = queryNumbers(selectedDate);
        NumberAdapter adapter = new NumberAdapter(this, listData);
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        listView = findViewById(R.id.select_date_number_lv);
        dateText = findViewById(R.id.SDN_tx);
        summaryText = findViewById(R.id.select_date_tx);
    }

    // 选择日期
    private void showDatePicker() {
        // Splits today's date into numbers so the picker opens on today. The month is passed as
        // month - 1 because the picker counts months from zero.
        Date date = new Date();
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
        int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
        CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(
                this,
                R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Turns the picker's zero-based month into a two-digit month and pads the
                        // day. For example, month index 0 becomes "01" and day 7 becomes "07",
                        // giving the yyyy-MM-dd form used for the database lookups and the default
                        // file name.
                        String m = (month + 1) + "";
                        if (m.length() == 1) m = "0" + m;
                        String d = dayOfMonth + "";
                        if (d.length() == 1) d = "0" + d;
                        String pickedDate = year + "-" + m + "-" + d;
                        // Both the date and the summary are updated here, so a save made later
                        // uses the picked date's unconnected numbers and name.
                        selectedDate = pickedDate;
                        dateText.setText(pickedDate);
                        summaryText.setText(buildSummary(pickedDate));

                        List<Number> list = queryNumbers(pickedDate);
                        NumberAdapter adapter = new NumberAdapter(SelectDateNumberActivity.this, list);
                        listView.setAdapter(adapter);
                    }
                }, year, month - 1, day);
        try {
            // Stops future dates from being picked. Any exception is ignored, so the dialog still
            // opens without the limit.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
        } catch (Exception e) {
        }
        datePickerDialog.show();
    }

    // 保存所有的未接通号
    private void saveNumbers() {
        final File dir = this.getExternalFilesDir("TaskNumber");
        // With no unconnected numbers for the current date, no dialog is shown and only a toast
        // appears.
        if (unsavedNumbers.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请输入保存的名字");
            final EditText input = new EditText(this);
            input.setSingleLine();
            input.setPadding(20, 30, 20, 10);
            input.setText(selectedDate + " 未接通号码");
            builder.setView(input);
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = input.getText().toString().trim();
                    // The name is trimmed, so a blank entry is rejected. A name is also refused if
                    // it matches an existing saved base name, which prevents overwriting an
                    // earlier file.
                    if (!name.equals("")) {
                        List<String> fileNames = listSavedNames();
                        if (!fileNames.contains(name)) {
                            File file = new File(dir, name + ".info");
                            try {
                                file.createNewFile();
                                // ArrayList.toString writes the numbers as one bracketed,
                                // comma-separated line, such as "[a, b]".
                                TextFileUtil.writeFile(file.getPath(), unsavedNumbers.toString());
                                Toast.makeText(SelectDateNumberActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(SelectDateNumberActivity.this, "error 129！", Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(SelectDateNumberActivity.this, "文件名已经存在！无法保存！", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(SelectDateNumberActivity.this, "名字不可用！", Toast.LENGTH_SHORT).show();
                }
            });
            builder.show();
        } else Toast.makeText(this, "没有号码可保存！", Toast.LENGTH_SHORT).show();
    }

    // 构建日期总结
    public String buildSummary(String date) {
        // 转义单引号，防止 SQL 注入
        String safeDate = String.valueOf(date).replace("'", "''");
        // Each of the three queries filters the same date. The total comes from all rows, and the
        // other two filter on the connected and unconnected type labels.
        List<Number> dataAll = DatabaseHelper.query("userCallDate", "where date = '" + safeDate + "'");
        List<Number> dataConn = DatabaseHelper.query("userCallDate", "where date = '" + safeDate + "' and type = '已接通'");
        List<Number> dataLost = DatabaseHelper.query("userCallDate", "where date = '" + safeDate + "' and type = '未接通'");
        // unsavedNumbers holds the unconnected numbers of the date summarised last.
        unsavedNumbers.clear();
        addNumbers(dataLost);
        NumberFormat nf = NumberFormat.getInstance();
        //保留小数位数
        nf.setMaximumFractionDigits(2);
        // The rate is connected divided by total, times 100, with at most two decimals. For
        // example, 3 connected out of 4 gives "75". With no calls, 0/0 produces NaN, and the check
        // below turns that text into "0".
        String connectRate = nf.format((float) dataConn.size() / dataAll.size() * 100f);
        if (connectRate.equals("∞") || connectRate.equals("NaN"))
            connectRate = "0";
        return "当日拨出 " + dataAll.size() + " 个电话\n接通 " + dataConn.size() + " 个电话   接通率为 " + connectRate + " %";
    }

    /**
     * Button Listener
     */
    public void SDNClick(View view) {
        // Sends each click to its action according to the id of the view that was tapped: save,
        // date picker or back.
        switch (view.getId()) {
            case R.id.SDN_save:
                saveNumbers();
                break;
            case R.id.SDN_date:
                showDatePicker();
                break;
            case R.id.SDN_back:
                finish();
                break;
        }
    }

    /**
     * Cuts the text at the last dot, so "a.b.info" becomes "a.b". A name with no dot, an empty
     * string or null is returned unchanged.
     */
    public String stripExtension(String str) {
        if (str != null && str.length() > 0) {
            int i = str.lastIndexOf('.');
            if (i > -1 && i < str.length()) {
                return str.substring(0, i);
            }
        }
        return str;
    }

    /**
     * Returns the same all-calls rows that buildSummary counts, which are then used to fill the
     * list.
     */
    public List<Number> queryNumbers(String date) {
        // 转义单引号，防止 SQL 注入
        String safeDate = String.valueOf(date).replace("'", "''");
        return DatabaseHelper.query("userCallDate", "where date = '" + safeDate + "'");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_number);
        // initWindow comes from BaseActivity and runs after the layout is set, before the views
        // are looked up.
        initWindow();

        bindViews();
        loadDate();
    }
}
