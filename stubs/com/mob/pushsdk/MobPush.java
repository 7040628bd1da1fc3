// Stand-in for MobTech push: answers this install's registration id, made once (UUID) and kept in SharedPreferences.
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.Galmelio.Yilaidan.Application.MyApplication;

import java.util.UUID;

public class MobPush {
    public static void getRegistrationId(MobPushCallback<String> callback) {
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("mobpush", Context.MODE_PRIVATE);
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("registrationId", id).apply();
        }
        callback.onCallback(id);
    }
}
