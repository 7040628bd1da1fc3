/*
 * Reads the clipboard text and looks for phone-like numbers. When at least three appear, it shows
 * a dialog offering to pass the whole text to MainActivity.extractNumbers. The last prompted text
 * is stored in preferences under sp_clip, so the same clipboard content is offered only once.
 */
package app.helper

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import com.Galmelio.Yilaidan.Application.MyApplication
import com.Galmelio.Yilaidan.activity.MainActivity

/**
 * 剪贴板手机号检测工具类
 * 职责：检测剪贴板内容中是否包含3个及以上手机号，并提示用户导入
 */
object ClipboardPhoneHelper {

    private fun findPhoneNumbers(s: String): List<MatchResult> {
        // Matches 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        val regExp: Regex = Regex("1[3-9]\\d{9}")
        return regExp.findAll(s).toList()
    }

    /**
     * 检查剪贴板是否包含3个或以上手机号
     * 如果是，保存内容并显示导入对话框
     *
     * @param act MainActivity实例，用于显示对话框和调用导入方法
     */
    fun checkClipboardForPhone(act: MainActivity) {
        val clipboardManager = MyApplication.appContext
            .getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return

        val clipData = clipboardManager.primaryClip
        val clipItem = clipData?.getItemAt(0)
        val clipText = clipItem?.text.toString()

        // 内容为空则跳过
        if (clipText.isEmpty()) return

        // 已处理过的内容则跳过
        val handledClip = PrefsUtils.getPreferences().getString("sp_clip", "")
        if (handledClip == clipText) return

        // 查找手机号
        val numbers = findPhoneNumbers(clipText)

        if (numbers.size >= 3) {
            // 取前3个手机号作为预览
            val numberPreview = numbers.subList(0, 3).joinToString("\n") { it.value } + "\n..."

            // 记录已处理的内容，避免重复提示
            PrefsUtils.getEditor().putString("sp_clip", clipText).apply()

            AlertDialog.Builder(act)
                .setTitle("发现有可用电话")
                .setMessage(numberPreview)
                .setNegativeButton("导入") { _, _ ->
                    act.extractNumbers(clipText)
                }
                .setPositiveButton("不了", null)
                .show()
        }
    }
}
