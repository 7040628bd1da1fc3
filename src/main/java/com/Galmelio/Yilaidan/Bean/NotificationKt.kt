/*
 * Tracks clicked notifications by objectId, keeping the ids in a file-level list that is lazily
 * loaded from SPUtils JSON and rewritten whole on every change.
 */
@file:JvmName("NotificationKt")

package com.Galmelio.Yilaidan.Bean

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken

private const val KEY_CLICK_NOTIFICATION = "key_click_notification"
/**
 * An empty list counts as not yet loaded, so after the last id is removed, the next isClick
 * reloads from storage.
 */
private var clickList = mutableListOf<String>()

fun Notification.isClick(): Boolean {
    // Load the stored ids of clicked notifications on first use
    if (clickList.isEmpty()) {
        val list = GsonUtils.fromJson<List<String>>(
            SPUtils.getInstance().getString(KEY_CLICK_NOTIFICATION, ""),
            object : TypeToken<List<String>>() {}.type
        ) ?: listOf()
        clickList.addAll(list)
    }
    return clickList.contains(objectId)
}

fun Notification.setClick(click: Boolean) {
    // Returning early on unchanged state avoids a needless write and keeps duplicate ids out.
    if (click == isClick()) return
    if (click) clickList.add(objectId) else clickList.remove(objectId)
    SPUtils.getInstance().put(KEY_CLICK_NOTIFICATION, GsonUtils.toJson(clickList))
}
