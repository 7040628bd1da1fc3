/*
 * Configures and starts Bugly crash reporting for the application, tagging reports with a fixed
 * version, the "setup" channel, the device's ANDROID_ID and its model, with ANR traces enabled.
 */
package app.init

import android.app.Application
import android.os.Build
import android.provider.Settings
import app.privacy.AppInitializer
import com.tencent.bugly.crashreport.CrashReport

object CrashReportInitializer: AppInitializer{
    override fun initialize(context: Application) {
        val strategy = CrashReport.UserStrategy(context)
        strategy.setAppVersion("3.6.1")
        strategy.setAppChannel("setup")
        // The device ID comes from the Settings.Secure ANDROID_ID.
        strategy.setDeviceID(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
        strategy.setEnableCatchAnrTrace(true)
        strategy.setDeviceModel(Build.MODEL)
        strategy.setEnableRecordAnrMainStack(true)

        // The strategy is fully configured above before it is handed to initCrashReport here.
        CrashReport.initCrashReport(context,"YOUR_BUGLY_APP_ID",false,strategy)
    }
}
