package com.Galmelio.Yilaidan.Bean

import cn.bmob.v3.BmobObject
import cn.bmob.v3.datatype.BmobDate
import com.blankj.utilcode.util.TimeUtils

data class Notification(
    val title: String?,
    val msg: String?,
    val top: Boolean,
    val image: String?,
    val time: BmobDate,
    val link: String?
) : BmobObject(), Comparable<Notification> {

    /**
     * Top items compare greater than non-top ones, so an ascending sort puts them last; otherwise
     * order follows TimeUtils.string2Millis of createdAt.
     */
    override fun compareTo(other: Notification): Int {

        if (top && !other.top) return 1
        if (!top && other.top) return -1

        val createdTime = TimeUtils.string2Millis(createdAt)
        val otherCreatedTime = TimeUtils.string2Millis(other.createdAt)
        return createdTime.compareTo(otherCreatedTime)
    }
}
