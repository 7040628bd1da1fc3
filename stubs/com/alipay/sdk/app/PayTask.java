// Stand-in for the Alipay SDK's PayTask (billing, not rebuilt): payV2 answers unpaid (resultStatus "6001", cancelled); only a test's own setPaid(true) makes it answer "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    // 仅供测试
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        // Answers at once, unlike Alipay's payV2, which blocks while the user pays.
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}" : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
