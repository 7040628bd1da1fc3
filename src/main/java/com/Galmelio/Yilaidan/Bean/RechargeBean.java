package com.Galmelio.Yilaidan.Bean;

public class RechargeBean {

    private String title;
    private int price;
    private int vipDate;
    private double discount;

    public RechargeBean(String title, int price, int vipDate, double discount) {
        this.title = title;
        this.price = price;
        this.vipDate = vipDate;
        this.discount = discount;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    // VIP 天数
    public int getVipDate() {
        return vipDate;
    }

    public double getDiscountPrice() {
        return price * discount;
    }
}
