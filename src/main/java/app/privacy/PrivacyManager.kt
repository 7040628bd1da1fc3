/*
 * Gates third-party SDK startup on the user's stored privacy consent. initIfAgreed reads the
 * consent flag from PrefsUtils preferences. Only when that flag is true does it pass
 * MyApplication.application to every initializer in a fixed list.
 */
package app.privacy

import android.app.Application
import android.util.Log
import app.helper.PrefsUtils
import app.init.ConfigInitializer
import app.init.CrashReportInitializer
import app.init.PolicyInitializer
import app.init.UmengInitializer
import com.Galmelio.Yilaidan.Application.MyApplication

/**
 * 隐私管理类，处理应用程序中的隐私相关功能。
 *
 */
object PrivacyManager {
    /**
     * The list sets the run order: policy grant first, then Umeng, crash reporting, and finally
     * Config with the call recorder.
     */
    private val initializers = listOf(
        PolicyInitializer, UmengInitializer, CrashReportInitializer, ConfigInitializer)

    /**
     * 初始化所有应用信息。
     * @param application 应用的上下文。
     */
    private fun initializeAll(application: Application) {
        for (initializer in initializers) {
            initializer.initialize(application)
        }
    }

    /**
     * 实现具体的初始化，若用户未同意隐私协议则无需初始化。
     */
    fun initIfAgreed() {
        //初始化信息
        Log.d("PrivacyManager","是否同意了隐私协议: ${isPrivacyAgreed()}")
        // Nothing is initialized without consent, and no flag records a previous run, so each call
        // after consent runs all initializers again.
        if (isPrivacyAgreed()) {
            val application = MyApplication.application
            initializeAll(application)
        }
    }

    /**
     * 查看用户是否已同意隐私协议。
     *
     * @return 如果用户已同意隐私协议，则为true，否则为false。
     */
    fun isPrivacyAgreed(): Boolean {
        val sp = PrefsUtils.getPreferences()
        // A missing key reads as false, so a fresh install counts as not agreed.
        return sp.getBoolean("user_agrees_privacy_agreement", false)
    }
}
