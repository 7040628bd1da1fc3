/*
 * Reports the channel name built into the app and the installed version code.
 */
package app.channel;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class ChannelUtil {
    /** 本安装包的渠道 */
    public static String getChannel() {
        return "yilaidan";
    }

    /** 已安装的版本号（versionCode） */
    public static long getVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields 0 instead of an exception.
            return 0;
        }
    }
}
