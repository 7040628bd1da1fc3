// Stand-in for Umeng's setup: logs the app key and channel the analytics would report under.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + appKey + " channel " + channel + " device " + deviceType);
    }
}
