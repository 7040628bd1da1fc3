// Stand-in for MobTech's SMS sign-in page (a service not rebuilt): a plain dialog that takes the phone number and reports it as verified.
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import cn.smssdk.EventHandler;

import java.util.HashMap;

public class RegisterPage {
    private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    private EventHandler callback;

    public void setTempCode(String tempCode) {
    }

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        EditText input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint("请输入手机号码");
        new AlertDialog.Builder(context)
                .setTitle("手机号验证")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    String phone = input.getText().toString().trim();
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("country", "86");
                    data.put("phone", phone);
                    callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, phone.isEmpty() ? RESULT_ERROR : RESULT_COMPLETE, data);
                })
                .setNegativeButton("取消", (dialog, which) ->
                        callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, null))
                .show();
    }
}
