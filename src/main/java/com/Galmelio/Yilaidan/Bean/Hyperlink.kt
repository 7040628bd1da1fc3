/*
 * Bmob record pairing a name string with a link string.
 */
package com.Galmelio.Yilaidan.Bean

import cn.bmob.v3.BmobObject

data class Hyperlink(var name: String = "", var link: String = "") : BmobObject()
