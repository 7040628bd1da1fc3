/*
 * Copies each fetched Hyperlink's name and link into Config.config, replacing entries that share a
 * name.
 */
package com.Galmelio.Yilaidan.global

import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.FindListener
import com.Galmelio.Yilaidan.Bean.Hyperlink

class HyperlinkListener : FindListener<Hyperlink>() {

    override fun done(list: MutableList<Hyperlink>?, e: BmobException?) {
        // Returns only when there is an error and no list. An error that comes with a list still
        // copies it.
        if (e != null && list == null) return

        list?.forEach {
            Config.config[it.name] = it.link
        }
    }
}
