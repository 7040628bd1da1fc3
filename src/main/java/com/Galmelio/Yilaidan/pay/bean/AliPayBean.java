/*
 * Holds a payment reply decoded from JSON. parse maps the JSON object's keys onto the same-named
 * fields through Gson, and the getters and setters only read and write those six string fields.
 * Keys absent from the JSON leave their field null, and keys with no matching field are ignored.
 */
package com.Galmelio.Yilaidan.pay.bean;

import com.google.gson.Gson;

public class AliPayBean {

    private String payOrderId;
    private String payParams;
    private String resCode;
    private String retCode;
    private String retMsg;
    private String sign;

    /**
     * A new Gson is built on every call. A null input gives null rather than a bean, and malformed
     * JSON makes Gson throw.
     */
    public static AliPayBean parse(String json) {
        return new Gson().fromJson(json, AliPayBean.class);
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public String getResCode() {
        return resCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getSign() {
        return sign;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
