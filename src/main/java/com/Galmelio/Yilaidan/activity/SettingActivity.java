/*
 * Settings screen that loads call preferences from the "UserConfig" SharedPreferences into
 * switches and buttons, and writes each change back through one shared editor with an immediate
 * commit. onCreate must run initView before initSetting, because initSetting flips switches whose
 * listeners initView attached; those listeners then also rewrite the stored values. Dual-SIM
 * behaviour is kept as three mutually exclusive boolean keys, selected by a mode number (1 fixed
 * SIM, 2 random SIM, 3 task counts). Dialogs edit the dial wait and the random delay range. The
 * screen also deletes or binds the Bmob user record and sends a WeChat auth request, and it
 * handles the binding result as an EventBus event.
 */
package com.Galmelio.Yilaidan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.R;
import com.google.android.material.snackbar.Snackbar;
import com.kyleduo.switchbutton.SwitchButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.helper.AppConfig;
import app.helper.PhoneAccountUtils;

import event.UserUpdateEvent;
import event.LoginOutEvent;
import event.UserManager;

/**
 * Serves as the checked-change listener for the dual-SIM switch and both SIM radio buttons;
 * onCheckedChanged routes their changes by view id.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SettingActivity";
    private RadioButton sim2RadioButton;
    private RadioButton sim1RadioButton;
    private Button taskSimButton;
    private TextView topTextView;
    private ImageView topImageView;
    /**
     * 用于保存设置
     */
    private SharedPreferences userConfig;
    private SharedPreferences.Editor editor;
    /**
     * When this switch turns on, the fixed wait button is hidden and the random range button is
     * shown.
     */
    private SwitchButton randomCallSwitchButton;
    /**
     * 双卡自动切换开关
     */
    private SwitchButton doubleSimSwitchButton;
    private Button timeButton;
    /**
     * 随机时间呼叫
     */
    private Button randomTimeButton;
    /**
     * 拨号等待
     */
    private int countDown;
    /**
     * Lowest accepted dial wait in seconds; it also sets the hint in the wait dialog.
     */
    private int minCountDown = 3;
    /**
     * Set to this activity in initSetting; dialogs, toasts and Bmob callbacks use it later.
     */
    private Context context;
    private boolean isRandom;
    /**
     * randomCallUp and randomCallLower default to 10 and 5 when nothing is stored, and they mirror
     * the stored values once the random dialog saves.
     */
    private int randomCallUp;//上限
    private int randomCallLower;//下限
    private IWXAPI api;

    /**
     * doubleSimLayout is shown or hidden as a whole with the dual-SIM switch; the two rows and
     * taskSimButton are the three selectable modes.
     */
    private LinearLayout doubleSimLayout, appointSimRow, randomSimRow;

    /**
     * Highlights the row for the given mode with checkColor and whitens the other two; any mode
     * besides 1, 2 or 3 leaves every background unchanged.
     */
    private void initDoubleSimView(int mode) {
        switch (mode) {
            case 1:
                appointSimRow.setBackgroundResource(R.color.checkColor);
                randomSimRow.setBackgroundResource(R.color.white);
                taskSimButton.setBackgroundResource(R.color.white);
                break;
            case 2:
                appointSimRow.setBackgroundResource(R.color.white);
                randomSimRow.setBackgroundResource(R.color.checkColor);
                taskSimButton.setBackgroundResource(R.color.white);
                break;
            case 3:
                appointSimRow.setBackgroundResource(R.color.white);
                randomSimRow.setBackgroundResource(R.color.white);
                taskSimButton.setBackgroundResource(R.color.checkColor);
                break;
        }
        Log.d(TAG, "checkDoubleSimUi() called with: i = [" + mode + "]");
    }

    /**
     * Restores the dual-SIM UI from storage, checking the keys in a fixed order: doubleCardAppoint
     * first, and it defaults to true, so a fresh install shows mode 1. The stored SIM index 0
     * selects SIM 1, and any other value selects SIM 2. If all three flags are false, mode 1 is
     * shown and doubleCardAppoint is written back, so storage again holds one active mode.
     */
    private void checkDoubleSim() {
        if (userConfig.getBoolean("doubleCardAppoint", true)) {
            initDoubleSimView(1);
            if (userConfig.getInt("doubleCardAppointSim", 0) == 0) {
                sim1RadioButton.setChecked(true);
            } else {
                sim2RadioButton.setChecked(true);
            }
        } else if (userConfig.getBoolean("doubleCardRandomSim", false)) {
            initDoubleSimView(2);
        } else if (userConfig.getBoolean("doubleCardTask", false)) {
            initDoubleSimView(3);
        } else {
            initDoubleSimView(1);
            // Only this key is written here; the other two flags are already false on this path.
            editor.putBoolean("doubleCardAppoint", true).commit();
        }
    }

    private void initSetting() {
        //普通设置保存
        context = this;
        userConfig = getSharedPreferences("UserConfig", MODE_PRIVATE);
        editor = userConfig.edit();
        //时间对象
        countDown = userConfig.getInt("countDown", 3);
        //随机呼叫开关
        isRandom = userConfig.getBoolean("startRandomCall", false);
        //随机时间
        randomCallUp = userConfig.getInt("randomCallUp", 10);
        randomCallLower = userConfig.getInt("randomCallLower", 5);


        // Setting the switch fires the listener from initView, which re-commits the flag and swaps
        // the time buttons; with isRandom false no listener runs.
        if (isRandom) {
            randomCallSwitchButton.setChecked(true);
        }

        // A doubleCard flag saved earlier is cleared whenever the phone no longer reports several
        // accounts, so the check below cannot turn on the dual-SIM switch.
        if (!PhoneAccountUtils.hasMultipleAccounts(context)) {
            editor.putBoolean("doubleCard", false).commit();
        }

        if (userConfig.getBoolean("doubleCard", false)) {
            // This fires onCheckedChanged, which shows the SIM layout and calls checkDoubleSim
            // too; the explicit call then runs it a second time.
            doubleSimSwitchButton.setChecked(true);
            checkDoubleSim();
        }
    }

    private void initView() {
        //文字初始化
        topTextView = findViewById(R.id.top_tx);
        topImageView = findViewById(R.id.top_right_menu);
        topTextView.setText("设置");
        topImageView.setVisibility(View.GONE);
        randomCallSwitchButton = findViewById(R.id.setting_sw_bt);
        timeButton = findViewById(R.id.setting_bt_time);
        randomTimeButton = findViewById(R.id.setting_bt_randomTime);
        // Writes the flag on every toggle, including the one triggered programmatically by
        // initSetting.
        randomCallSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("startRandomCall", isChecked);
                //保存
                editor.commit();
                if (isChecked) {
                    timeButton.setVisibility(View.GONE);
                    randomTimeButton.setVisibility(View.VISIBLE);
                } else {
                    randomTimeButton.setVisibility(View.GONE);
                    timeButton.setVisibility(View.VISIBLE);
                }
            }
        });

        //单卡双卡自由调用
        doubleSimSwitchButton = findViewById(R.id.setting_sw_doubleSim);
        //默认用哪张卡打
        sim1RadioButton = findViewById(R.id.setting_rb_sim1);
        sim2RadioButton = findViewById(R.id.setting_rb_sim2);
        taskSimButton = findViewById(R.id.setting_bt_doubleSimTask3);
        doubleSimLayout = findViewById(R.id.setting_ll_double);
        appointSimRow = findViewById(R.id.setting_ll_doubleSimTask1);
        randomSimRow = findViewById(R.id.setting_ll_doubleSimTask2);
        //注销
        findViewById(R.id.setting_bt_logout).setOnClickListener(v -> showLogoutDialog(v));
        //注册监听
        doubleSimSwitchButton.setOnCheckedChangeListener(this);
        sim1RadioButton.setOnCheckedChangeListener(this);
        sim2RadioButton.setOnCheckedChangeListener(this);

        // Each mode row both highlights itself and persists the mode through setDoubleCardSp.
        appointSimRow.setOnClickListener(this::onDoubleCardAppointClick);
        randomSimRow.setOnClickListener(this::onDoubleCardRandomClick);
        taskSimButton.setOnClickListener(this::onDoubleCardTaskClick);
    }

    private void regToWx() {
        //第二个参数是指你应用在微信开放平台上的AppID
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Looks up the current user's record by objectId, then updates the object returned by clean()
     * on the first match. A null or empty result shows a failure toast and nothing changes. Only a
     * successful update opens LoginActivity, finishes this screen and broadcasts LoginOutEvent.
     */
    private void doLogout(DialogInterface dialog, int which) {
        BmobQuery<User> userBmobQuery = new BmobQuery<>();
        userBmobQuery.addWhereEqualTo("objectId", User.user.getObjectId());
        userBmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                if (list == null || list.isEmpty()) {
                    Toast.makeText(context, "注销失败！", Toast.LENGTH_SHORT).show();
                } else {
                    list.get(0).clean().update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                Toast.makeText(context, "注销成功！", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(context, LoginActivity.class));
                                finish();
                                EventBus.getDefault().post(new LoginOutEvent());
                            } else {
                                Toast.makeText(context, "注销失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

        });
    }

    private void showLogoutDialog(View v) {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(context);
        builderAlert.setTitle("警告");
        // The positive button runs doLogout; the negative button only closes the dialog.
        builderAlert.setMessage("确定要注销账号吗？这将不可挽回！包括会员信息也会被注销。");
        builderAlert.setPositiveButton("确定", (dialog, which) -> doLogout(dialog, which));
        builderAlert.setNegativeButton("取消", null);
        builderAlert.show();
    }

    private void onDoubleCardAppointClick(View v) {
        initDoubleSimView(1);

        setDoubleCardSp(1);
    }

    private void onDoubleCardRandomClick(View v) {
        initDoubleSimView(2);

        setDoubleCardSp(2);
    }

    /**
     * Saves both task counts only if both parse and are above zero; for example "0" and "5" are
     * rejected, and the snackbar appears on the tapped view v. Nothing is saved on rejection, but
     * the dialog still closes as usual for AlertDialog buttons.
     */
    private void saveDoubleTask(EditText et1, EditText et2, View v, DialogInterface dialog, int which) {
        try {
            int sim1 = Integer.parseInt(et1.getText().toString());
            int sim2 = Integer.parseInt(et2.getText().toString());
            if (sim1 > 0 && sim2 > 0) {
                editor.putInt("doubleCardTaskSim1", sim1).putInt("doubleCardTaskSim2", sim2).commit();
            } else {
                Snackbar.make(v, "请设置有效值！", Snackbar.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Snackbar.make(v, "请设置有效值！", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The mode switches to 3 and is stored before the dialog opens, so closing the dialog without
     * confirming still leaves task mode selected with the old counts.
     */
    private void onDoubleCardTaskClick(View v) {
        initDoubleSimView(3);

        setDoubleCardSp(3);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_double_card_task, null);
        EditText et1 = view.findViewById(R.id.dialog_et_sim1);
        EditText et2 = view.findViewById(R.id.dialog_et_sim2);
        // The counts default to 5 and 5 when none are stored.
        int task1 = userConfig.getInt("doubleCardTaskSim1", 5);
        int task2 = userConfig.getInt("doubleCardTaskSim2", 5);
        et1.setText(task1 + "");
        et2.setText(task2 + "");
        builder.setView(view);
        builder.setPositiveButton("确定", (dialog, which) -> saveDoubleTask(et1, et2, v, dialog, which));
        builder.show();
    }

    /**
     * 设置双卡SharedPreferences
     */
    private void setDoubleCardSp(int mode) {
        switch (mode) {
            case 1:
                editor.putBoolean("doubleCardAppoint", true);
                editor.putBoolean("doubleCardRandomSim", false);
                editor.putBoolean("doubleCardTask", false);
                break;
            case 2:
                editor.putBoolean("doubleCardAppoint", false);
                editor.putBoolean("doubleCardRandomSim", true);
                editor.putBoolean("doubleCardTask", false);
                break;
            case 3:
                editor.putBoolean("doubleCardAppoint", false);
                editor.putBoolean("doubleCardRandomSim", false);
                editor.putBoolean("doubleCardTask", true);
                break;
        }
        editor.commit();
        Log.d(TAG, "setDoubleCardSp() called with: i = [" + mode + "]");
    }

    /**
     * The dialog is shown before its fields are looked up, and closes only on a valid save or a
     * parse error.
     */
    private void showRandomCallDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_setting_random, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final EditText up_time_et = v.findViewById(R.id.setting_et_time_up);
        final EditText lower_time_et = v.findViewById(R.id.setting_et_time_lower);
        //初始化当前设置值
        up_time_et.setText(randomCallUp + "");
        lower_time_et.setText(randomCallLower + "");

        //保存按钮
        Button saveButton = v.findViewById(R.id.setting_bt_setting_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int up = Integer.parseInt(up_time_et.getText().toString().trim());
                    int lower = Integer.parseInt(lower_time_et.getText().toString().trim());
                    // Rejects a lower bound below 3 and an upper bound not above the lower one.
                    // For example, 10 and 5 are saved, 5 and 5 fail, and 12 and 2 fail on the
                    // lower bound, while a lower bound of exactly 3 passes.
                    if (lower < 3) {
                        Toast.makeText(SettingActivity.this, "最小延迟需要大于 3秒", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (up - lower <= 0) {
                        Toast.makeText(SettingActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    editor.putInt("randomCallUp", up);
                    editor.putInt("randomCallLower", lower).commit();
                    // The fields are updated only after the commit, so the next time the dialog
                    // opens it shows the saved range.
                    randomCallUp = up;
                    randomCallLower = lower;
                    alertDialog.dismiss();
                    Toast.makeText(SettingActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(SettingActivity.this, "设置异常！", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * The negative button carries the save action and the positive button only closes the dialog.
     */
    private void showCountDownDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置一个等待时长");
        final EditText editText = new EditText(this);
        builder.setView(editText);
        editText.setHint("最小" + minCountDown + "秒");
        editText.setText(countDown + "");
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSelection(editText.getText().length());
        builder.setNegativeButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int seconds;
                try {
                    seconds = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(SettingActivity.this, "保存失败！时间必须大于" + minCountDown + "秒！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Accepts values of minCountDown (3) or more: "3" is saved and "2" is rejected,
                // while empty or non-numeric text fails parsing and shows the same message.
                if (seconds >= minCountDown) {
                    //保存
                    Toast.makeText(SettingActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                    // The value goes to AppConfig.countDown, the field, and the "countDown"
                    // preference together.
                    AppConfig.countDown = seconds;
                    countDown = seconds;

                    editor.putInt("countDown", seconds).commit();
                } else {
                    Toast.makeText(SettingActivity.this, "保存失败！时间必须大于" + minCountDown + "秒！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create();
        builder.show();
    }

    /**
     * Sends a WeChat auth request only if the current user has no openId, treating null and empty
     * alike; api is created in regToWx during onCreate, so this must not run before that.
     */
    public void bindWechat(View v) {
        User user = User.user;
        if (user.getOpenId() == null || user.getOpenId().equals("")) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "STATE";
            api.sendReq(req);
        } else {
            Toast.makeText(this, "已绑定微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the main thread with an openId carried by UserManager. The openId is bound to the
     * current user only if no user record already holds it, and a failed update sets the local
     * openId back to null. Every branch, including query errors, ends by posting UserUpdateEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserEvent(UserManager userManager) {
        Log.e(TAG, "openId: " + userManager.getOpenId());
        BmobQuery<User> userBmobQuery = new BmobQuery<>();
        userBmobQuery.addWhereEqualTo("openId", userManager.getOpenId());
        userBmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                if (e == null) {
                    if (list == null || list.isEmpty()) {
                        //绑定
                        User user = User.user;
                        user.setOpenId(userManager.getOpenId());
                        user.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    Toast.makeText(SettingActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
                                } else {
                                    user.setOpenId(null);
                                    Toast.makeText(SettingActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();
                                }
                                EventBus.getDefault().post(new UserUpdateEvent());
                            }
                        });
                    } else {
                        Toast.makeText(SettingActivity.this, "该微信已被绑定！请绑定其他微信号！", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new UserUpdateEvent());
                    }
                } else {
                    Toast.makeText(SettingActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new UserUpdateEvent());
                }
            }
        });
    }

    /**
     * Returns to login and broadcasts LoginOutEvent without any server call, unlike doLogout.
     */
    public void loingOut(View v) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        EventBus.getDefault().post(new LoginOutEvent());
    }

    public void me_img(View v) {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The dual-SIM switch is forced back off on phones without several accounts; that
        // setChecked(false) re-enters this method and ends there, since the state no longer
        // changes.
        switch (buttonView.getId()) {
            case R.id.setting_sw_doubleSim:
                if (PhoneAccountUtils.hasMultipleAccounts(context)) {
                    if (isChecked) {
                        doubleSimLayout.setVisibility(View.VISIBLE);
                        checkDoubleSim();
                        editor.putBoolean("doubleCard", true).commit();
                        Snackbar.make(buttonView, "该功能处于内测阶段，对部分手机无效果。", Snackbar.LENGTH_LONG).show();
                    } else {
                        doubleSimLayout.setVisibility(View.GONE);
                        editor.putBoolean("doubleCard", false).commit();
                    }
                } else {
                    buttonView.setChecked(false);
                    Snackbar.make(buttonView, R.string.noDoubleCardTips, Snackbar.LENGTH_SHORT).setAction("确定", null).show();
                }
                break;
            case R.id.setting_rb_sim1:
                // Radio changes fire for the newly checked button and for the one being unchecked,
                // so only the checked one stores its index (0 for SIM 1, 1 for SIM 2, matching
                // checkDoubleSim) and selects mode 1.
                if (isChecked) {
                    editor.putInt("doubleCardAppointSim", 0).commit();
                    initDoubleSimView(1);

                    setDoubleCardSp(1);
                }
                break;
            case R.id.setting_rb_sim2:
                if (isChecked) {
                    editor.putInt("doubleCardAppointSim", 1).commit();
                    initDoubleSimView(1);

                    setDoubleCardSp(1);
                }
                break;
        }
        Log.d(TAG, "onCheckedChanged() called with:isChecked = [" + isChecked + "]");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initWindow();
        // Registration comes before the UI setup and is undone in onDestroy, so getUserEvent can
        // only receive events while this activity exists.
        EventBus.getDefault().register(this);
        initView();
        initSetting();
        regToWx();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the dialog for the tapped time button by its id; views with any other id are ignored.
     */
    public void settingClick(View v) {
        switch (v.getId()) {
            case R.id.setting_bt_time:
                showCountDownDialog();
                break;
            case R.id.setting_bt_randomTime:
                showRandomCallDialog();
                break;
            default:
                break;
        }
    }


}
