package app.privacy

import android.app.Application

/**
 * 通用的应用程序初始化接口。
 */
interface AppInitializer {
    /**
     * 初始化应用程序。
     *
     * @param context 应用程序的上下文。
     */
    fun initialize(context: Application)
}
