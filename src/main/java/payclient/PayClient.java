package payclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Galmelio.Yilaidan.pay.bean.AliPayBean;
import com.Galmelio.Yilaidan.pay.bean.PayChannelId;
import com.Galmelio.Yilaidan.pay.bean.PayParamBean;

import java.util.concurrent.Callable;

import paycallback.PayCallback;
import payservice.DefaultPayService;

// 支付网关客户端：请求在子线程，回调在主线程
public class PayClient {

    private final DefaultPayService service;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayClient(DefaultPayService service) {
        this.service = service;
    }

    public static PayClient create(DefaultPayService service) {
        return new PayClient(service);
    }

    // 成功时回调支付宝订单串
    public void createAliOrder(Context context, int amount, String body, PayChannelId channelId, String subject, PayCallback callback) {
        String params = PayParamBean.getInstance(context, amount, body, channelId, subject).toString();
        call(() -> AliPayBean.parse(service.createOrder(params)).getPayParams(), callback);
    }

    // 成功时回调 {payOrderId, payParams}
    public void createWxOrder(Context context, int amount, String body, PayChannelId channelId, String subject, PayCallback callback) {
        String params = PayParamBean.getInstance(context, amount, body, channelId, subject).toString();
        call(() -> service.createOrder(params), callback);
    }

    // 成功时回调 {list:[{status}]}
    public void queryOrder(Context context, String payOrderId, PayCallback callback) {
        call(() -> service.queryOrder(payOrderId), callback);
    }

    private void call(Callable<String> request, PayCallback callback) {
        new Thread(() -> {
            try {
                String response = request.call();
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
