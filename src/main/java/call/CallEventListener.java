package call;

/**
 * 通话结束回调，由 CallRecorder.CallRecorderManager 在主线程调用
 */
public interface CallEventListener {
    void onCallEnded();
}
