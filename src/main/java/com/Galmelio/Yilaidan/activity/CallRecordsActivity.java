/*
 * Lists the device call-log entries whose number contains the "number" extra, once READ_CALL_LOG
 * has been granted. Each row becomes a Number bean holding the cached name, the number, a
 * formatted duration, a call-type label and a formatted date, and NumberAdapter shows the list.
 * Without the permission, only a toast appears.
 */
package com.Galmelio.Yilaidan.activity;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.NumberAdapter;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.Number;
import com.Galmelio.Yilaidan.R;

import permission.PermissionRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallRecordsActivity extends BaseActivity {

    private ListView listView;
    private TextView titleText;
    private ImageView menuIcon;
    /**
     * Substring used to filter call-log numbers. A missing extra turns the pattern into "%null%".
     */
    private String filterNumber;

    /**
     * Formats seconds as mm:ss or hh:mm:ss: 45 gives 00:45, 125 gives 02:05 and 3725 gives
     * 01:02:05. Negative input gives an empty string.
     */
    private String formatDuration(long duration) {
        StringBuilder formattedDuration = new StringBuilder();

        if (duration == 0) {
            formattedDuration.append("00:00");
        } else if (duration > 0 && duration < 60) {
            formattedDuration.append("00:");
            if (duration < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(duration);
        } else if (duration >= 60 && duration < 3600) {
            long minutes = duration / 60;
            long seconds = duration % 60;
            if (minutes < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(minutes);
            formattedDuration.append(":");
            if (seconds < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(seconds);
        } else if (duration >= 3600) {
            long hours = duration / 3600;
            long remainSeconds = duration % 3600;
            long minutes = remainSeconds / 60;
            long seconds = remainSeconds % 60;
            if (hours < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(hours);
            formattedDuration.append(":");
            if (minutes < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(minutes);
            formattedDuration.append(":");
            if (seconds < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(seconds);
        }
        return formattedDuration.toString();
    }

    /**
     * Turns a millisecond epoch string into local time formatted as yyyy-MM-dd HH:mm:ss. A
     * non-numeric string makes parseLong throw.
     */
    private String formatDate(String timeStamp) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(Long.parseLong(timeStamp));
        return sdf.format(date);
    }

    /**
     * Sets up the header and asks for READ_CALL_LOG; onPermissionResult receives whether it was
     * granted.
     */
    private void requestCallLogPermission() {
        filterNumber = getIntent().getStringExtra("number");
        titleText.setText("通话记录");
        menuIcon.setVisibility(View.GONE);
        new PermissionRequest(this)
                .request(Manifest.permission.READ_CALL_LOG)
                .subscribe(this::onPermissionResult);
    }

    private void bindViews() {
        listView = findViewById(R.id.callrecords_lv);
        titleText = findViewById(R.id.top_tx);
        menuIcon = findViewById(R.id.top_right_menu);
    }

    /**
     * Queries the call log and fills the list only when the permission is granted.
     */
    private void onPermissionResult(Boolean granted) throws Throwable {
        if (granted) {
            List<Number> numberList = queryCallRecords();
            NumberAdapter customCallLogAdapter = new NumberAdapter(this, numberList);
            listView.setAdapter(customCallLogAdapter);
        } else {
            Toast.makeText(this, "请授权读取通话记录权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every column of the matching call-log rows in the provider's default order. Outgoing,
     * incoming and missed calls get labels, and any other type gets an empty label.
     */
    public List<Number> queryCallRecords() {
        List<Number> callLogList = new ArrayList<>();
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.NUMBER + " like ?", new String[]{"%" + filterNumber + "%"}, null);
        while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            String callerName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String callerNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String timestamp = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
            String callDuration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));

            String callType;
            switch (type) {
                case CallLog.Calls.OUTGOING_TYPE:
                    callType = "已拨电话";
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    callType = "呼入电话";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    callType = "未接电话";
                    break;
                default:
                    callType = "";
            }

            // The duration column is read as a string and parsed, so "125" becomes 02:05.
            String durationFormatted = formatDuration(Long.parseLong(callDuration));
            String dateFormatted = formatDate(timestamp);

            callLogList.add(new Number(callerName, callerNumber, durationFormatted, callType, dateFormatted));
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();

        return callLogList;
    }

    public void me_img(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_records);
        initWindow();
        bindViews();
        requestCallLogPermission();
    }
}
