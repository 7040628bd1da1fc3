/*
 * Shows one contact passed in the launching intent and offers actions on it: send a text, call,
 * open call records, edit, delete, edit the remark and schedule a calendar reminder. A call runs
 * as a chain: callPhone asks for phone permissions, onCallPermission prepares the recorder
 * manager, startCall dials and later registers this activity as a listener and sets callPending,
 * onCallEnded posts message 888, and the handler clears the flag, unregisters and, after a second
 * permission check, calls readCallLog to store one row in the userCallDate table. Remark saves,
 * deletes and changes made in the editor opened by popupmenu are reported to the caller through
 * setResult.
 */
package com.Galmelio.Yilaidan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.Person;
import com.Galmelio.Yilaidan.R;

import permission.PermissionRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.data.DatabaseHelper;
import calendar.CalendarHelper;
import app.helper.UmengTracker;
import widget.CustomDatePickerDialog;
import call.CallEventListener;
import app.recorder.CallRecorder;

public class DetailActivity extends BaseActivity implements CallEventListener {
    /**
     * Contact shown here, read in onCreate from the Serializable extra data; every action uses its
     * number as the key for database rows and intents.
     */
    private Person mPerson;
    private TextView mTvName;
    private TextView mTvNumber;
    private TextView mTvTitle;
    private ImageView mImgTopRight, mImgTopLeft, mImgMore;
    private TextView mTvCallCount;// 跟进次数
    private TextView mTvRemark;// 备注



    /**
     * Opens the contact editor with key look and the current contact without waiting for a result;
     * popupmenu opens the same screen with key updata and does wait for one.
     */
    public void openEdit() {
        Intent intent = new Intent(this, AddNumberActivity.class);
        intent.putExtra("key", "look");
        intent.putExtra("data", mPerson);
        startActivity(intent);
    }

    /**
     * ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient filled in; nothing
     * is sent from here.
     */
    public void sendSms() {

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mPerson.getNumber()));
        startActivity(intent);
    }

    /**
     * Runs only after onCallPermission got a grant. The listener registration and callPending are
     * set one second after the dialer is launched, on a background thread. Until then,
     * onCallEnded has no effect.
     */
    private void startCall() {
        UmengTracker.trackCallPhone();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + mPerson.getNumber()));
        startActivity(intent);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Dialing has already started; the one-second sleep runs on this worker thread, so
                // the UI thread is not blocked while it waits to register.
                SystemClock.sleep(1000);
                Log.e("Varnel", "registerReceiver ");
                CallRecorder.CallRecorderManager.register(DetailActivity.this);
                callPending = true;
            }
        }.start();
    }

    /**
     * Requests the four phone permissions together; onCallPermission gets the outcome as one
     * Boolean and dials only when it is true.
     */
    public void callPhone() {
        new PermissionRequest(this)
                .request(Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.PROCESS_OUTGOING_CALLS)
                .subscribe(this::onCallPermission);
    }

    /**
     * The records screen receives only the number, in extra number.
     */
    public void openCallRecords() {
        Intent intent = new Intent(this, CallRecordsActivity.class);
        intent.putExtra("number", mPerson.getNumber());
        startActivity(intent);
    }

    /**
     * Opens a dialog preloaded with the shown remark, with the cursor at its end. Saving is wired
     * to the negative button; the positive one only closes the dialog.
     */
    public void editRemark() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_number,null);
        final EditText editText = view.findViewById(R.id.add_dialog_et);
        editText.setText(mTvRemark.getText().toString());
        editText.setSelection(editText.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("编辑 "+mPerson.getName()+" 的备注");
        builder.setView(view);
        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvRemark.setText(editText.getText().toString());
                // An empty entry only clears the shown text: the stored remark stays as it was and
                // no result is set. A non-empty one is written to the AsteriskUser row whose
                // number matches, with the number quoted by sqlEscapeString, and the result is set
                // to RESULT_OK.
                if (mTvRemark.getText().toString().equals("")){
                }else{
                    ContentValues values = new ContentValues();
                    values.put("remark", mTvRemark.getText().toString());
                    DatabaseHelper.update("AsteriskUser", values, "number=" + DatabaseUtils.sqlEscapeString(String.valueOf(mPerson.getNumber())));
                    setResult(RESULT_OK);
                }
            }
        });
        builder.create();
        builder.show();

    }




    /**
     * 把通话时长（秒）格式化为 mm:ss 或 HH:mm:ss
     */
    private String formatDuration(long duration) {
        // Each field is zero-padded to two digits, and hours are not capped, so 360000 seconds
        // gives 100:00:00. Examples: 7 gives 00:07, 75 gives 01:15, and 3725 gives 01:02:05 (1
        // hour, remainder 125 = 2 minutes 5 seconds). A negative value matches no branch and
        // yields an empty string.
        StringBuilder callTime = new StringBuilder();// 通话时长
        if (duration == 0) {
            callTime.append("00:00");
        } else if (duration > 0 && duration < 60) { // 秒
            callTime.append("00:");
            if (duration < 10) {
                callTime.append("0");
            }
            callTime.append(duration);
        } else if (duration >= 60 && duration < 3600) { // 分
            long minutes = duration / 60;
            long seconds = duration % 60;
            if (minutes < 10) {
                callTime.append("0");
            }
            callTime.append(minutes);
            callTime.append(":");
            if (seconds < 10) {
                callTime.append("0");
            }
            callTime.append(seconds);
        } else if (duration >= 3600) { // 时
            long hours = duration / 3600;
            long remainder = duration % 3600;
            long minutes = remainder / 60;
            long seconds = remainder % 60;
            if (hours < 10) {
                callTime.append("0");
            }
            callTime.append(hours);
            callTime.append(":");
            if (minutes < 10) {
                callTime.append("0");
            }
            callTime.append(minutes);
            callTime.append(":");
            if (seconds < 10) {
                callTime.append("0");
            }
            callTime.append(seconds);
        }
        return callTime.toString();
    }

    /**
     * Fills the views from mPerson, so bindViews and the read of mPerson must come first. A null
     * remark is shown as empty text, and the follow-up count comes from
     * DatabaseHelper.getCallCount for this number with a unit suffix appended.
     */
    private void bindData() {
        mImgTopRight.setImageResource(R.drawable.edit);
        mTvTitle.setText("");
        mTvName.setText(mPerson.getName());
        mTvNumber.setText(mPerson.getNumber());
        String remark = mPerson.getRemark();
        if (remark == null)
            remark = "";
        mTvRemark.setText(remark);
        mTvCallCount.setText(DatabaseHelper.getCallCount(mPerson.getNumber()) +" 次");
    }

    /**
     * Looks up the header and detail views and makes the top-right more icon visible.
     */
    private void bindViews() {
        mImgTopLeft = findViewById(R.id.top_left_meun);
        mImgTopRight = findViewById(R.id.top_right_menu);
        mTvTitle = findViewById(R.id.top_tx);
        mImgMore = findViewById(R.id.top_right_more);
        mImgMore.setVisibility(View.VISIBLE);
        mTvName = findViewById(R.id.detail_name);
        mTvNumber = findViewById(R.id.detail_number);
        mTvCallCount = findViewById(R.id.detail_callCount);
        mTvRemark = findViewById(R.id.detail_remark);

    }

    /**
     * Reads only the first row in default order (newest first) and treats it as the call just
     * made, or as a call not connected while the log has no row. The stored date is today's date
     * at read time, not the call's own date.
     */
    private void readCallLog() {
        ContentResolver resolver = getContentResolver();
        ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALL_LOG);
        Log.e("Varnel", "number: "+mPerson.getNumber());
        // No selection or arguments are passed, so the query covers every number in the log; only
        // the DURATION column of the first row is used.
        @SuppressLint("MissingPermission")
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME// 通话记录的联系人
                        , CallLog.Calls.NUMBER// 通话记录的电话号码
                        , CallLog.Calls.DATE// 通话记录的日期
                        , CallLog.Calls.DURATION// 通话时长
                        , CallLog.Calls.TYPE},// 通话类型
                null,
                null, CallLog.Calls.DEFAULT_SORT_ORDER// 按照时间逆序排列，最近打的最先显示
        );
        long time = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)) : 0;
        cursor.close();
        Log.e("Varnel", "time: "+time);
        String strTime = formatDuration(time);
        Log.e("Varnel", "strTime: "+strTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDay = sdf.format(new Date());
        ContentValues values = new ContentValues();
        values.put("number", mPerson.getNumber());
        values.put("date", strDay);
        // formatDuration returns 00:00 only for 0 seconds, so any nonzero duration is stored as
        // connected with calltime set; a not-connected row has no calltime column.
        if (strTime.equals("00:00")){
            values.put("type", "未接通");
        }else{
            values.put("type", "已接通");
            values.put("calltime", strTime);
        }
        DatabaseHelper.insert("userCallDate",values);
    }

    @Override
    public void onCallEnded() {
        handler.sendEmptyMessage(888);
    }

    /**
     * Closes the screen, keeping any result an earlier remark save has set.
     */
    public void me_img(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one popupmenu uses; an OK from that editor is passed on as this
        // screen's own RESULT_OK, and the screen closes.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initWindow();
        // The launching intent must carry a Person under data, because bindData reads it right
        // away.
        mPerson = (Person) getIntent().getSerializableExtra("data");

        bindViews();


        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps call-end events from reaching a destroyed activity.
        CallRecorder.CallRecorderManager.unregister(this);
    }

    /**
     * Opens the editor in updata mode for a result with request code 2, which onActivityResult
     * checks.
     */
    public void popupmenu(View view) {
        Intent intent = new Intent(this, AddNumberActivity.class);
        intent.putExtra("data", mPerson);
        intent.putExtra("key", "updata");
        startActivityForResult(intent, 2);
    }

    /**
     * Routes the detail screen's clicks by view id. Both the call button and the number text start
     * a call, and detail_more opens the editor in look mode.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.detail_msg:
                sendSms();
                break;
            case R.id.detail_call:
                callPhone();
                break;
            case R.id.detail_record:
                openCallRecords();
                break;
            case R.id.detail_more:
                openEdit();
                break;
            case R.id.detail_number:
                callPhone();
                break;
            case R.id.detail_ly:
                editRemark();
                break;

            default:
                break;
        }
    }
    
    
    /**
     * Calendar reminders need both calendar permissions; onCalendarPermission shows the dialog
     * only on a grant.
     */
    public void click_more(View view) {
        new PermissionRequest(this)
                .request(Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR)
                .subscribe(this::onCalendarPermission);
    }

    private void onCalendarPermission(Boolean granted) {
        if (granted) {
            showCalendarDialog();
        } else {
            Toast.makeText(this, "请授权日历权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCalendarDialog(){
        SharedPreferences sp = getSharedPreferences("calendarConfig", Context.MODE_PRIVATE);
        // While FirstOpen in calendarConfig is unset or true, only a notice is shown and the flag
        // is cleared. The reminder dialog appears from the next call on, so the first use takes
        // two taps.
        if(sp.getBoolean("FirstOpen",true)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("易来单提示")
                    .setMessage("在指定日期用户通过创建日历事件提醒用户拨打电话给指定客户，本本功能需要提供相关权限，为了体验最佳！请确保系统日历功能及通知正常！")
                    .setNegativeButton("了解",null);
            builder.show();
            // commit writes synchronously, so the flag is stored before the method returns.
            sp.edit().putBoolean("FirstOpen",false).commit();
        }else{
            View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.dialog_calendar, null);
            final TextView tv_time = view.findViewById(R.id.dialog_calendar_tx_time);
            final EditText et_title = view.findViewById(R.id.dialog_calendar_edit_title);
            et_title.setText("易来单提醒您：电话回访 " +mPerson.getName()+" "+mPerson.getNumber());
            final EditText et_desc = view.findViewById(R.id.dialog_calendar_edit_description);
            et_desc.setHint("今日请联系客户： " +mPerson.getName()+mPerson.getNumber());
            tv_time.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // SimpleDateFormat MM is 1-based while DatePicker months are 0-based, so
                    // today's month is opened as month-1.
                    Date date=new Date();//取时间
                    int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
                    int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
                    int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
                    CustomDatePickerDialog datePickerDialog =new CustomDatePickerDialog(DetailActivity.this, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // onDateSet gets a 0-based month and adds 1. Month and day are padded
                            // to two digits and the time is fixed at 09:00: month 2 and day 5
                            // become 03 and 05, giving the year followed by -03-05 09:00.
                            String monthString = month + 1 + "";
                            if (monthString.length() == 1) {
                                monthString = "0" + monthString;
                            }
                            String dayString = "" + day;
                            if (dayString.length() == 1) {
                                dayString = "0" + dayString;
                            }
                            String dateText =  year + "-" + monthString+ "-" + dayString+" 09:00";
                            tv_time.setText(dateText);
                            tv_time.setTextColor(Color.BLACK);
                        }
                    }, year, month-1, day);
                    // Disallows days before today; if this fails, the exception is ignored and the
                    // picker opens with no minimum.
                    try {
                        //设置最小可选日期为当前系统时间
                        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTime().getTime());
                    } catch (Exception e) {
                    }
                    datePickerDialog.show();
                }
            });
            // The positive button gets an empty listener here and its real one after show().
            // getButton returns null before the dialog is shown, and a builder listener would
            // close the dialog on every click.
            final AlertDialog dialog = new AlertDialog.Builder(DetailActivity.this)
                    .setView(view)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty title or description falls back to a default text built from the
                    // contact.
                    String title = et_title.getText().toString();
                    String desc = et_desc.getText().toString();
                    String timeString = tv_time.getText().toString();
                    if (title.trim().equals("")) {
                        title = "易来单提醒您：电话回访 " +mPerson.getName()+" "+mPerson.getNumber();
                    }
                    if (desc.trim().equals("")) {
                        desc = "今日请联系客户： " +mPerson.getName()+" "+mPerson.getNumber();
                    }
                    // The time label must parse as yyyy-MM-dd HH:mm; otherwise time stays 0, a
                    // toast asks for a date and the dialog stays open. With a valid time,
                    // CalendarHelper adds the event, a toast reports its boolean outcome, and the
                    // dialog closes either way.
                    long time = 0;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        time = sdf.parse(timeString).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if(time>0){
                        if (CalendarHelper.addCalendarEvent(DetailActivity.this, title, desc, time)) {
                            Toast.makeText(DetailActivity.this, "创建提醒成功！", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(DetailActivity.this, "创建提醒失败！", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }else{
                        Toast.makeText(DetailActivity.this, "请选择时间！", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    private void onCallPermission(Boolean granted) {
        if (granted) {
            // The recorder manager is prepared before startCall dials and, a second later,
            // registers this activity.
            CallRecorder.CallRecorderManager.prepare();
            startCall();
        } else {
            Toast.makeText(this, "请授权拨号权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletion is on the negative button. It removes the AsteriskUser row for this number, returns
     * result code 1 rather than RESULT_OK, and closes.
     */
    public void delete(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除该联系人？");
        builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseHelper.delete("AsteriskUser", mPerson.getNumber());
                setResult(1);
                finish();
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create();
        builder.show();
    }
    /**
     * Set by startCall's worker thread and cleared by the handler, so each dial leads to at most
     * one call-log read, however many end events arrive.
     */
    boolean callPending = false;
    /**
     * Created during construction on the UI thread, so handleMessage runs there; 888 is the only
     * message acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    if (callPending) {
                        callPending = false;
                        // Any exception from unregistering is ignored so the call-log read still
                        // goes ahead.
                        try {
                            CallRecorder.CallRecorderManager.unregister(DetailActivity.this);
                        } catch (Exception e) {
                        }
                        // The permission check and log read run 500 ms after the end event on a
                        // new thread, and readCallLog queries and inserts from that thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                SystemClock.sleep(500);
                                new PermissionRequest(DetailActivity.this)
                                        .request(Manifest.permission.READ_CALL_LOG)
                                        .subscribe(this::handleReadLogPermission);
                            }

                            private void handleReadLogPermission(Boolean granted) {
                                if (granted){
                                    readCallLog();
                                }else{
                                    Toast.makeText(DetailActivity.this, "请授权读取通话记录权限", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }.start();

                    }
                    break;

                default:
                    break;
            }

        }
    };

}
