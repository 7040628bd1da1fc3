package com.Galmelio.Yilaidan.Bean;

import com.Galmelio.Yilaidan.pay.bean.PayChannelId;

import cn.bmob.v3.BmobObject;

// 支付记录（Bmob 表 PayBean）
public class PayBean extends BmobObject {

    private String title;
    private Double amount;
    private Integer vipDays;
    private String phone;
    private String channel;
    private String payChannel;

    public PayBean(String title, double amount, int vipDays, String phone, String channel, PayChannelId payChannel) {
        this.title = title;
        this.amount = amount;
        this.vipDays = vipDays;
        this.phone = phone;
        this.channel = channel;
        this.payChannel = payChannel.getName();
    }
}
