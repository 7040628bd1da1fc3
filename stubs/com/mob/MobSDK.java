// Stand-in for the MobTech SDK core: records the user's answer to the privacy policy.
package com.mob;

import android.util.Log;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
        Log.i("MobSDK", "policy granted: " + granted);
    }
}
