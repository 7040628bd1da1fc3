/*
 * Mirrors the nine payment request fields written by PayParamBean as a mutable bean. parse fills
 * it from JSON through Gson, matching keys to field names. The getters and setters do nothing
 * beyond reading and writing the fields.
 */
package com.Galmelio.Yilaidan.pay.bean;

import com.google.gson.Gson;

public class WXPayBean {

    /**
     * An absent or null amount in the JSON leaves this at 0, so a real zero cannot be told apart
     * from a missing value.
     */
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
     * Builds a fresh Gson on each call. Unknown keys are ignored and missing ones leave strings
     * null; a null input returns null, and malformed JSON makes Gson throw.
     */
    public static WXPayBean parse(String json) {
        return new Gson().fromJson(json, WXPayBean.class);
    }

    public int getAmount() {
        return amount;
    }

    public String getBody() {
        return body;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getDevice() {
        return device;
    }

    public String getExtra() {
        return extra;
    }

    public String getMchOrderNo() {
        return mchOrderNo;
    }

    public String getReqKey() {
        return reqKey;
    }

    public String getSubject() {
        return subject;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMchOrderNo(String mchOrderNo) {
        this.mchOrderNo = mchOrderNo;
    }

    public void setReqKey(String reqKey) {
        this.reqKey = reqKey;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
