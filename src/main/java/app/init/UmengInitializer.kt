/*
 * Initializes Umeng's common SDK with a fixed app key and the "setup" channel.
 */
package app.init

import android.app.Application
import app.privacy.AppInitializer
import com.umeng.commonsdk.UMConfigure

object UmengInitializer: AppInitializer{
    override fun initialize(context: Application) {
        UMConfigure.init(context,"YOUR_UMENG_APP_KEY","setup",1,"")
    }
}
