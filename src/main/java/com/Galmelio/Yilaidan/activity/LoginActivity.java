/*
 * Login screen that signs users in against a Bmob User table, either with a verified phone number
 * or with a WeChat identity delivered on EventBus. Phone login goes through the SMS RegisterPage,
 * then loginByPhone looks the number up. An existing user gets its device serial updated, and a
 * new one is saved with a seven-day VIP end date taken from the server clock. WeChat login arrives
 * in getUserEvent, which looks up by openId and, for an unknown user, opens a phone-binding SMS
 * page that creates the account from the UserManager data. Every success posts the phone as a
 * sticky event and opens MainActivity.
 */
package com.Galmelio.Yilaidan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.Bean.User;
import com.Galmelio.Yilaidan.R;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.channel.ChannelUtil;
import app.helper.DeviceUtil;
import app.helper.TimeUtils;

import event.LoginEvent;

import event.UserManager;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Created and registered in onCreate; wechatLoginClick uses it to send the auth request.
     */
    private IWXAPI wxApi;
    /**
     * Last logged-in phone from "LastUserInfo"; when non-empty the quick-login layout is shown and
     * its button logs in with this number directly.
     */
    private String phone;
    private String headImgUrl;

    /**
     * Lets the phone and openId lookups share one query helper.
     */
    private interface QueryCallback {
        void onResult(List<User> list, BmobException exception);
    }

    /**
     * Finds User rows whose field equals value and hands both the list and the exception to
     * callback once the query completes.
     */
    private void queryUsersBy(String field, String value, final QueryCallback callback) {
        BmobQuery<User> query = new BmobQuery<User>();
        query.addWhereEqualTo(field, value);
        query.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                callback.onResult(list, e);
            }
        });
    }

    /**
     * Resolves a phone to an account. A null list is a server error, one or more matches log in as
     * the first match, and no match registers a new user.
     */
    private void loginByPhone(final String countryCode, final String phone) {
        queryUsersBy("phone", phone, new QueryCallback() {
            @Override
            public void onResult(List<User> list, BmobException e) {
                // A null list means the query failed; LoginEvent is posted before the screen
                // closes.
                if (list == null) {
                    // 服务器异常.
                    Toast.makeText(LoginActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new LoginEvent());
                    finish();
                } else if (list.size() >= 1) {
                    // If several users share the number, only the first one returned is used.
                    User user = list.get(0);
                    user.setSN(DeviceUtil.getSerialNumber(LoginActivity.this));
                    // The serial update runs without waiting: its result is ignored and login
                    // continues straight away.
                    user.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) { }
                    });
                    Log.d(TAG, "手机登陆");
                    EventBus.getDefault().postSticky(phone);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    Toast.makeText(LoginActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Log.d(TAG, "手机注册");
                    // Server time is fetched so that the VIP end date follows the server clock
                    // rather than the device's.
                    Bmob.getServerTime(new QueryListener<Long>() {
                        @Override
                        public void done(Long serverTime, BmobException e) {
                            if (e != null) {
                                Toast.makeText(LoginActivity.this, "注册异常！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // serverTime is in seconds, hence the × 1000: e.g. 1,000 s becomes
                                // 1,000,000 ms, and TimeUtils.daysToMillis(7) is added to that.
                                Date vipEndDate = new Date(serverTime * 1000L + TimeUtils.daysToMillis(7));
                                BmobDate bmobDate = new BmobDate(vipEndDate);
                                User user = new User();
                                user.setPhone(phone);
                                // The phone number doubles as the initial nickname.
                                user.setNickName(phone);
                                user.setSN(DeviceUtil.getSerialNumber(LoginActivity.this));
                                user.setVipDate(bmobDate);
                                user.setChannel(ChannelUtil.getChannel());
                                user.save(new SaveListener() {
                                    @Override
                                    public void done(Object o, BmobException e) {
                                        Log.d(TAG, "done() called with: o = [" + o + "], e = [" + e + "]");
                                        if (e == null) {
                                            EventBus.getDefault().postSticky(phone);
                                            // 注册完成，登陆即完成
                                            Toast.makeText(LoginActivity.this, "注册完成！", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // On a failed save the activity stays open so the user
                                            // can try again.
                                            Toast.makeText(LoginActivity.this, "注册异常！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("LastUserInfo", Context.MODE_PRIVATE);
        phone = preferences.getString("phone", "");
        // headImgUrl falls back to a default image when none was stored.
        headImgUrl = preferences.getString("headImgUrl", "http://cdn.example/logo1.png");

        // The layout choice decides which views exist: tv_number, img_head and btn_login are only
        // looked up when activity_login2 is used.
        if (phone.isEmpty()) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(R.layout.activity_login2);
        }
        // Registration lets getUserEvent receive UserManager events; onDestroy undoes it.
        EventBus.getDefault().register(this);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        if (!phone.isEmpty()) {
            TextView numberText = findViewById(R.id.tv_number);
            ImageView imgHead = findViewById(R.id.img_head);
            // 显示上次登陆信息
            String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            numberText.setText(maskedPhone);
            Glide.with(this).load(headImgUrl).into(imgHead);
            // Quick login skips SMS verification and goes straight to loginByPhone with the
            // remembered number.
            findViewById(R.id.btn_login).setOnClickListener(v -> {
                onLoginButtonClick(v);
            });
        }
    }

    private void onLoginButtonClick(View v) {
        // Quick login passes the remembered number with an empty country code.
        loginByPhone("", phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate, so this activity gets no more events once destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 手机登录.
     */
    public void phoneLoginClick(View view) {
        showPhoneLoginPage(this);
    }

    /**
     * 微信登录.
     */
    public void wechatLoginClick(View view) {
        // Auth request for the user-info scope, with the fixed state "STATE".
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "STATE";
        wxApi.sendReq(req);
    }

    /**
     * 绑定手机号
     */
    public void showBindPhonePage(final Context context) {
        // Binding path for a WeChat user without an account: the number verified by SMS must not
        // already belong to another user.
        RegisterPage registerPage = new RegisterPage();
        registerPage.setTempCode(null);
        registerPage.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // 解析注册结果，-1 表示验证成功
                if (result == -1) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    final String phone = (String) phoneMap.get("phone");
                    queryUsersBy("phone", phone, new QueryCallback() {
                        @Override
                        public void onResult(List<User> list, BmobException e) {
                            if (list == null) {
                                Toast.makeText(context, "服务器异常！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (list.size() >= 1){
                                // An already bound number stops here and the activity stays open,
                                // so another number can be tried.
                                Toast.makeText(context, "该手机已绑定！", Toast.LENGTH_LONG).show();
                            } else {
                                final UserManager userManager = UserManager.getInstance();
                                // The verified phone is stored on the shared UserManager before
                                // the new User is built from its WeChat fields.
                                userManager.setPhone(phone);
                                Bmob.getServerTime(new QueryListener<Long>() {
                                    @Override
                                    public void done(Long serverTime, BmobException e) {
                                        if (e != null) {
                                            Toast.makeText(context, "注册异常！", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            // Same seven-day VIP end date as phone registration:
                                            // server seconds × 1000 plus
                                            // TimeUtils.daysToMillis(7).
                                            final Date vipEndDate = new Date(serverTime * 1000L + TimeUtils.daysToMillis(7));
                                            BmobDate bmobDate = new BmobDate(vipEndDate);
                                            // The new User takes its profile from UserManager,
                                            // with the openId as login key, plus the VIP date and
                                            // install channel.
                                            User user = new User(userManager.getNickName(),
                                                    userManager.getOpenId(), // 登录所用的OPENID
                                                    userManager.getSex(),
                                                    userManager.getHeadImgUrl(),
                                                    userManager.getUnionId(),
                                                    userManager.getCountry(),
                                                    userManager.getProvince(),
                                                    bmobDate,
                                                    ChannelUtil.getChannel());
                                            user.save(new SaveListener<String>() {
                                                @Override
                                                public void done(String s, BmobException e) {
                                                    Log.d(TAG, "done() called with: s = [" + s + "], e = [" + e + "]");
                                                    if (e == null) {
                                                        EventBus.getDefault().postSticky(phone);
                                                        // 注册完成，登陆即完成
                                                        Toast.makeText(context, "注册完成！", Toast.LENGTH_SHORT).show();
                                                        Intent intent = new Intent(context, MainActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        // Unlike phone registration, a failed save here also
                                                        // closes the activity.
                                                        Toast.makeText(context, "注册异常！", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Toast.makeText(context, "验证码异常！", Toast.LENGTH_LONG).show();
                }
            }
        });
        registerPage.show(context);
    }

    /**
     * 获取短信验证码
     */
    public void showPhoneLoginPage(final Context context) {
        RegisterPage registerPage = new RegisterPage();
        registerPage.setTempCode(null);
        registerPage.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // 解析注册结果，-1 表示验证成功
                if (result == -1) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    final String phone = (String) phoneMap.get("phone");
                    // Verified numbers continue through the same lookup-or-register path as quick
                    // login.
                    loginByPhone(country, phone);
                } else {
                    // Any failed verification closes the login screen.
                    Toast.makeText(context, "异常！ 请重启再尝试登陆！", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        registerPage.show(context);
    }

    /**
     * ThreadMode.MAIN delivers the UserManager on the main thread; the lookup uses its openId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserEvent(final UserManager userManager) {
        Log.e(TAG, "openId: " + userManager.getOpenId());
        queryUsersBy("openId", userManager.getOpenId(), (list, e) -> {
            if (e == null) {
                // No account for this openId: binding starts, and the return skips the finish
                // below so this activity stays alive to host the binding page.
                if (list.size() < 1) {
                    Log.i(TAG, "微信注册");
                    Toast.makeText(LoginActivity.this, "请绑定手机号码！", Toast.LENGTH_LONG).show();
                    showBindPhonePage(LoginActivity.this);
                    EventBus.getDefault().post(new LoginEvent());
                    return;
                } else {
                    Log.i(TAG, "微信登陆");
                    // 每次登陆都更新头像、昵称
                    User user = list.get(0);
                    user.setSN(DeviceUtil.getSerialNumber(LoginActivity.this));
                    // Nickname, head image and unionId are refreshed from WeChat on every login;
                    // as with the serial, the update result is ignored.
                    user.wxUpdate(userManager.getNickName(), userManager.getHeadImgUrl(),
                            userManager.getUnionId());
                    user.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) { }
                    });
                    // The matched user's stored phone is posted, so MainActivity receives the same
                    // kind of value as after a phone login.
                    EventBus.getDefault().postSticky(list.get(0).getPhone());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    Toast.makeText(LoginActivity.this,
                            "登陆成功！",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "getUserEvent: ", e);
            }
            // Reached after a successful login or a query error; both post LoginEvent and close
            // the screen.
            EventBus.getDefault().post(new LoginEvent());
            finish();
        });
    }

}
