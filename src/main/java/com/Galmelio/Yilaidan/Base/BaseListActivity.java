package com.Galmelio.Yilaidan.Base;

import android.app.ListActivity;

import androidx.core.content.ContextCompat;

import com.Galmelio.Yilaidan.R;

public class BaseListActivity extends ListActivity {
    /** 在 setContentView 之后调用：状态栏颜色 */
    public void initWindow() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
    }
}
