/*
 * Supplies a persistent device identifier and the first non-loopback IPv4 address.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public class DeviceUtil {
    /**
     * 本机设备号：首次取 ANDROID_ID（取不到时生成一个），存入 "devices_id" 后一直用它，
     * 登录时写入用户的 SN，启动时用它做多设备检查。
     */
    public static String getSerialNumber(Context context) {
        // Uses the same preference file as PrefsUtils, so the stored id can also be read there
        // under devices_id.
        SharedPreferences sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        String id = sp.getString("devices_id", "");
        if (id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID falls back to a random UUID. Whichever value is chosen is stored
            // once, and later calls read it back.
            if (id == null) id = UUID.randomUUID().toString();
            sp.edit().putString("devices_id", id).apply();
        }
        return id;
    }

    /** 本机的 IPv4 地址 */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Interfaces and addresses are taken in enumeration order, and the first match
                    // wins. If nothing matches, or on a socket error, the loopback literal is
                    // returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
