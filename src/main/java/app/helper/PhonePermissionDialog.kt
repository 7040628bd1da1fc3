package app.helper

import a5.b_2
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import z4.a_2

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
        b_2.D(activity)
            .I("请前往设置允许APP的所有拨号相关权限")
            .L("授权提醒")
            .J("前往") { _: a_2, _: View ->
                resCall.invoke()
                false
            }
            .P()
    }
}
