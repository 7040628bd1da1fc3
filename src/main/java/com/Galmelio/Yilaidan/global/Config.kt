/*
 * Serves link strings by key. Each getter reads the map filled from the Bmob query. On a miss it
 * returns a built-in default and starts another query through init. The listener fills the map
 * asynchronously, so the first read returns the default and later reads can return the fetched
 * value.
 */
package com.Galmelio.Yilaidan.global

import androidx.annotation.Keep
import cn.bmob.v3.BmobQuery
import com.Galmelio.Yilaidan.Bean.Hyperlink

@Keep
object Config {

    private const val _SERVICE_AGREEMENT =
        "https://docs.example/doc/service-agreement"
    private const val _PRIVACY_POLICY =
        "https://docs.example/doc/privacy-policy"
    private const val _FEED_BACK =
        "https://support.example/products/feedback"

    private const val _WECHAT_IMPORT =
        "https://docs.example/doc/wechat-import"


    val SERVICE_AGREEMENT: String get() = config["服务协议"] ?: _SERVICE_AGREEMENT.also { init() }
    val PRIVACY_POLICY: String get() = config["隐私政策"] ?: _PRIVACY_POLICY.also { init() }
    val FEED_BACK: String get() = config["吐槽"] ?: _FEED_BACK.also { init() }
    val WECHAT_IMPORT: String get() = config["微信导入"] ?: _WECHAT_IMPORT.also { init() }

    /**
     * Keyed by each Hyperlink's name. It is empty until a query result arrives.
     */
    var config = mutableMapOf<String, String>()


    /**
     * Every miss in a getter calls this, so repeated misses start repeated queries.
     */
    fun init() {
        BmobQuery<Hyperlink>().findObjects(HyperlinkListener())
    }
}
