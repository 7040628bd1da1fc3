/*
 * Receives WeChat's callbacks for sign-in and sharing. On an approved sign-in it runs a two-step
 * HTTP exchange: the returned code is traded for an access token and open id, and those then fetch
 * the user's profile. The profile is posted on EventBus as a UserManager. After that the screen
 * waits for a LoginEvent or UserUpdateEvent on the main thread, unless a failure closes it through
 * loginFailed first. The progress dialog opened before the first request is shared by all of these
 * paths. Registering in onCreate and unregistering in onDestroy bound the time in which the events
 * can reach this instance.
 */
package com.Galmelio.Yilaidan.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.helper.NetworkClient;

import event.LoginEvent;
import event.UserManager;
import event.UserUpdateEvent;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created only in showProgressDialog on the ERR_OK path, so it is null on every other path;
     * finishMe therefore wraps its dismiss in a try.
     */
    private ProgressDialog progressDialog;
    private IWXAPI api;
    /**
     * Set to the activity itself in onCreate, and used for the dialog and toasts.
     */
    private Context context;

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("登录中，请稍后");
        progressDialog.show();
    }

    /**
     * Trades the one-time code for a token. The host comes from the wechat.api system property
     * when that is set, and otherwise from the public WeChat API address.
     */
    private void requestAccessToken(String code) {

        NetworkClient client = NetworkClient.getInstance();

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WX_APP_ID");
        params.put("secret", "YOUR_WX_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        client.get(System.getProperty("wechat.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token", params, new NetworkClient.HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("WXEntryActivity", "failed: ", e);
                // The dialog is dismissed here and again by finishMe via loginFailed; the second
                // dismiss sits inside a try.
                progressDialog.dismiss();
                loginFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so any reply reaches the parse below. A reply
                // without access_token or openid makes getString throw JSONException, and the
                // sign-in ends through loginFailed.
                String content = response.body().string();

                Log.d("WXEntryActivity", "onResponse");

                String accessToken = null;
                String openId = null;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    accessToken = jsonObject.getString("access_token");
                    openId = jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginFailed();
                    return;
                }

                // Reached only when both values were read. The profile request is chained from
                // inside this callback.
                requestUserInfo(accessToken, openId);
            }
        });
    }

    private void requestUserInfo(String accessToken, String openId) {
        NetworkClient client = NetworkClient.getInstance();

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        client.get(System.getProperty("wechat.api", "https://api.weixin.qq.com") + "/sns/userinfo", params, new NetworkClient.HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("WXEntryActivity", "failed: ", e);
                progressDialog.dismiss();
                loginFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                Log.d("WXEntryActivity", "onResponse: " + content);

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String nickName = jsonObject.getString("nickname");
                    String city = jsonObject.getString("city");
                    String province = jsonObject.getString("province");
                    String headUrl = jsonObject.getString("headimgurl");
                    String openId = jsonObject.getString("openid");

                    // A value of 1 maps to 男 and 2 maps to 女; any other value, such as 0, maps to
                    // 未知. A missing or non-numeric sex throws JSONException instead.
                    int sex = jsonObject.getInt("sex");

                    String sexStr;
                    if (sex == 1)
                        sexStr = "男";
                    else if (sex == 2)
                        sexStr = "女";
                    else
                        sexStr = "未知";

                    // On success this method neither dismisses the dialog nor finishes the screen.
                    // Both are left to the LoginEvent and UserUpdateEvent handlers below.
                    UserManager userManager = UserManager.create(nickName, sexStr, city, province, headUrl, openId);
                    EventBus.getDefault().post(userManager);

                } catch (JSONException e) {
                    // Any of the six keys being absent lands here, even after the earlier fields
                    // were read.
                    e.printStackTrace();
                    loginFailed();
                }
            }
        });

    }

    // A failed request or an error answer ends the sign-in: the spinner closes with the screen.
    private void loginFailed() {
        // It is called from HTTP callbacks, so the toast and finish move onto the UI thread. It
        // calls finishMe directly with a fresh LoginEvent rather than posting one, so no other
        // subscriber sees this failure.
        runOnUiThread(() -> {
            Toast.makeText(context, "登录失败！", Toast.LENGTH_SHORT).show();
            finishMe(new LoginEvent());
        });
    }

    /**
     * Handles every LoginEvent posted on the default bus. The empty catch covers a dialog that was
     * never created, for example a LoginEvent arriving after a share callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMe(LoginEvent loginEvent) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        finish();
    }

    // Settings' WeChat binding ends in UserUpdateEvent, whatever its outcome.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMe(UserUpdateEvent userUpdateEvent) {
        finishMe(new LoginEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before handleIntent, so the events that follow a sign-in started below can
        // reach this instance.
        EventBus.getDefault().register(this);
        context = this;
        Log.i("WXEntryActivity", "onCreate: ");
        // The third argument turns off the SDK's signature check. The app is then registered under
        // the same id that requestAccessToken sends.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        // Hands the launching intent to the SDK, which calls back onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXEntryActivity", "onReq() called with: baseReq = [" + baseReq.transaction + "]");
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        // Response types other than the two handled below fall through with no action, which
        // leaves the screen open.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                //登录回调
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        //用户同意
                        String code = ((SendAuth.Resp) baseResp).code;
                        showProgressDialog();
                        requestAccessToken(code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //用户取消
                        Toast.makeText(context, "你取消了登陆！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        //用户拒绝授权
                        Toast.makeText(context, "你拒绝了登陆！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // Every other sign-in error code is reported with the timeout text.
                    default:
                        Toast.makeText(context, "超时！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                //分享回调
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        //分享成功
                        Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //用户取消
                        Toast.makeText(context, "你取消了分享！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        //用户拒绝授权
                        Toast.makeText(context, "分享失败！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // Share errors other than cancel and denial share one generic message.
                    default:
                        Toast.makeText(context, "错误！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                break;
        }
    }
}
