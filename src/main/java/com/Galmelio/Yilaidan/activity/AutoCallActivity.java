/*
 * Dials a list of phone numbers one after another, waiting a configurable pause between calls. The
 * numbers come from the launching intent and the settings from the "UserConfig" preferences.
 * callNextNumber starts an ACTION_CALL, and one second later the activity registers with
 * CallRecorderManager so that onCallEnded fires at hang-up. onCallEnded posts message 888 to the
 * main-thread handler, which starts a worker that logs the call's outcome in the app database and
 * then runs startCountdown, whose loop calls callNextNumber again. The shared flag running and the
 * countdown fields tie the buttons, the lifecycle callbacks and the countdown thread together.
 */
package com.Galmelio.Yilaidan.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import call.CallEventListener;
import app.recorder.CallRecorder;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.service.AutoCallService;

import app.data.DatabaseHelper;

import event.NeedLoginEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.helper.PhoneAccountUtils;
import app.helper.UmengTracker;

public class AutoCallActivity extends BaseActivity implements CallEventListener {

    /**
     * Loop condition of the countdown thread. The buttons, onPause and onDestroy clear it to stop
     * the loop; only the skip button sets it again.
     */
    private boolean running = true;
    /**
     * Batch sizes for SIM mode 4: how many consecutive calls go out on the first SIM before
     * switching to the second, and the reverse.
     */
    private int taskSim1;
    private int taskSim2;
    /**
     * Calls made so far in the current SIM mode 4 batch. Each counter is reset to zero when the
     * other SIM's batch fills.
     */
    int sim1CallCount;
    int sim2CallCount;
    private TextView timeText, numberText;
    private String currentNumber;
    /**
     * Numbers still to dial. Index 0 is the next one, and it is removed right after its call is
     * started.
     */
    private final List<String> pendingNumbers = new ArrayList<>();
    private int countDownSeconds;
    private boolean randomCallEnabled;
    private int randomCallUpper;
    private int randomCallLower;
    /**
     * Seconds left before the next dial. The countdown thread writes it, and the skip button
     * zeroes it to end the wait early.
     */
    private int remainingSeconds;
    /**
     * 0 leaves the SIM choice to the system, 1 and 2 force the first or second SIM, 3 picks one at
     * random per call, and 4 alternates in batches of taskSim1 and taskSim2.
     */
    private int simMode;
    /**
     * Number of calls started in this session, shown in the finish message.
     */
    private int callCount;
    /**
     * True while the countdown thread waits between calls and false from just before a dial, so a
     * pause during a call, when the dialer covers the screen, does not finish the activity. It is
     * not reset after the final countdown, so pausing at that point also ends the session.
     */
    private boolean countingDown;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private PowerManager.WakeLock wakeLock;
    Random random = new Random();
    private PhoneAccountHandle simHandle1, simHandle2;
    private Vibrator vibrator;

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages run
     * on the main looper and may touch views. what 0 shows the countdown from arg1, what 1 shows
     * the end of the list, and what 888 handles the end of a call.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    timeText.setText(msg.arg1 + " 秒后拨打下一个号码");
                    break;
                case 1:
                    timeText.setText("所有号码拨打完毕");
                    numberText.setText("通话结束本次拨打了" + callCount + "个号码");
                    break;
                // Posted by onCallEnded. Recording and the countdown move off the main thread
                // because both of them sleep.
                case 888:
                    Log.e("MifengDebug", "handleMessage:  case 888");
                    numberText.setText(currentNumber);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            SystemClock.sleep(100);
                            SystemClock.sleep(400);
                            recordCall();
                            // Started after the record, since a zero countdown dials the next
                            // number (and replaces currentNumber) at once.
                            startCountdown();
                        }
                    }.start();
                    break;
            }
        }
    };

    /**
     * Any NeedLoginEvent posted on EventBus ends the dialing session on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopCall(NeedLoginEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result code 7 is set before any finish, so the caller gets it however the session ends.
        setResult(7);
        setContentView(R.layout.activity_auto_call);
        initWindow();
        // Keeps the screen on and bright until onDestroy releases the lock.
        acquireWakeLock();
        EventBus.getDefault().register(this);
        bindViews();
        // loadConfig already dials the first number, so the service below is started after the
        // first call intent has been sent.
        loadConfig();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Intent intent = new Intent(this, AutoCallService.class);
        // AutoCallService runs in the foreground for the whole session and is stopped in
        // onDestroy.
        ContextCompat.startForegroundService(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseWakeLock();
        setResult(7);
        // Stops the countdown loop at its next pass; a thread in its one-second sleep still
        // finishes that sleep first.
        running = false;
        // A recording not yet started one second after dialing is not started any more.
        handler.removeCallbacksAndMessages(null);
        try {
            // Failures from unregistering are ignored so that the service below is still stopped.
            CallRecorder.CallRecorderManager.unregister(this);
        } catch (Exception ignored) {
        }
        stopService(new Intent(this, AutoCallService.class));
    }

    /**
     * Dials the head of pendingNumbers and removes it. It is called from loadConfig on the main
     * thread and from the countdown thread, which is why the empty-list toast goes through
     * runOnUiThread.
     */
    private void callNextNumber() {
        if (pendingNumbers.size() == 0) {
            runOnUiThread(this::showNoNumberToast);
            finish();
        } else {
            currentNumber = pendingNumbers.get(0);
            Intent intent = new Intent();
            UmengTracker.trackCallPhone();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + currentNumber));
            // Phone-account extras need API 23; on older devices the system picks the SIM in every
            // mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both handles are looked up again for each call, using slot indexes 0 and 1.
                simHandle1 = PhoneAccountUtils.getCallCapableAccount(this, 0);
                simHandle2 = PhoneAccountUtils.getCallCapableAccount(this, 1);
                switch (simMode) {
                    case 1: //自定义SIM卡
                        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, simHandle1);
                        break;
                    case 2: //自定义SIM卡
                        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, simHandle2);
                        break;
                    case 3: //随机SIM卡
                        int i = random.nextInt(2);
                        if (i == 0) {
                            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, simHandle1);
                        } else
                            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, simHandle2);
                        break;
                    // Example with taskSim1 = 2 and taskSim2 = 1: the calls go SIM1, SIM1
                    // (sim2CallCount reset), SIM2 (sim1CallCount reset), SIM1, and so on. If both
                    // counters are already full, for instance when both batch sizes are 0, no
                    // account is put and the system chooses.
                    case 4:
                        if (sim1CallCount < taskSim1) {
                            sim1CallCount++;
                            if (sim1CallCount == taskSim1) {
                                sim2CallCount = 0;
                            }
                            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, simHandle1);
                        } else if (sim2CallCount < taskSim2) {
                            sim2CallCount++;
                            if (sim2CallCount == taskSim2) {
                                sim1CallCount = 0;
                            }
                            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, simHandle2);
                        }
                }
            }
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it
            // startActivity throws SecurityException.
            startActivity(intent);
            callCount++;
            pendingNumbers.remove(0);
            Log.e("Mifeng", "callNumber ");

            // onCallEnded unregisters the listener again, so registration happens once per dial.
            handler.postDelayed(this::registerCallListener, 1000);
        }
    }

    /**
     * Click handler for the stop, skip and add buttons. It vibrates for 60 ms and clears running
     * first, so stop and add end the countdown, while skip sets running back.
     */
    public void autoClick(View view) {
        vibrator.vibrate(60);
        running = false;
        setResult(7);
        switch (view.getId()) {
            case R.id.auto_stop:
                finish();
                break;
            case R.id.auto_skip:
                // With running true and remainingSeconds 0, the countdown loop takes the dial
                // branch on its next pass, at most one second later. During a call there is no
                // wait to cut short, because startCountdown sets remainingSeconds afresh.
                running = true;
                remainingSeconds = 0;
                break;
            // Opens AddNumberActivity in insert mode with the current number, then ends the
            // dialing session.
            case R.id.auto_add:
                Intent intent = new Intent(this, AddNumberActivity.class);
                intent.putExtra("key", "insert");
                intent.putExtra("number", currentNumber);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Called by CallRecorderManager when a call ends. It hands the follow-up to the main-thread
     * handler as message 888.
     */
    @Override
    public void onCallEnded() {
        handler.sendEmptyMessage(888);
        CallRecorder.CallRecorderManager.unregister(this);
    }

    /**
     * Runs the wait before the next dial on a new thread and posts the remaining seconds to the
     * handler once a second.
     */
    public void startCountdown() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.e("MifengDebug", "倒计时下一个拨号线程运行开始");
                if (randomCallEnabled) {
                    // Draws a wait from randomCallLower to randomCallUpper inclusive: lower 5 and
                    // upper 10 give nextInt(6) + 5, so 5 to 10 seconds. nextInt throws
                    // IllegalArgumentException if upper is below lower.
                    remainingSeconds = random.nextInt(randomCallUpper - randomCallLower + 1) + randomCallLower;
                } else {
                    remainingSeconds = countDownSeconds;
                }
                // With a wait of 3, the handler shows 3, 2 and 1 a second apart and then the loop
                // dials; a wait of 0 dials at once.
                while (running) {
                    if (remainingSeconds >= 1) {
                        countingDown = true;
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = remainingSeconds;
                        handler.sendMessage(msg);
                        SystemClock.sleep(1000);
                        remainingSeconds--;
                    } else {
                        // An empty list ends the countdown with the finish message, and the
                        // activity stays open.
                        if (pendingNumbers.size() <= 0) {
                            handler.sendEmptyMessage(1);
                            break;
                        } else {
                            countingDown = false;
                            // Dials from this worker thread. The next countdown begins only after
                            // that call ends.
                            callNextNumber();
                            break;
                        }
                    }
                }
                Log.e("Mifeng", "线程运行结束");
            }
        }.start();
    }

    /**
     * Registers this activity as the CallEventListener so that onCallEnded fires when the call
     * ends.
     */
    private void registerCallListener() {
        CallRecorder.CallRecorderManager.register(AutoCallActivity.this);
    }

    /**
     * Logs the outcome of the call to currentNumber. It moves the number from temAddressUnFinish
     * to temAddressFinish and, when the call log has a matching row, writes a userCallDate row
     * with today's date.
     */
    private void recordCall() {
        String callingDuration = "";
        try {
            // Matches any call-log number containing currentNumber, newest first, so the first row
            // is the latest matching call.
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{
                            CallLog.Calls.CACHED_NAME,//通话人
                            CallLog.Calls.NUMBER,//通话号码
                            CallLog.Calls.DATE,//拨打/接听日期
                            CallLog.Calls.DURATION,//拨打时长
                            CallLog.Calls.TYPE
                    },
                    CallLog.Calls.NUMBER + " like ?", new String[]{"%" + currentNumber + "%"},
                    CallLog.Calls.DATE + " DESC");
            ContentValues contentValues = new ContentValues();
            contentValues.put("number", currentNumber);
            // The number is marked finished even when no call-log row is found.
            DatabaseHelper.insert("temAddressFinish", contentValues);
            DatabaseHelper.delete("temAddressUnFinish", currentNumber);
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String insertDate = dateFormat.format(new Date());
            Log.e("MifengDebug", "insertDate: " + insertDate);
            ContentValues callDateValues = new ContentValues();
            callDateValues.put("number", currentNumber);
            callDateValues.put("date", insertDate);
            // Without a matching call-log row, nothing is written to userCallDate.
            if (cursor != null && cursor.moveToFirst()) {
                callingDuration = formatDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));
                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                // A zero-length or missed call counts as not connected and gets no calltime. Any
                // other call gets its formatted duration, for example 75 seconds as 01:15.
                if (callingDuration.equals("00:00") || type == CallLog.Calls.MISSED_TYPE)
                    callDateValues.put("type", "未接通");
                else {
                    callDateValues.put("type", "已接通");
                    callDateValues.put("calltime", callingDuration);
                }
                DatabaseHelper.insert("userCallDate", callDateValues);
            }
            if (cursor != null) cursor.close();
        } catch (Exception exception) {
            // Any failure, including a query or database error, is only printed, and the countdown
            // still starts afterwards.
            exception.printStackTrace();
        }
    }

    /**
     * Formats seconds as mm:ss below an hour and as hh:mm:ss from an hour up: 7 gives 00:07, 75
     * gives 01:15 and 3725 gives 01:02:05. A negative value matches no branch and gives an empty
     * string, and hours past 99 take three or more digits.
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
            long remainSeconds = duration % 60;
            if (minutes < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(minutes);
            formattedDuration.append(":");
            if (remainSeconds < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(remainSeconds);
        } else if (duration >= 3600) {
            long hours = duration / 3600;
            long remainSeconds = duration % 3600;
            long minutes = remainSeconds / 60;
            remainSeconds = remainSeconds % 60;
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
            if (remainSeconds < 10) {
                formattedDuration.append("0");
            }
            formattedDuration.append(remainSeconds);
        }
        return formattedDuration.toString();
    }

    /**
     * Reads the dialing settings from the private UserConfig preferences, fills pendingNumbers
     * from the intent and dials the first number. The defaults are a 5-second wait, a random range
     * of 5 to 10 seconds and batches of 5.
     */
    private void loadConfig() {
        prefs = getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        countDownSeconds = prefs.getInt("countDown", 5);
        randomCallEnabled = prefs.getBoolean("startRandomCall", false);
        randomCallUpper = prefs.getInt("randomCallUp", 10);
        randomCallLower = prefs.getInt("randomCallLower", 5);
        boolean doubleCard = prefs.getBoolean("doubleCard", false);
        // When two cards are on, a fixed SIM wins over random, and random wins over batches. Slot
        // 0 maps to mode 1, and any other slot value maps to mode 2.
        if (doubleCard) {
            boolean doubleCardAppoint = prefs.getBoolean("doubleCardAppoint", false);
            if (doubleCardAppoint) {
                int doubleCardAppointSim = prefs.getInt("doubleCardAppointSim", 0);
                if (doubleCardAppointSim == 0) {
                    simMode = 1;
                } else {
                    simMode = 2;
                }
            } else if (prefs.getBoolean("doubleCardRandomSim", false)) {
                simMode = 3;
            } else if (prefs.getBoolean("doubleCardTask", false)) {
                simMode = 4;
                taskSim1 = prefs.getInt("doubleCardTaskSim1", 5);
                taskSim2 = prefs.getInt("doubleCardTaskSim2", 5);
            } else {
                simMode = 0;
            }
        } else {
            simMode = 0;
        }
        // The launching intent must carry a "data" string list; addAll throws NullPointerException
        // if the extra is absent.
        pendingNumbers.addAll(getIntent().getStringArrayListExtra("data"));
        if (pendingNumbers.size() <= 0) {
            Toast.makeText(this, "没有可拨打的号码", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            callNextNumber();
        }
    }

    private void bindViews() {
        timeText = findViewById(R.id.auto_time);
        numberText = findViewById(R.id.auto_number);
    }

    private void showNoNumberToast() {
        Toast.makeText(AutoCallActivity.this, "没有可拨打的号码，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates at most one lock. SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness
     * while the lock is held.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Resetting the field to null lets acquireWakeLock create a new lock later.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * The volume keys change the media stream and show the volume panel, back ends the session,
     * and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Leaving the screen while waiting between calls ends the session. A pause during a call, with
     * countingDown false, keeps the session alive.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countingDown) {
            running = false;
            try {
                CallRecorder.CallRecorderManager.unregister(this);
            } catch (Exception ignored) {
            }
            finish();
        }
    }

    /**
     * Only logs the current telephony call state; nothing else reads it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e("MifengDebug", "CALL_STATE_IDLE ");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e("MifengDebug", "CALL_STATE_RINGING");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //如果拨打的话现在是通话状态
                Log.e("MifengDebug", "CALL_STATE_OFFHOOKPhoneReceiver call = 接听");
                break;
        }
    }
}
