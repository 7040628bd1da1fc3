package paycallback;

// 在主线程回调
public interface PayCallback {
    void onSuccess(String response);

    void onFailure(Throwable e);
}
