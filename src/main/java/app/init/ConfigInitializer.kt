/*
 * Sets up the global Config and then the CallRecorder as one initializer step.
 */
package app.init

import android.app.Application
import app.privacy.AppInitializer
import app.recorder.CallRecorder
import com.Galmelio.Yilaidan.global.Config

object ConfigInitializer: AppInitializer{
    override fun initialize(context: Application) {

        // Config is initialized before CallRecorder.initialize runs.
        Config.init()
        CallRecorder.initialize()
    }

}
