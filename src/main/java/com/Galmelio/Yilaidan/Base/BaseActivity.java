package com.Galmelio.Yilaidan.Base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.Galmelio.Yilaidan.R;

import permission.PermissionRequest;

public class BaseActivity extends AppCompatActivity {
    public PermissionRequest permissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionRequester = new PermissionRequest(this);
    }

    /** 在 setContentView 之后调用：状态栏颜色 */
    public void initWindow() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
    }

    /** 退出程序：关闭本任务中的所有界面 */
    public void exitApp() {
        finishAffinity();
    }
}
