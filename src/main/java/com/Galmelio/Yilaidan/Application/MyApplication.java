package com.Galmelio.Yilaidan.Application;

import android.app.Application;
import android.content.Context;

import app.privacy.PrivacyManager;

import cn.bmob.v3.Bmob;

import com.blankj.utilcode.util.Utils;

public class MyApplication extends Application {
    public static Application application;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appContext = getApplicationContext();
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        Utils.init(this);
        // 已同意隐私协议的老用户在此启动各SDK
        PrivacyManager.INSTANCE.initIfAgreed();
    }
}
