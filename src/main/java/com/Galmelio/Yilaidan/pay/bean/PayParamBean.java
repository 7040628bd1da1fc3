/*
 * Builds the body of a payment order request and turns it into JSON. getInstance gathers the
 * device's IP address and model, stamps a new merchant order number, adds the fixed request key
 * and fills the constructor. toString then serializes all nine instance fields through Gson. The
 * field names become the JSON keys, so renaming a field changes the request.
 */
package com.Galmelio.Yilaidan.pay.bean;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.util.Date;

import app.helper.DeviceUtil;

public class PayParamBean {

    private int amount;
    private String body;
    private String channelId;
    private String clientIp;
    private String device;
    private String extra;
    private String mchOrderNo;
    private String reqKey;
    private String subject;
    /**
     * Being static, this constant is skipped by Gson's default serialization. It reaches the JSON
     * only as the value copied into reqKey.
     */
    private static final String WX_PAY_KEY = "YOUR_PAY_REQ_KEY";

    public PayParamBean(int amount, String body, String channelId, String clientIp, String device, String extra,
                        String mchOrderNo, String reqKey, String subject) {
        this.amount = amount;
        this.body = body;
        this.channelId = channelId;
        this.clientIp = clientIp;
        this.device = device;
        this.extra = extra;
        this.mchOrderNo = mchOrderNo;
        this.reqKey = reqKey;
        this.subject = subject;
    }

    public static PayParamBean getInstance(Context context, int amount, String body, PayChannelId channelId, String subject) {
        String ipAddr = DeviceUtil.getIpAddress(context);
        String device = android.os.Build.MODEL;
        return new PayParamBean(amount, body, channelId.getName(), ipAddr, device, "{}", getchOrderNo(), WX_PAY_KEY, subject);
    }

    /**
     * The prefix "170" followed by the current time in milliseconds; for example, 1700000000000
     * gives "1701700000000000". Two calls in the same millisecond yield the same number.
     */
    private static String getchOrderNo() {
        return "170" + new Date().getTime();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
