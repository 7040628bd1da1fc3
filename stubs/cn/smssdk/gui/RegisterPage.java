// Stand-in for MobTech's SMS sign-in page (a service not rebuilt): a plain dialog that takes a mainland mobile number and reports it as verified; it refuses other input, as the real page does.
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

    /**
     * Ignored, because no SMS code is sent, whereas MobTech's page uses this value to pick its SMS
     * template.
     */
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
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("手机号验证")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", (d, which) ->
                        callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, null))
                .show();
        // Country 86: a mainland mobile number, 11 digits beginning with 1; anything else keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String phone = input.getText().toString().trim();
            if (!phone.matches("1\\d{10}")) {
                input.setError("请输入正确的手机号码");
                return;
            }
            dialog.dismiss();
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", "86");
            data.put("phone", phone);
            callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        });
    }
}
