/*
 * Tells MobSDK that its privacy policy was granted, always passing true.
 */
package app.init

import android.app.Application
import app.privacy.AppInitializer
import com.mob.MobSDK

object PolicyInitializer : AppInitializer{
    override fun initialize(context: Application) {
        MobSDK.submitPolicyGrantResult(true)
    }
}
