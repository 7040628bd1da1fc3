/*
 * Sends every analytics event through trackEventWithParams to MobclickAgent.onEvent, using the
 * application context. The simpler helpers pass a null parameter map.
 */
package app.helper

import com.Galmelio.Yilaidan.Application.MyApplication
import com.umeng.analytics.MobclickAgent

/**
 * 友盟事件追踪工具类
 * 职责：统一管理所有 MobclickAgent 事件追踪调用
 */
object UmengTracker {

    /** 追踪拨号事件 */
    @JvmStatic
    fun trackCallPhone() {
        trackEvent("call_phone")
    }

    /**
     * 追踪自定义事件（无附加参数）
     * @param key 事件类型标识
     */
    @JvmStatic
    fun trackEvent(key: String) {
        trackEventWithParams(key, null)
    }

    /**
     * 追踪自定义事件（带附加参数）
     * @param key 事件类型标识
     * @param map 附加参数，可为null
     */
    @JvmStatic
    fun trackEventWithParams(key: String, map: Map<String, String>?) {
        MobclickAgent.onEvent(MyApplication.appContext, key, map)
    }

    @JvmStatic
    fun trackPay(isAliPay: Boolean, money: Int) {
        // Values are sent as strings, so trackPay(true, 30) sends aliPay=true and money=30.
        trackEventWithParams("pay", mapOf(
            "aliPay" to isAliPay.toString(),
            "money" to money.toString(),
        ))
    }
}
