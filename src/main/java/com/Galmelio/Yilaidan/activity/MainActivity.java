/*
 * Main screen of the dialer: a RadioGroup switches five tab fragments, and a drawer shows the
 * signed-in user. A sticky EventBus phone event starts loadUser, which reads the Bmob user record,
 * caches it, and checks the device serial and VIP expiry against server time. Number lists live in
 * local tables: temAddressUnFinish and temAddressFinish hold numbers, and AsteriskUser holds
 * starred people. Imports from typed text, files, saved tasks or the clipboard go through
 * NumberExtractThread with the shared handler. Calls pass a permission request first. A single
 * call registers CallRecorder, and onCallEnded posts 888 so the newest call-log entry is stored in
 * userCallDate.
 */
package com.Galmelio.Yilaidan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import event.LoginOutEvent;
import event.NeedLoginEvent;
import event.UserManager;

import app.adapter.AsteriskListAdapter;
import app.adapter.NumberListAdapter;

import app.channel.ChannelUtil;

import app.base.BaseFragment;

import call.CallEventListener;
import app.recorder.CallRecorder;

import app.update.UpdateCallback;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.CloudConfig;
import com.Galmelio.Yilaidan.Bean.Person;
import com.Galmelio.Yilaidan.Bean.PushDialog;
import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.global.Config;
import com.Galmelio.Yilaidan.updata.bean.DownloadBean;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.mob.pushsdk.MobPush;
import com.umeng.analytics.MobclickAgent;

import app.data.DatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import extract.NumberExtractThread;

import app.fragment.AddressFragment;
import app.fragment.AsteriskFragment;
import app.fragment.DialingFragment;
import app.fragment.NotifyFragment;
import app.fragment.WorkSummarizeFragment;

import installer.UpdateInstaller;
import permission.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.update.UpdateChecker;

import app.helper.AppConfig;
import app.helper.ClipTextHolder;
import app.helper.ClipboardPhoneHelper;
import app.helper.DeviceUtil;
import helper.FeedbackUtil;
import app.helper.IntSettings;
import app.helper.NetworkClient;
import app.helper.PhonePermissionDialog;
import app.helper.PrefsUtils;
import app.helper.ShareUtils;
import app.helper.TextFileUtil;
import app.helper.TimeUtils;
import app.helper.UmengTracker;

import widget.CustomDatePickerDialog;

public class MainActivity extends BaseActivity implements AsteriskFragment.AsteriskCallback, CallEventListener {

    /**
     * None of these three buttons is bound in bindViews, yet highlightTab, refreshList and the
     * clear and save dialogs all dereference them. That is why onResume wraps its refresh in a
     * catch.
     */
    public Button editButton;
    public Button unfinishedButton;
    public Button finishedButton;
    /**
     * True while the finished sub-list is shown. It picks the table that delete, edit, clear and
     * onActivityResult work on. highlightTab keeps it in step with the highlighted button.
     */
    private boolean isFinishedTab;
    /**
     * updateTabUi clears all three flags and then sets at most one: address for tab 0, asterisk
     * for tab 1, work summary for tab 3. Tabs 2 and 4 set none, so popupmenu does nothing there.
     */
    private boolean isAddressMode;
    private boolean isAsteriskMode;
    private boolean isWorkSummaryMode;
    /**
     * Set by startCall just after the call intent is sent. recordCallLog reads it when the handler
     * gets code 888 after the call ends.
     */
    private String callNumber;
    /**
     * Stays empty until onGetUserEvent delivers the signed-in number. It is shown in the back-key
     * exit dialog and used for the device check in BtStartCallBack.
     */
    private String phone = "";

    private List<BaseFragment> fragments;
    /**
     * Index into fragments. TabCheckListener maps radio ids to 0..4, and initFragments must add
     * the fragments in that same order.
     */
    private int tabIndex;
    public SwipeMenuListView numberList;
    /**
     * refreshList replaces these with fresh query results, and the new adapter is built on the
     * same list. Position-based swipe actions therefore index what the user sees.
     */
    private List<String> unfinishedNumbers;
    private List<String> finishedNumbers;

    public TextView numberEmptyView;
    /**
     * Set only when AsteriskFragment calls onViewsReady. Until then both are null, which is why
     * updateTabUi catches NullPointerException for the starred tab.
     */
    private SwipeMenuListView asteriskList;
    private List<Person> asteriskUsers;
    private TextView asteriskEmptyView;

    private RadioGroup tabGroup;
    private TextView titleText;
    private ImageView leftMenuImage;
    private ImageView rightMenuImage;
    private FrameLayout contentFrame;
    private PopupMenu popupMenu;
    private EditText manualInput;
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    private CircleImageView headImage;
    private User user;
    private TextView nameText;
    private TextView companyText;
    private TextView vipTimeText;
    private EditText dialInput;
    private ImageView deleteButton;
    /**
     * Time of the last start-call tap. BtStartCallBack acts only when two taps fall within 500 ms.
     */
    long lastClickTime;
    private Vibrator vibrator;

    private FragmentTransaction fragmentTransaction;
    private AddressFragment addressFragment;
    private AsteriskFragment asteriskFragment;
    private WorkSummarizeFragment workSummaryFragment;
    private DialingFragment dialingFragment;
    /**
     * Null before the first tab is shown. switchFragment then skips hiding and only adds the new
     * fragment.
     */
    private Fragment currentFragment;

    /**
     * 子线程handler
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Runs on the main thread, so background threads that hold this handler route UI work
        // here. Code 888 comes from onCallEnded and logs the finished call. Code 21 reloads the
        // unfinished list and reports how many numbers it holds. Code 2 makes this activity the
        // callback of the starred fragment.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 888:
                    try {
                        Log.e("Mifeng", "unregisterReceiver ");
                        // The recorder is unregistered before the call log is read. Any exception
                        // is swallowed, so a missing registration cannot stop the logging step
                        // below.
                        CallRecorder.CallRecorderManager.unregister(MainActivity.this);
                    } catch (Exception e) {
                    }
                    // The permission request and the call-log read run on a new thread after a 500
                    // ms pause. recordCallLog counts a call that is not yet in the log as duration
                    // 0, that is, not connected.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            SystemClock.sleep(500);
                            permissionRequester
                                    .requestEachCombined(Manifest.permission.READ_CALL_LOG)
                                    .subscribe(this::onReadCallLogPermission);
                        }

                        // Granted: the call row is written and any throwable is dropped. Denied
                        // with a rationale available: a toast asks again. Permanently denied: a
                        // dialog offers the app-details settings screen, since no prompt can be
                        // shown anymore.
                        private void onReadCallLogPermission(Permission permission) throws Throwable {
                            if (permission.granted) {
                                //同意了权限
                                try {
                                    recordCallLog();
                                } catch (Throwable throwable) {
                                }
                            } else {
                                if (permission.shouldShowRequestPermissionRationale) {
                                    Toast.makeText(MainActivity.this, "请授权拨号权限", Toast.LENGTH_SHORT).show();
                                } else {
                                    PhonePermissionDialog.showPermissionDialog(MainActivity.this, () -> {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package",
                                                getPackageName(), null));
                                        MainActivity.this.startActivity(intent);
                                        return null;
                                    });
                                }
                            }
                        }
                    }.start();
                    break;
                case 21:
                    Log.e("Mifeng", "数据表更新");
                    // refreshList also installs a new adapter on numberList and returns the row
                    // count. highlightTab then sets isFinishedTab to false, so swipe actions apply
                    // to the list now shown.
                    int size = refreshList("temAddressUnFinish");
                    highlightTab(unfinishedButton);
                    Toast.makeText(MainActivity.this, "识别到了" + size + "个号码 已去重复", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Code 2 only attaches the callback. asteriskFragment must already exist, so
                    // initFragments has to run before any message with this code.
                    asteriskFragment.setCallback(MainActivity.this);
                    break;
            }
        }
    };
    private int requestCode = 1010;

    /**
     * Starts two independent Bmob queries: one for the user whose phone field matches, and one for
     * the cloud configuration. Both results arrive in asynchronous callbacks, so the method
     * returns before either is known.
     */
    private void loadUser(String phone) {
        BmobQuery<User> bmobQuery = new BmobQuery<>();//创建BmobQuery对象
        bmobQuery.addWhereEqualTo("phone", phone);
        //执行查询方法
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> object, BmobException e) {
                // A null result list counts as a failed lookup. The logout path clears UserInfo,
                // deletes the cached avatar folder and finishes the activity.
                if (object == null) {
                    Toast.makeText(MainActivity.this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
                    onLoginOutEvent(new LoginOutEvent());
                    return;
                }
                // Only the first match is used. It goes to User.user, to UserManager and to two
                // preference files. LastUserInfo keeps just the phone and avatar URL, and
                // onLoginOutEvent does not clear it.
                if (e == null && object.size() > 0) {
                    user = object.get(0);
                    User.user = user;
                    UserManager.saveUser(
                            user.getPhone(),
                            user.getNickName(),
                            user.getSex(),
                            user.getCity(),
                            user.getProvince(),
                            user.getHeadImgUrl(),
                            user.getOpenId()
                    );
                    //保存用户信息
                    SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
                    editor.putString("phone", user.getPhone());
                    editor.putString("nickName", user.getNickName());
                    editor.putInt("age", user.getAge());
                    editor.putString("sex", user.getSex());
                    editor.putString("department", user.getDepartment());
                    editor.putString("company", user.getCompany());
                    editor.putString("province", user.getProvince());
                    editor.putString("city", user.getCity());
                    // getVipDate() must be non-null here, because its date string is stored
                    // without a check.
                    editor.putString("vipDate", user.getVipDate().getDate());
                    editor.putString("channel", user.getChannel());
                    editor.putString("headImgUrl", user.getHeadImgUrl());
                    editor.putString("openId", user.getOpenId());
                    editor.apply();
                    SharedPreferences.Editor editor2 = getSharedPreferences("LastUserInfo", MODE_PRIVATE).edit();
                    editor2.putString("phone", user.getPhone());
                    editor2.putString("headImgUrl", user.getHeadImgUrl());
                    editor2.apply();

                    // The serial check runs only after the preferences are written. On a mismatch,
                    // onLoginOutEvent clears UserInfo again before finishing.
                    String deviceId = DeviceUtil.getSerialNumber(MainActivity.this);
                    if (!user.getSN().equals(deviceId)) {
                        Toast.makeText(MainActivity.this, "多设备异常登录！频繁登录可能会导致封号！", Toast.LENGTH_LONG).show();
                        onLoginOutEvent(new LoginOutEvent());
                        return;
                    }

                    Log.d("MainActivity", user.toString());

                    // Avatar errors are swallowed, so the name and company lines below are still
                    // filled in.
                    try {
                        loadHeadImage(user.getPhone(), user.getHeadImgUrl());
                    } catch (Exception e1) {
                    }
                    // An empty real name falls back to the nickname. A name set in the profile
                    // dialog takes priority.
                    if (user.getName().isEmpty()) {
                        nameText.setText(user.getNickName());
                    } else {
                        nameText.setText(user.getName());
                    }
                    companyText.setText(user.getCompany() + "-" + user.getDepartment());
                    // The server time comes in seconds and is multiplied by 1000 for Date. The
                    // days until the VIP date then choose the drawer text.
                    TimeUtils.fetchServerTime(new TimeUtils.ServerTimeCallback() {
                        @Override
                        public void onSuccess(Long serverTime) {
                            long timestamp = serverTime;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String nowTime = dateFormat.format(new Date(timestamp * 1000));
                            String vipTime = user.getVipDate().getDate();

                            Log.d("MainActivity", "nowTime: " + nowTime);
                            Log.d("MainActivity", "vipTime: " + vipTime);
                            int timeDifference = TimeUtils.daysBetween(nowTime, vipTime);
                            Log.d("MainActivity", "timeDifference: " + timeDifference);


                            // Above 5000 days counts as permanent VIP; 30 days shows "VIP
                            // remaining: 30 days". Zero or fewer days opens PurchaseActivity and
                            // finishes this activity straight away.
                            if (timeDifference > 0) {
                                if (timeDifference > 5000) {
                                    vipTimeText.setText("永久VIP");
                                } else {
                                    vipTimeText.setText("VIP剩余：" + timeDifference + "天");
                                }
                            } else {
                                vipTimeText.setText("会员已过期！");
                                Toast.makeText(MainActivity.this, "Vip已到期，请充值！", Toast.LENGTH_SHORT).show();
                                //充值界面
                                Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
                                startActivityForResult(intent, 81);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(MainActivity.this, "异常！" + e, Toast.LENGTH_SHORT).show();
                            //退出程序
                            finish();
                        }
                    });
                } else {
                    // Reached when Bmob returned an error or an empty list. Cached user data is
                    // cleared with a synchronous commit before the app exits.
                    Log.e("MainActivity", "done: ", e);
                    Toast.makeText(MainActivity.this, "异常登陆！", Toast.LENGTH_SHORT).show();
                    //清除用户信息
                    getSharedPreferences("UserInfo", MODE_PRIVATE).edit().clear().commit();
                    exitApp();
                }
            }

        });
        //获取云端配置信息
        BmobQuery<CloudConfig> bmobQuery2 = new BmobQuery<>();
        // Only the first config row is kept. An empty or null list throws inside the try and just
        // leaves the config unset.
        bmobQuery2.findObjects(new FindListener<CloudConfig>() {
            @Override
            public void done(List<CloudConfig> list, BmobException e) {
                try {
                    CloudConfig.Companion.setConfig(list.get(0));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills all three lists once at startup, so startAutoCallFromList, saveTaskList and the swipe
     * handlers never see null before refreshList first runs.
     */
    private void loadAddressLists() {
        finishedNumbers = DatabaseHelper.queryNumbers("temAddressFinish");
        unfinishedNumbers = DatabaseHelper.queryNumbers("temAddressUnFinish");
        asteriskUsers = DatabaseHelper.queryPersons("AsteriskUser");
    }

    /**
     * The list order is the tab order used by currentTabFragment. NotifyFragment is the only one
     * built with its constructor rather than a factory.
     */
    private void initFragments() {
        addressFragment = AddressFragment.newInstance();
        asteriskFragment = AsteriskFragment.newInstance();
        dialingFragment = DialingFragment.newInstance();
        workSummaryFragment = WorkSummarizeFragment.newInstance();

        fragments = new ArrayList<>();
        fragments.add(addressFragment);
        fragments.add(asteriskFragment);
        fragments.add(dialingFragment);
        fragments.add(workSummaryFragment);
        fragments.add(new NotifyFragment());
    }

    private void checkUpdate() {
        new UpdateChecker().checkForUpdate(new UpdateCallback() {
            @Override
            public void onUpdateAvailable(DownloadBean bean) {
                //有新版本
                if (Long.parseLong(bean.getVersionCode()) > ChannelUtil.getVersionCode(MainActivity.this)) {
                    try {
                        UpdateInstaller.promptUpdate(MainActivity.this, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                Toast.makeText(MainActivity.this, "检查版本信息失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ClipboardPhoneHelper.INSTANCE.checkClipboardForPhone(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //获取今日记录
                String sqlCount = "select * from USERCALLDATE where date = date('now', 'localtime')";
                String sqlConnected = "select * from USERCALLDATE where date = date('now', 'localtime') and type='已接通'";
                Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sqlCount, null);
                Cursor connectedCursor = DatabaseHelper.getDatabase().rawQuery(sqlConnected, null);
                int count = cursor.getCount();
                int connectedCount = connectedCursor.getCount();

                // Both counts are read before the cursors are closed. getCount on a closed cursor
                // would fail.
                cursor.close();
                connectedCursor.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("用户：" + phone + "\n是否退出易来单");
                builder.setMessage("今天拨打了 " + count + " 个号码 \n\n已接通 " + connectedCount + " 个号码\n");
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                });
                // The positive button ("clicked by mistake") has no listener and only closes the
                // dialog. Exiting is on the negative button.
                builder.setPositiveButton("点错了", null);
                builder.show();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void bindViews() {
        tabGroup = findViewById(R.id.radio_lo);
        titleText = findViewById(R.id.top_tx);
        contentFrame = findViewById(R.id.frame);
        drawerLayout = findViewById(R.id.drawer);
        navView = findViewById(R.id.nav_view);
        leftMenuImage = findViewById(R.id.top_left_meun);
        rightMenuImage = findViewById(R.id.top_right_menu);
        // The drawer header is inflated in code, and its text views are captured here for loadUser
        // and the profile dialog to fill.
        View headerView = navView.inflateHeaderView(R.layout.sliding_header);
        vipTimeText = headerView.findViewById(R.id.sliding_tx_time);
        nameText = headerView.findViewById(R.id.sliding_tx_name);
        companyText = headerView.findViewById(R.id.sliding_tx_company);
        headImage = headerView.findViewById(R.id.head_img);
        navView.setNavigationItemSelectedListener(new NavigationListener());
        navView.getHeaderView(0).setOnClickListener(new ProfileEditListener());
    }

    class ProfileEditListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_me, null);
            EditText nameInput = dialogView.findViewById(R.id.dialog_et_name);//获取控件
            EditText companyInput = dialogView.findViewById(R.id.dialog_et_company);//获取控件
            if (user == null){
                user = new User();
            }
            nameInput.setText(user.getName());
            companyInput.setText(user.getCompany());
            // Once a real name exists it can no longer be edited here; only the company stays
            // editable.
            if (!user.getName().isEmpty()) {
                nameInput.setEnabled(false);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("编辑个人信息");
            builder.setView(dialogView);
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = nameInput.getText().toString().trim();
                    String company = companyInput.getText().toString().trim();
                    if (!name.equals("") && !company.equals("")) {
                        nameText.setText(name);
                        companyText.setText(company);
                        user.setName(name);
                        user.setCompany(company);
                        user.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    Toast.makeText(MainActivity.this, "更新成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(MainActivity.this, "保存失败！信息不完整", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.show();
            // The drawer closes as soon as the dialog opens, and the dialog stays on top.
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_feedback:
                    Intent feedbackIntent = new Intent();
                    feedbackIntent.putExtra("url", Config.INSTANCE.getFEED_BACK());
                    feedbackIntent.setClass(MainActivity.this, BrowserActivity.class);
                    startActivity(feedbackIntent);
                    break;
                case R.id.meun_share:
                    ShareUtils.shareFromServer(MainActivity.this);
                    break;
                case R.id.meun_config:
                    permissionRequester
                            .requestEachCombined(Manifest.permission.READ_PHONE_STATE)
                            .subscribe(this::onPhoneStatePermission);
                    break;
                case R.id.meun_with:
                    Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
                    startActivity(aboutIntent);
                    break;
                case R.id.meun_shopp:
                    Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
                    startActivity(intent);
                    break;
                case R.id.meun_quit:
                    finish();
                    break;
            }
            drawerLayout.closeDrawer(Gravity.LEFT);
            return true;
        }

        /**
         * SettingActivity opens only after READ_PHONE_STATE is granted. The denial branches match
         * the call permissions: a toast when a rationale can be shown, otherwise a dialog leading
         * to app settings.
         */
        private void onPhoneStatePermission(Permission permission) throws Throwable {
            if (permission.granted) {
                //同意了权限
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            } else {
                if (permission.shouldShowRequestPermissionRationale) {
                    Toast.makeText(MainActivity.this, "请授权获取信息权限", Toast.LENGTH_SHORT).show();
                } else {
                    PhonePermissionDialog.showPermissionDialog(MainActivity.this, () -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",
                                getPackageName(), null));
                        MainActivity.this.startActivity(intent);
                        return null;
                    });
                }
            }
        }
    }

    /**
     * Stores one row per finished single call. The call log is sorted by the provider's default
     * order, newest first, and the first row's duration in seconds is formatted. "00:00" is saved
     * as not connected with no call time; for example, 75 seconds becomes "01:15" and is saved as
     * connected.
     */
    private void recordCallLog() {
        ContentResolver resolver = getContentResolver();
        androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        Log.e("Mifeng", "number: " + callNumber);
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                new String[] { // 查询通话记录的columns
                        CallLog.Calls.CACHED_NAME,// 通话记录的联系人
                        CallLog.Calls.NUMBER,// 通话记录的电话号码
                        CallLog.Calls.DATE,// 通话记录的日期
                        CallLog.Calls.DURATION,// 通话时长
                        CallLog.Calls.TYPE // 通话类型
                }, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        //通话时间（通话记录里还没有这通电话时记为未接通）
        long time = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)) : 0;
        cursor.close();
        Log.e("Mifeng", "time: " + time);
        String strTime = formatDuration(time);
        Log.e("Mifeng", "strTime: " + strTime);


        // The date is written as yyyy-MM-dd so that the back-key query's date('now','localtime')
        // matches it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        ContentValues contentValues = new ContentValues();
        contentValues.put("number", callNumber);
        contentValues.put("date", date);
        if (strTime.equals("00:00")) {
            contentValues.put("type", "未接通");
        } else {
            contentValues.put("type", "已接通");
            contentValues.put("calltime", strTime);
        }
        DatabaseHelper.insert("userCallDate", contentValues);
    }

    /**
     * Returns true only when a dialog is actually shown. It is skipped when disabled, when its
     * target version differs from the built-in version string, or when its objectId is already
     * flagged in preferences. The dialog cannot be cancelled, so a button must be pressed, and
     * both buttons set that flag.
     */
    private boolean showPushDialog(PushDialog dialog) {
        if (!dialog.isEnable()) {return false;}
        String targetVersion = dialog.getShowVersion();
        if (null != targetVersion && !targetVersion.isEmpty()) {
            String version = "3.6.1";
            if (!targetVersion.equals(version)) {return false;}
        }
        boolean exists = PrefsUtils.getPreferences().getBoolean(dialog.getObjectId(), false);
        if (exists) {return false;}
        View view = View.inflate(this, R.layout.dialog_push, null);
        final Dialog dialogInstance = new Dialog(this);
        TextView title = view.findViewById(R.id.title);//获取控件
        TextView message = view.findViewById(R.id.message);//获取控件
        TextView btnOk = view.findViewById(R.id.btnOk);//获取控件
        TextView btnClose = view.findViewById(R.id.btnClose);//获取控件

        title.setText(dialog.getTitle());
        message.setText(dialog.getMessage());
        btnOk.setText(dialog.getButtonName());
        btnOk.setOnClickListener((View v) -> {
            onPushDialogConfirm(dialog, dialogInstance, v);
        });
        btnClose.setOnClickListener((View v) -> {
            onPushDialogCancel(dialog, dialogInstance, v);
        });
        if (!dialog.getHaveCloseButton()) {
            btnClose.setVisibility(View.GONE);
        }
        dialogInstance.setContentView(view);
        dialogInstance.setCancelable(false);
        dialogInstance.show();
        return true;
    }

    /**
     * The recorder is prepared before AutoCallActivity starts, so it is ready when the first
     * automatic call is placed.
     */
    private void onAutoCallPermission(Permission permission) throws Throwable {
        if (permission.granted) {
            //同意了权限
            CallRecorder.CallRecorderManager.prepare();
            startAutoCall();
        } else {
            if (permission.shouldShowRequestPermissionRationale) {
                Toast.makeText(MainActivity.this, "请授权拨号权限", Toast.LENGTH_SHORT).show();
            } else {
                PhonePermissionDialog.showPermissionDialog(MainActivity.this, () -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package",
                            getPackageName(), null));
                    MainActivity.this.startActivity(intent);
                    return null;
                });
            }
        }
    }

    /**
     * The number arrives through the subscribing lambda in dialNumber. The recorder is prepared
     * first, then startCall places the call.
     */
    private void onDialPermission(Permission permission, String number) throws Throwable {
        if (permission.granted) {
            //同意了权限
            CallRecorder.CallRecorderManager.prepare();
            startCall(number);
        } else {
            if (permission.shouldShowRequestPermissionRationale) {
                Toast.makeText(MainActivity.this, "请授权拨号权限", Toast.LENGTH_SHORT).show();
            } else {
                PhonePermissionDialog.showPermissionDialog(MainActivity.this, () -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package",
                            getPackageName(), null));
                    MainActivity.this.startActivity(intent);
                    return null;
                });
            }
        }
    }

    /**
     * The shown flag is recorded before dismissing, so the dialog never returns. A blank or null
     * button URL just closes it.
     */
    private void onPushDialogConfirm(PushDialog dialog, Dialog inst, View v) {
        recordDialogShown(dialog, true);
        inst.dismiss();
        if (null != dialog.getButtonUrl() && !dialog.getButtonUrl().isEmpty()) {
            //启动浏览器
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("url", dialog.getButtonUrl());
            startActivity(intent);
        }
    }

    /**
     * Cancelling also flags the dialog as shown. Only the analytics event tells the two choices
     * apart.
     */
    private void onPushDialogCancel(PushDialog dialog, Dialog inst, View v) {
        recordDialogShown(dialog, false);
        inst.dismiss();
    }

    private static void logRegistrationId(String registrationId) {
        System.out.println("RegistrationId:" + registrationId);
    }

    /**
     * The listener is installed before check(), so the initial check triggers onCheckedChanged,
     * which adds the first fragment. In the reverse order the screen would start empty.
     */
    private void setupTabs() {
        tabGroup.setOnCheckedChangeListener(new TabCheckListener());
        tabGroup.check(R.id.address_bt);
    }

    private void openWechatImport() {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", Config.INSTANCE.getWECHAT_IMPORT());
        startActivity(intent);
    }

    /**
     * Empty handler; number taps do nothing here.
     */
    public void onNumberClick(int position) {

    }

    class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
            // An unknown id leaves tabIndex unchanged, and the current tab is redrawn.
            switch (radioButtonId) {
                case R.id.address_bt:
                    tabIndex = 0;
                    break;
                case R.id.asterisk_bt:
                    tabIndex = 1;
                    break;
                case R.id.dialing_bt:
                    tabIndex = 2;
                    break;
                case R.id.worksummarise_bt:
                    tabIndex = 3;
                    break;
                case R.id.btn_notify:
                    tabIndex = 4;
                    break;
            }
            updateTabUi();
        }
    }

    /**
     * Resets the mode flags and right icon, then sets title, icons and flag for the chosen tab,
     * and swaps the fragment. Calling check() with the already-checked id does not fire the
     * RadioGroup listener again, so there is no loop.
     */
    private void updateTabUi() {
        isAddressMode = false;
        isAsteriskMode = false;
        isWorkSummaryMode = false;
        rightMenuImage.setImageResource(R.drawable.plus);
        switch (tabIndex) {
            case 0:
                isAddressMode = true;
                titleText.setText("通讯录");
                tabGroup.check(R.id.address_bt);
                rightMenuImage.setVisibility(View.VISIBLE);
                leftMenuImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                isAsteriskMode = true;
                titleText.setText("星标");
                tabGroup.check(R.id.asterisk_bt);
                rightMenuImage.setVisibility(View.VISIBLE);
                leftMenuImage.setVisibility(View.VISIBLE);
                // The starred list is re-read every time this tab opens. Before onViewsReady,
                // asteriskList is null and the NullPointerException is ignored.
                asteriskUsers = DatabaseHelper.queryPersons("AsteriskUser");
                try {
                    if (asteriskUsers.size() > 0) {
                        AsteriskListAdapter adapter = new AsteriskListAdapter(this, asteriskUsers);
                        asteriskList.setAdapter(adapter);
                        asteriskEmptyView.setVisibility(View.GONE);
                    } else {
                        asteriskEmptyView.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException ignore) {

                }
                break;
            case 3:
                // Both parts empty gives " ", which trims to "" and falls back to the "work
                // details" title. If either part has text, it is used as the title.
                String title = AppConfig.shareUrl +" "+AppConfig.channel;
                if (title.trim().equals("")){
                    title = "工作明细";
                }
                titleText.setText(title);
                tabGroup.check(R.id.worksummarise_bt);
                rightMenuImage.setVisibility(View.VISIBLE);
                // The right icon becomes a date icon here. In this mode popupmenu opens the date
                // picker instead of a menu.
                rightMenuImage.setImageResource(R.drawable.date);
                leftMenuImage.setVisibility(View.GONE);
                isWorkSummaryMode = true;
                break;
            case 2:
                titleText.setText("拨号");
                tabGroup.check(R.id.dialing_bt);
                rightMenuImage.setVisibility(View.GONE);
                leftMenuImage.setVisibility(View.GONE);

                break;
            case 4:
                titleText.setText("通知");
                tabGroup.check(R.id.btn_notify);
                rightMenuImage.setVisibility(View.GONE);
                leftMenuImage.setVisibility(View.GONE);
                break;
        }
        switchFragment(currentFragment, currentTabFragment());
    }

    /**
     * 显示活动对话框
     *
     * @param pushDialogs
     */
    private void showPushDialogs(List<PushDialog> pushDialogs) {
        // At most one dialog is shown per query: the loop stops at the first one that
        // showShowPushDialog accepts, so later ones wait for a future launch.
        for (PushDialog item : pushDialogs) {
            if (showPushDialog(item)) {break;}
        }
    }

    /**
     * 切换Fragment
     *
     * @param from
     * @param to
     */
    private void switchFragment(Fragment from, Fragment to) {
        // Same fragment: nothing happens. Otherwise the old fragment is hidden, not removed, and
        // the new one is added on first use or shown later. All visited fragments stay attached
        // and keep their state.
        if (from != to) {
            currentFragment = to;
            fragmentTransaction = getSupportFragmentManager().beginTransaction(); //开启事务
            //判断要显示的fragment 是否已经被添加过
            if (!to.isAdded()) { //没有，则在上个Fragment隐藏的同时，添加当前Fragment
                if (from != null) {
                    fragmentTransaction.hide(
                            from);
                }
                fragmentTransaction.add(R.id.frame, to)
                        .commit();
            } else {
                //隐藏正在显示的Fragment，显示要显示的Fragment
                if (from != null) {
                    fragmentTransaction.hide(
                            from);
                }
                fragmentTransaction.show(to)
                        .commit();
            }
        }
    }

    /**
     * A new listener is made for each popup. taskDir is resolved when the listener is constructed,
     * and saved tasks live there as "<name>.info" files.
     */
    class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

        File taskDir = getExternalFilesDir("TaskNumber");

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_call:
                    // Auto-calling needs all four call-related permissions in one combined
                    // request, and onCallPermission receives the combined result.
                    permissionRequester
                            .requestEachCombined(Manifest.permission.READ_CALL_LOG
                                    , Manifest.permission.CALL_PHONE
                                    , Manifest.permission.READ_PHONE_STATE
                                    , Manifest.permission.PROCESS_OUTGOING_CALLS)
                            .subscribe(this::onCallPermission);
                    break;
                case R.id.menu_diy:
                    showManualInputDialog();
                    break;
                case R.id.menu_wx_import:
                    openWechatImport();
                    break;
                case R.id.menu_txtImport:
                    // On Android 11 and later, file import needs all-files access. Without it, the
                    // settings screen opens and nothing is imported, so the user must choose
                    // import again afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            //Android 11权限
                            Toast.makeText(MainActivity.this, "请找到易来单并同意访问所有文件", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        }
                    }
                    chooseImportSource();
                    break;
                case R.id.menu_clear:
                    showClearDialog();
                    break;
                case R.id.menu_save:
                    saveTaskList();
                    break;
                case R.id.menu_read:
                    showHistoryTasks();
                    break;
            }
            return false;
        }

        /**
         * manualInput is reassigned each time the dialog opens. The trimmed text goes to
         * extractNumbers, which ignores an empty string.
         */
        private void showManualInputDialog() {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_item, null);
            manualInput = view.findViewById(R.id.edit_number);
            manualInput.setHint("请输入电话号码（可批量）\n\n注意：重复号码将自动只保留一个");
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("请输入号码（批量）")
                    .setView(view)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = manualInput.getText().toString().trim();
                            extractNumbers(text);
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Runs only when unfinished numbers exist. AutoCallActivity uses request code 5;
         * onActivityResult has no branch for 5 but still refreshes the current list.
         */
        private void startAutoCallFromList() {
            if (unfinishedNumbers.size() > 0) {
                Intent intent = new Intent(MainActivity.this, AutoCallActivity.class);
                intent.putStringArrayListExtra("data", (ArrayList<String>) unfinishedNumbers);
                startActivityForResult(intent, 5);
                highlightTab(unfinishedButton);
            } else {
                Toast.makeText(MainActivity.this, "没有号码可以拨打！", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The clear action sits on the negative button and cancel on the positive one. The whole
         * table for the current sub-list is deleted, and its count label resets to 0.
         */
        private void showClearDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("提示");
            builder.setMessage("是否清空当前项全部？");
            builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (isFinishedTab) {
                        DatabaseHelper.getDatabase().execSQL("DELETE FROM temAddressFinish");
                        finishedButton.setText("已完成(0)");
                        finishedNumbers.clear();
                    } else {
                        DatabaseHelper.getDatabase().execSQL("DELETE FROM temAddressUnFinish");
                        unfinishedButton.setText("未完成(0)");
                        unfinishedNumbers.clear();
                    }
                    // The list is emptied by an adapter built with null, and the empty view is
                    // shown.
                    AsteriskListAdapter adapter = new AsteriskListAdapter(MainActivity.this, null);
                    numberList.setAdapter(adapter);
                    numberEmptyView.setVisibility(View.VISIBLE);
                }
            });
            builder.setPositiveButton("取消", null);
            builder.create();
            builder.show();
        }

        /**
         * The chosen entry index, 0 to 2, becomes the "area" extra. The picked file returns under
         * request code 4 with a "file" extra, which onActivityResult extracts.
         */
        private void chooseImportSource() {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("选择存储区域")
                    .setIcon(R.drawable.icon_opnefile_browser)
                    .setSingleChoiceItems(new String[]{"微信文件", "QQ文件", "其他"}, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, FileBrowserActivity.class);
                                    switch (which) {
                                        case 0:
                                            intent.putExtra("area", 0);
                                            break;
                                        case 1:
                                            intent.putExtra("area", 1);
                                            break;
                                        case 2:
                                            intent.putExtra("area", 2);
                                            break;
                                    }
                                    startActivityForResult(intent, 4);
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton("取消", null)
                    .show();
        }

        /**
         * Names are listed without ".info", and a choice rebuilds the file path. Extraction runs
         * in append mode, so numbers already in the unfinished list are kept, as the toast warns.
         */
        private void showHistoryTasks() {
            List<String> taskNames = listTaskNames();
            int historySize = taskNames.size();
            String[] taskNameArray = new String[historySize];
            taskNames.toArray(taskNameArray);
            if (historySize > 0) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                dlg.setTitle("请选择历史任务");
                Toast.makeText(MainActivity.this, "注意：若当前还有任务会直接附加历史任务", Toast.LENGTH_LONG).show();
                dlg.setItems(taskNameArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fileName = taskNameArray[which] + ".info";
                        File readFile = new File(taskDir, fileName);
                        //démarrer le fil de processus
                        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("正在提取号码...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        NumberExtractThread thread = new NumberExtractThread(progressDialog, handler, MainActivity.this);
                        thread.setFilePath(readFile.getPath());
                        thread.setAppend(true);
                        thread.start();
                    }
                });
                dlg.show();
            } else {
                Toast.makeText(MainActivity.this, "没有历史任务", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The name defaults to the current timestamp. Empty names and names already in taskDir are
         * rejected. The list's toString form, such as "[a, b]", is written to "<name>.info", and
         * then the unfinished table and list are emptied.
         */
        private void saveTaskList() {
            if (unfinishedNumbers.size() > 0) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
                dlg.setTitle("请输入保存的名字");
                final EditText editText = new EditText(MainActivity.this);
                editText.setSingleLine();
                editText.setPadding(20, 30, 20, 10);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                editText.setText(format.format(new Date()));
                dlg.setView(editText);
                dlg.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String writeTo = editText.getText().toString().trim();
                        if (!writeTo.equals("")) {
                            List<String> taskNames = listTaskNames();
                            if (!taskNames.contains(writeTo)) {
                                File writeFile = new File(taskDir, writeTo + ".info");
                                try {
                                    writeFile.createNewFile();
                                    // The file is written before the table is deleted. If writing
                                    // throws IOException, the catch skips the delete, so the
                                    // numbers are not lost.
                                    TextFileUtil.writeFile(writeFile.getPath(), unfinishedNumbers.toString());
                                    unfinishedNumbers.clear();
                                    // The count label resets either way. The visible list is
                                    // swapped for an empty adapter only when the unfinished
                                    // sub-list is on screen.
                                    if (!isFinishedTab) {
                                        unfinishedButton.setText("未完成(0)");
                                        AsteriskListAdapter adapter = new AsteriskListAdapter(MainActivity.this, null);
                                        numberList.setAdapter(adapter);
                                        numberEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        unfinishedButton.setText("未完成(0)");
                                    }
                                    DatabaseHelper.getDatabase().execSQL("DELETE FROM temAddressUnFinish");
                                    unfinishedNumbers.clear();

                                    Toast.makeText(MainActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MainActivity.this, "error 1382！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MainActivity.this, "文件名已经存在！无法保存！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "名字不可用！", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                dlg.show();
            } else {
                Toast.makeText(MainActivity.this, "没有号码可保存！", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * A missing directory is created and an empty list is returned. Otherwise only ".info"
         * files count, and their names are stripped with stripExtension.
         */
        private List<String> listTaskNames() {
            List<String> historyTasks = new ArrayList<>();
            if (!taskDir.exists()) {
                taskDir.mkdirs();
                return historyTasks;
            }
            File[] files = taskDir.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".info")) {
                        fileName = stripExtension(fileName);
                        historyTasks.add(fileName);
                    }
                }
            }
            return historyTasks;
        }

        /**
         * Cuts at the last dot: "task.info" gives "task", "a.b.info" gives "a.b", and a name with
         * no dot comes back unchanged. Null returns null.
         */
        public String stripExtension(String str) {
            if (str == null) {
                return null;
            }
            if (str.length() > 0) {
                int pos = str.lastIndexOf('.');
                if (pos > -1 && pos < str.length()) {
                    return str.substring(0, pos);
                }
            }
            return str;
        }

        /**
         * The recorder is prepared before the list-driven auto call starts. Denials follow the
         * same toast or settings-dialog pattern.
         */
        private void onCallPermission(Permission permission) throws Throwable {
            if (permission.granted) {
                //同意了权限
                CallRecorder.CallRecorderManager.prepare();
                startAutoCallFromList();
            } else {
                if (permission.shouldShowRequestPermissionRationale) {
                    Toast.makeText(MainActivity.this, "请授权拨号权限", Toast.LENGTH_SHORT).show();
                } else {
                    PhonePermissionDialog.showPermissionDialog(MainActivity.this, () -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package",
                                getPackageName(), null));
                        MainActivity.this.startActivity(intent);
                        return null;
                    });
                }
            }
        }
    }

    /**
     * Copies the starred person's number at the swiped position, then calls FeedbackUtil.open.
     */
    private void copyAsteriskNumber(int position, SwipeMenu menu, int index) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", asteriskUsers.get(position).getNumber());
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
        FeedbackUtil.INSTANCE.open(this);
    }

    private void dialAsteriskNumber(int position, SwipeMenu menu, int index) {
        dialNumber(asteriskUsers.get(position).getNumber());
    }

    /**
     * Used both by the dial pad and by starred swipe-to-dial. The number is captured in the
     * lambda, because onDialPermission needs it after the asynchronous result.
     */
    private void dialNumber(String number) {
        permissionRequester
                .requestEachCombined(
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.PROCESS_OUTGOING_CALLS
                )
                .subscribe(permission -> onDialPermission(permission, number));
    }

    /**
     * Both tables share one ListView and one empty view, so loading one replaces the other on
     * screen. Any other table name updates only the empty view. The returned size feeds the count
     * toast of handler code 21.
     */
    private int refreshList(String listType) {
        List<String> results = DatabaseHelper.queryNumbers(listType);
        NumberListAdapter adapter;
        switch (listType) {
            case "temAddressFinish":
                finishedNumbers = results;
                finishedButton.setText("已完成(" + results.size() + ")");
                adapter = new NumberListAdapter(this, results);
                numberList.setAdapter(adapter);
                break;
            case "temAddressUnFinish":
                unfinishedButton.setText("未完成(" + results.size() + ")");
                unfinishedNumbers = results;
                adapter = new NumberListAdapter(this, results);
                numberList.setAdapter(adapter);
                break;
        }
        int sz = results.size();
        if (sz > 0) {
            numberEmptyView.setVisibility(View.GONE);
        } else {
            numberEmptyView.setVisibility(View.VISIBLE);
        }
        return sz;
    }

    public void initScreenSize() {
        WindowManager wm = this.getWindowManager();
        // The window size is stored in shared static fields of IntSettings for code outside this
        // activity.
        IntSettings.screenWidth = wm.getDefaultDisplay().getWidth();
        IntSettings.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Glide shows the URL right away. If head.jpg for this phone is missing, the image is also
     * downloaded, saved as JPEG and shown again. That folder is deleted on logout.
     */
    private void loadHeadImage(String phone, String url) {
        String imgPath = "/mnt/sdcard/Yilaidan/" + phone + "/head.jpg";
        Glide.with(this).load(url).into(headImage);
        if (!new File(imgPath).exists()) {
            //请求前保证文件夹存在
            new File("/mnt/sdcard/Yilaidan/" + phone).mkdirs();
            //请求头像进行显示
            NetworkClient.getInstance().getSimple(url, new NetworkClient.HttpCallback() {
                @Override public void onResponse(Call call, Response response) throws IOException {
                    // This callback runs off the main thread. A body that cannot be decoded goes
                    // to the failure toast instead of writing an empty file.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap == null) {
                        onFailure(call, new IOException("head image not decodable"));
                        return;
                    }
                    File file = new File(imgPath);
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    //加载头像
                    handler.post(() -> showHeadImage(bitmap));
                    out.flush();
                    out.close();
                }

                private void showHeadImage(Bitmap bitmap) {
                    headImage.setImageBitmap(bitmap);
                }

                @Override public void onFailure(Call call, IOException e) {
                    handler.post(() -> Toast.makeText(MainActivity.this, "头像加载异常", Toast.LENGTH_SHORT).show());
                }
            });
        }

    }

    /**
     * Click handler for the sub-list header. Finished and unfinished each highlight their button,
     * set isFinishedTab and reload that table. Edit opens the address popup anchored on
     * editButton.
     */
    public void address_bt_onclick(View view) {
        switch (view.getId()) {
            case R.id.address_top_finish:
                highlightTab(finishedButton);
                isFinishedTab = true;
                refreshList("temAddressFinish");
                break;
            case R.id.address_top_unfinish:
                highlightTab(unfinishedButton);
                isFinishedTab = false;
                refreshList("temAddressUnFinish");
                break;
            case R.id.address_top_edit:
                showAddressMenu(editButton);
                break;
        }
    }

    private void showAddressMenu(Button editButton) {
        popupMenu = new PopupMenu(this, editButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_address, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemListener());
        popupMenu.show();
    }

    /**
     * Dims both buttons, then enlarges and whitens the target. isFinishedTab follows from the
     * target's identity, so any caller keeps the flag in step with the view.
     */
    public void highlightTab(Button targetButton) {
        unfinishedButton.setTextSize(15);
        finishedButton.setTextSize(15);
        unfinishedButton.setTextColor(Color.parseColor("#aaffffff"));
        finishedButton.setTextColor(Color.parseColor("#aaffffff"));

        targetButton.setTextColor(Color.WHITE);
        targetButton.setTextSize(18);
        isFinishedTab = targetButton == finishedButton;
    }

    /**
     * Empty text is ignored. Otherwise a non-cancellable progress dialog appears, and
     * NumberExtractThread gets that dialog and the shared handler so results come back on the main
     * thread.
     */
    public void extractNumbers(String text) {
        if (!text.equals("")) {
            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("正在提取号码...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            NumberExtractThread thread = new NumberExtractThread(progressDialog, handler, this);
            thread.setText(text);
            thread.start();
        }
    }

    /**
     * 开始拨号回调
     *
     * @param view
     */
    public void BtStartCallBack(View view) {
        // Only a second tap within 500 ms acts; for example, taps at 1000 and 1300 ms differ by
        // 300 and start calling. A single tap just records its time. The device-check query runs
        // in parallel and does not wait before the permission request.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            BmobQuery<User> query = new BmobQuery<>();
            query.addWhereEqualTo("phone", phone);

            //执行查询方法
            query.findObjects(new FindListener<User>() {
                @Override
                public void done(List<User> object, BmobException e) {
                    if (e == null) {
                        if (object == null) {
                            return;
                        }
                        if (object.isEmpty()) {
                            return;
                        }
                        // A serial mismatch logs out and also posts NeedLoginEvent, so the login
                        // screen is requested while this activity finishes.
                        if (!object.get(0).getSN().equals(DeviceUtil.getSerialNumber(MainActivity.this))) {
                            Toast.makeText(MainActivity.this, "多设备异常登录！频繁登录可能会导致封号！", Toast.LENGTH_LONG).show();
                            onLoginOutEvent(new LoginOutEvent());
                            //返回登录界面
                            EventBus.getDefault().post(new NeedLoginEvent());
                        }
                    }
                }
            });
            if (unfinishedNumbers.size() > 0) {
                permissionRequester
                        .requestEachCombined(
                                Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.PROCESS_OUTGOING_CALLS
                        )
                        .subscribe(this::onAutoCallPermission);
            } else {
                Toast.makeText(MainActivity.this, "没有号码可以拨打！", Toast.LENGTH_SHORT).show();
            }
        }
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * 通讯录列表项目监听
     *
     * @param position
     * @param menu
     * @param index
     * @return
     */
    public boolean onSwipeMenuItem(final int position, SwipeMenu menu, int index) {
        // Swipe button 0 edits and button 1 deletes. Delete errors are caught and shown as a
        // toast, and returning false lets the swipe menu close.
        switch (index) {
            case 0:
                editNumber(position, menu, index);
                break;
            case 1:
                try {
                    deleteNumber(position, menu, index);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "异常错误", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }

    /**
     * position indexes the list of the visible sub-list, matched by isFinishedTab. The matching
     * table row is deleted, and the list and count label reload.
     */
    private void deleteNumber(int position, SwipeMenu menu, int index) {
        String number;
        String listName;
        if (isFinishedTab) {
            number = finishedNumbers.get(position);
            listName = "temAddressFinish";
        } else {
            number = unfinishedNumbers.get(position);
            listName = "temAddressUnFinish";
        }
        DatabaseHelper.delete(listName, number);
        refreshList(listName);
    }

    /**
     * AddNumberActivity opens with the "insert" key and the chosen number. The list is not
     * refreshed here; onResume reloads both tables on return.
     */
    private void editNumber(int position, SwipeMenu menu, int index) {
        String number;
        if (isFinishedTab) {
            number = finishedNumbers.get(position);
        } else {
            number = unfinishedNumbers.get(position);
        }
        Intent intent = new Intent(this, AddNumberActivity.class);
        intent.putExtra("key", "insert");
        intent.putExtra("number", number);
        startActivity(intent);

        highlightTab(unfinishedButton);
    }

    /**
     * What the right-hand icon does depends on the mode flag: the import and call menu for
     * addresses, the add screen with request code 3 for starred, and a date picker for work
     * summary. Other tabs hide the icon.
     */
    public void popupmenu(View view) {
        //传递一个anchor(锚)，此参数就是依靠于那个控件，一般都按照的是你点击那个按钮，就传这个按钮进去
        popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        if (isAddressMode) {
            menuInflater.inflate(R.menu.menu_top_address, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new MenuItemListener());
            popupMenu.show();
        } else if (isAsteriskMode) {
            Intent addIntent = new Intent(MainActivity.this, AddNumberActivity.class);
            addIntent.putExtra("key", "insert");
            startActivityForResult(addIntent, 3);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (isWorkSummaryMode) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
            // DatePicker months start at 0, so the current month is passed as month - 1. onDateSet
            // adds 1 back and zero-pads, so month 2 and day 7 give "-03-07".
            int year = Integer.parseInt(simpleDateFormat.format(date));
            simpleDateFormat = new SimpleDateFormat("MM");
            int month = Integer.parseInt(simpleDateFormat.format(date));
            simpleDateFormat = new SimpleDateFormat("dd");
            int day = Integer.parseInt(simpleDateFormat.format(date));
            CustomDatePickerDialog dialog = new CustomDatePickerDialog(this, R.style.MyDatePickerDialogTheme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            String monthText = "" + (month + 1);
                            if (monthText.length() == 1) {
                                monthText = "0" + monthText;
                            }
                            String dayText = "" + (dayOfMonth);
                            if (dayText.length() == 1) {
                                dayText = "0" + dayText;
                            }
                            String date = "" + year + "-" + monthText + "-" + dayText;
                            Intent dateIntent = new Intent(MainActivity.this,SelectDateNumberActivity.class);
                            dateIntent.putExtra("date" , date);
                            startActivity(dateIntent);
                            overridePendingTransition(R.anim.in, R.anim.out);
                            Log.e("Mifeng" , "startActivity");
                        }
                    }, year, month - 1, day);
            // The latest pickable date is now, so future days cannot be chosen. Any exception from
            // the picker is ignored, and the dialog still shows.
            try {
                dialog.getDatePicker()
                        .setMaxDate(
                                Calendar
                                        .getInstance()
                                        .getTime()
                                        .getTime());
            } catch (Exception e) {
            }
            dialog.show();
        }
    }


    public void me_img(View view) {
        // Opens the left drawer with the profile header and navigation menu.
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initWindow();
        overridePendingTransition(R.anim.in, R.anim.out);

        EventBus.getDefault().register(this);
        bindViews();
        loadAddressLists();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        initFragments();
        setupTabs();
        initScreenSize();
        checkUpdate(); //检查版本更新
        MobPush.getRegistrationId(id -> {
            logRegistrationId(id);
        });
        BmobQuery<PushDialog> query = new BmobQuery<>();
        query.setLimit(10);
        query.findObjects(new FindListener<PushDialog>() {
            @Override
            public void done(List<PushDialog> dialogs, BmobException e) {
                if (e == null) {
                    if (dialogs != null && dialogs.size() > 0) {
                        showPushDialogs(dialogs);
                    }
                }
            }
        });

        //粘贴板监听
        if (getIntent().getBooleanExtra("input", false)) {
            extractNumbers(ClipTextHolder.INSTANCE.getClipText());
        }
    }

    /**
     * The input and delete icon are fetched lazily from DialingFragment. index starts as the text
     * length before the press. For delete, "123" gives index 2 and delete(2,3) leaves "12". A
     * one-character or empty text clears and hides the delete icon.
     */
    public void dialingClick(View view) {
        if (dialInput == null) {dialInput = DialingFragment.getNumberInput();}
        if (deleteButton == null) {deleteButton = DialingFragment.getDeleteIcon();}
        int index = dialInput.getText().toString().length();
        if (deleteButton.getVisibility() == View.GONE) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        switch (view.getId()) {
            case R.id.number_1:
                dialInput.append("1");
                break;
            case R.id.number_2:
                dialInput.append("2");
                break;
            case R.id.number_3:
                dialInput.append("3");
                break;
            case R.id.number_4:
                dialInput.append("4");
                break;
            case R.id.number_5:
                dialInput.append("5");
                break;
            case R.id.number_6:
                dialInput.append("6");
                break;
            case R.id.number_7:
                dialInput.append("7");
                break;
            case R.id.number_8:
                dialInput.append("8");
                break;
            case R.id.number_9:
                dialInput.append("9");
                break;
            case R.id.number_a:
                dialInput.append("*");
                break;
            case R.id.number_0:
                dialInput.append("0");
                break;
            case R.id.number_b:
                dialInput.append("#");
                break;
            case R.id.number_call:
                dialNumber(dialInput.getText().toString());
                break;
            case R.id.number_delete:
                index = Math.max(index - 1, 0);
                Log.e("index.lengh", index + "");
                if (index > 0) {
                    dialInput.getText().delete(index, index + 1);
                } else {
                    dialInput.getText().clear();
                    deleteButton.setVisibility(View.GONE);
                }
                break;
        }
        dialInput.setSelection(index);
    }

    @Override
    public boolean onMenuItemSelected(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                dialAsteriskNumber(position, menu, index);
                break;
            case 1:
                copyAsteriskNumber(position, menu, index);
                break;
        }
        return false;
    }

    @Override
    public void onViewsReady(List<View> views) {
        asteriskList = (SwipeMenuListView) views.get(0);
        asteriskEmptyView = (TextView) views.get(1);
    }

    @Override
    public void onCallEnded() {
        handler.sendEmptyMessage(888);
    }

    /**
     * callNumber is set after the call intent starts. CallRecorder registers on a background
     * thread after one second, and that registration is what code 888 later undoes.
     */
    private void startCall(String number) {
        UmengTracker.trackCallPhone();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
        callNumber = number;
        new Thread() {
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(1000);
                Log.e("Mifeng", "registerReceiver ");
                CallRecorder.CallRecorderManager.register(MainActivity.this);
            }
        }.start();
    }

    private void startAutoCall() {
        // A 60 ms vibration marks the start. Then AutoCallActivity gets the unfinished list with
        // request code 5, and the unfinished sub-list is highlighted.
        vibrator.vibrate(60);   //震动标识开始拨号
        Intent intent = new Intent(MainActivity.this, AutoCallActivity.class);
        intent.putStringArrayListExtra("data", (ArrayList<String>) unfinishedNumbers);
        startActivityForResult(intent, 5);
        highlightTab(unfinishedButton);
    }

    /**
     * Seconds become mm:ss under an hour and hh:mm:ss from an hour on. For example, 0 gives
     * "00:00", 9 gives "00:09", 75 gives "01:15" and 3725 gives "01:02:05". Negative input matches
     * no branch and gives "".
     */
    private String formatDuration(long time) {
        StringBuilder sb = new StringBuilder();
        if (time == 0) {
            sb.append("00:00");
        } else if (time > 0 && time < 60) {
            sb.append("00:");
            if (time < 10) {
                sb.append("0");
            }
            sb.append(time);
        } else if (time >= 60 && time < (60 * 60)) {
            long m = time / 60;
            long s = time % 60;
            if (m < 10) {
                sb.append("0");
            }
            sb.append(m)
                    .append(":");
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
        } else if (time >= (60 * 60)) {
            long h = time / (60 * 60);
            long m = time % (60 * 60) / 60;
            long s = time % (60 * 60) % 60;
            if (h < 10) {
                sb.append("0");
            }
            sb.append(h)
                    .append(":");
            if (m < 10) {
                sb.append("0");
            }
            sb.append(m)
                    .append(":");
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private Fragment currentTabFragment() {
        // Throws if tabIndex is outside 0..4. TabCheckListener only ever sets values in that
        // range.
        return fragments.get(tabIndex);
    }

    private void recordDialogShown(PushDialog dialog, boolean isEnter) {
        // The preference key is the dialog's objectId, which showPushDialog checks. The analytics
        // event also records which button was pressed.
        PrefsUtils.getEditor()
                .putBoolean(dialog.getObjectId(), true)
                .apply();

        Map<String, String> map = new HashMap<>();
        map.put("title", dialog.getTitle());
        map.put("message", dialog.getMessage());
        map.put("objectId", dialog.getObjectId());
        map.put("isEnter", "" + isEnter);
        MobclickAgent.onEvent(this, "showAdDialog", map);
    }

    @Override
    public void onItemSelected(int position) {
        // The tapped starred person goes to DetailActivity with request code 1. Both RESULT_OK and
        // result 1 from there reload the starred list.
        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
        intent.putExtra("data", asteriskUsers.get(position));
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishedTab) {
            refreshList("temAddressFinish");
        } else {
            refreshList("temAddressUnFinish");
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshAsteriskList();
        } else if (requestCode == 1 && resultCode == 1) {
            refreshAsteriskList();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            refreshAsteriskList();
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("file");
            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("正在提取号码...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            NumberExtractThread thread = new NumberExtractThread(progressDialog, handler, this);
            thread.setFilePath(path);
            thread.start();
        }
    }

    /**
     * asteriskList must already be set by onViewsReady, because nothing here checks for null.
     */
    private void refreshAsteriskList() {
        asteriskUsers = DatabaseHelper.queryPersons("AsteriskUser");
        AsteriskListAdapter adapter = new AsteriskListAdapter(MainActivity.this, asteriskUsers);
        asteriskList.setAdapter(adapter);
        if (asteriskUsers.size() > 0) {
            asteriskEmptyView.setVisibility(View.GONE);
        } else {
            asteriskEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接收登录界面传递过来的用户手机号
     *
     * @param userPhone
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetUserEvent(String userPhone) {
        phone = userPhone;
        loadUser(userPhone);
        MobclickAgent.onProfileSignIn(userPhone);
        Log.d("MainActivity", "onGetUserEvent: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 112 is handled here: a denied first permission shows a toast. Every
        // other code goes to the superclass.
        if (requestCode != 112) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请授权！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Both tables reload in order, leaving the unfinished list in the shared ListView, and
        // highlightTab matches it. Exceptions, such as unset buttons, are ignored.
        super.onResume();
        try {
            refreshList("temAddressFinish");
            refreshList("temAddressUnFinish");
            highlightTab(unfinishedButton);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same clipboard import as in onCreate, for when the activity is already running and
        // receives a new intent.
        if (intent.getBooleanExtra("input", false)) {
            extractNumbers(ClipTextHolder.INSTANCE.getClipText());
        }
    }

    @Override
    protected void onDestroy() {
        // EventBus is unregistered so no events reach a destroyed activity. The recorder
        // unregister may throw if it was never registered, so its exception is swallowed.
        super.onDestroy();
        // 解除订阅
        EventBus.getDefault().unregister(this);
        try {
            Log.e("Mifeng", "unregisterReceiver ");
            CallRecorder.CallRecorderManager.unregister(this);
        } catch (Exception e) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutEvent(LoginOutEvent event) {
        MobclickAgent.onProfileSignOff();
        getSharedPreferences("UserInfo", MODE_PRIVATE).edit().clear().commit();
        TextFileUtil.deleteFile("/mnt/sdcard/Yilaidan/" + UserManager.getInstance().getPhone());

        finish();
    }
}
