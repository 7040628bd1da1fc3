package com.Galmelio.Yilaidan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.Galmelio.Yilaidan.R;

/**
 * 自动拨号期间的前台服务，保持应用存活
 */
public class AutoCallService extends Service {
    private static final String CHANNEL_ID = "auto_call";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "自动拨号", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在自动拨号")
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
