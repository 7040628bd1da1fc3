/*
 * Answers questions about the device's call-capable phone accounts through TelecomManager. Both
 * public methods fetch the list via getCallCapableAccounts, which returns null below API 23 or
 * when the telecom service is unavailable. hasMultipleAccounts reports whether two or more
 * accounts exist, and getCallCapableAccount picks one by zero-based index. Callers get false or
 * null rather than an exception whenever the list is missing.
 */
package app.helper;

import android.content.Context;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.List;

public class PhoneAccountUtils {

    /**
     * 检查是否存在多个可拨打电话的SIM卡账户。
     *
     * @param context 应用上下文
     * @return 如果存在两个或更多可拨打电话的SIM卡账户，则为true；否则为false。
     */
    public static boolean hasMultipleAccounts(Context context) {
        List<PhoneAccountHandle> phoneAccountHandles = getCallCapableAccounts(context);
        return phoneAccountHandles != null && phoneAccountHandles.size() >= 2;
    }

    /**
     * 获取所有可用于拨打电话的SIM卡账户的PhoneAccountHandle。
     *
     * @param context 应用上下文
     * @return 包含所有可拨打电话账户的PhoneAccountHandle列表；SDK版本低于23或无法获取TelecomManager时为null。
     */
    private static List<PhoneAccountHandle> getCallCapableAccounts(Context context) {
        Context appContext = context.getApplicationContext();

        // TelecomManager and getCallCapablePhoneAccounts need API 23 (M), so older devices fall
        // through to null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                return telecomManager.getCallCapablePhoneAccounts();
            }
        }
        return null;
    }

    /**
     * 获取指定索引处的可拨打电话的SIM卡账户。
     *
     * @param context 应用上下文
     * @param index  账户在列表中的索引（基于0）。
     * @return 如果存在，则为指定索引处的电话账户句柄；否则为null。
     */
    public static PhoneAccountHandle getCallCapableAccount(Context context, int index) {
        List<PhoneAccountHandle> phoneAccountHandles = getCallCapableAccounts(context);

        // index + 1 <= size is the same as index < size. For example, two accounts allow index 0
        // or 1, while index 2 yields null.
        if (phoneAccountHandles != null && index + 1 <= phoneAccountHandles.size()) {
            return phoneAccountHandles.get(index);
        }

        return null;
    }

}
