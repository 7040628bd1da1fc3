package helper

import android.app.Activity
import android.widget.Toast

/** 打开微信（联系客服/加好友前，调用方已把微信号或手机号复制到剪贴板） */
object FeedbackUtil {
    fun open(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage("com.tencent.mm")
        if (intent == null) {
            Toast.makeText(activity, "您还没有安装微信", Toast.LENGTH_SHORT).show()
        } else {
            activity.startActivity(intent)
        }
    }
}
