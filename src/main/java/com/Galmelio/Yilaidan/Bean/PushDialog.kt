/*
 * Bmob record for a pushed dialog: its text, an enable flag, a version string, optional button
 * details and a close-button flag.
 */
package com.Galmelio.Yilaidan.Bean

import cn.bmob.v3.BmobObject

data class PushDialog(
    val title: String?,
    val message: String?,
    val isEnable: Boolean,
    val showVersion: String?,
    val buttonName: String?,
    val buttonUrl: String?,
    val haveCloseButton: Boolean
) : BmobObject()
