package com.Galmelio.Yilaidan.pay.bean;

public enum PayChannelId {
    AliPay("ALIPAY_MOBILE"),
    WxPay("WX_APP");

    private final String name;

    PayChannelId(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
