/*
 * Receives WeChat's payment result. onCreate and onNewIntent pass the intent to the SDK, which
 * calls onResp. Any response clears PurchaseActivity.payPending. For a pay response the result is
 * toasted, a success is also posted on EventBus as the BaseResp itself, and the screen closes.
 */
package com.Galmelio.Yilaidan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.Galmelio.Yilaidan.activity.PurchaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXPayEntryActivity", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Uses the two-argument factory and, unlike the sign-in screen, never calls registerApp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + baseResp.errCode);

        // Cleared before the type check, so even a response that is not a payment resets it.
        PurchaseActivity.payPending = 0;

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            switch (baseResp.errCode) {

                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "成功购买！", Toast.LENGTH_SHORT).show();
                    // Subscribers receive the raw BaseResp, so they must accept that type to learn
                    // of the purchase.
                    EventBus.getDefault().post(baseResp);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "你取消了支付订单！", Toast.LENGTH_SHORT).show();

                    break;

                // Error codes not listed here get no toast but still close the screen below.
                case BaseResp.ErrCode.ERR_COMM:
                    Toast.makeText(this, "支付失败！", Toast.LENGTH_SHORT).show();
                    break;
            }

            // Only pay responses reach this, so any other response type leaves the screen open.
            finish();
        }
    }

}
