/*
 * Shows a titled message dialog asking the user to allow calling permissions. Its OK button runs
 * the caller's callback.
 */
package app.helper

import dialog.MessageDialog
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import dialogbase.DialogHandle

/**
 * 拨号权限授权对话框封装
 * 职责：展示"请前往设置允许APP的所有拨号相关权限"对话框
 */
object PhonePermissionDialog {

    /**
     * 显示拨号权限授权对话框
     * @param activity 当前活动
     * @param resCall 回调：点击"前往"时调用
     */
    @JvmStatic
    fun showPermissionDialog(activity: AppCompatActivity, resCall: () -> Unit) {
        MessageDialog.build(activity)
            .setMessage("请前往设置允许APP的所有拨号相关权限")
            .setTitle("授权提醒")
            .setOkButton("前往") { _: DialogHandle, _: View ->
                resCall.invoke()
                // The callback runs first, and then false is returned to the dialog library as the
                // listener's result.
                false
            }
            .show()
    }
}
