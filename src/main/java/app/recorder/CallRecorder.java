package app.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.Galmelio.Yilaidan.Application.MyApplication;

import call.CallEventListener;

/**
 * 监听通话状态：注册后，通话从摘机(OFFHOOK)回到空闲(IDLE)时回调一次 onCallEnded
 */
public class CallRecorder {
    private static PhoneStateListener stateListener;

    /**
     * Builds the phone-state listener. It must run on the main thread, whose looper then delivers
     * the call-state callbacks.
     */
    public static void initialize() {
        stateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                CallRecorderManager.onCallState(state);
            }
        };
    }

    public static class CallRecorderManager {
        private static TelephonyManager telephonyManager;
        private static CallEventListener callListener;
        private static boolean offHook;

        /**
         * Makes sure the recorder is initialized before a call is placed.
         */
        public static void prepare() {
            onMain(() -> {
                if (stateListener == null) initialize();
            });
        }

        /**
         * Watches the phone state for one call. Listening reports the current state at once, so a
         * call already off-hook counts.
         */
        public static void register(CallEventListener listener) {
            prepare();
            onMain(() -> {
                stop();
                callListener = listener;
                offHook = false;
                telephonyManager = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
            });
        }

        public static void unregister(CallEventListener listener) {
            onMain(() -> {
                if (callListener == listener) stop();
            });
        }

        private static void onCallState(int state) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                offHook = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE && offHook && callListener != null) {
                CallEventListener listener = callListener;
                stop();
                listener.onCallEnded();
            }
        }

        private static void stop() {
            if (callListener != null) telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
            callListener = null;
            offHook = false;
        }

        private static void onMain(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }
}
