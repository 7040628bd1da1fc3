package com.Galmelio.Yilaidan.Bean;

import java.util.List;

// 支付网关查询订单的返回，status 2 为已支付
public class PayOrder {

    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
