// Stand-in for the app's pay gateway (a billing service whose address the project does not hold): orders live in memory and every order query answers unpaid; only a test's own setPaid(payOrderId) marks one paid.
package payservice;

import com.Galmelio.Yilaidan.pay.bean.PayChannelId;
import com.Galmelio.Yilaidan.pay.bean.WXPayBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultPayService {

    private static final Map<String, Integer> ORDERS = new ConcurrentHashMap<>();

    // 下单：参数为 PayParamBean 的 JSON（金额单位为分）
    public String createOrder(String params) {
        WXPayBean order = WXPayBean.parse(params);
        String payOrderId = "P" + order.getMchOrderNo();
        ORDERS.put(payOrderId, 0);
        JsonObject payParams = new JsonObject();
        String answerParams;
        if (PayChannelId.WxPay.getName().equals(order.getChannelId())) {
            payParams.addProperty("appid", "YOUR_WECHAT_APP_ID");
            payParams.addProperty("partnerid", "YOUR_WX_MCH_ID");
            payParams.addProperty("prepayid", "wx" + payOrderId);
            payParams.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            payParams.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            payParams.addProperty("package", "Sign=WXPay");
            payParams.addProperty("sign", Integer.toHexString(payParams.toString().hashCode()).toUpperCase());
            answerParams = payParams.toString();
        } else {
            payParams.addProperty("out_trade_no", payOrderId);
            payParams.addProperty("total_amount", String.format(Locale.US, "%.2f", order.getAmount() / 100.0));
            payParams.addProperty("subject", order.getSubject());
            payParams.addProperty("body", order.getBody());
            answerParams = "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8&biz_content=" + payParams;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("retCode", "SUCCESS");
        answer.addProperty("payOrderId", payOrderId);
        answer.addProperty("payParams", answerParams);
        return answer.toString();
    }

    public String queryOrder(String payOrderId) {
        JsonObject item = new JsonObject();
        item.addProperty("payOrderId", payOrderId);
        item.addProperty("status", ORDERS.getOrDefault(payOrderId, 0));
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer.toString();
    }

    // 仅供测试：把订单设为已支付（status 2）
    public static void setPaid(String payOrderId) {
        ORDERS.put(payOrderId, 2);
    }
}
