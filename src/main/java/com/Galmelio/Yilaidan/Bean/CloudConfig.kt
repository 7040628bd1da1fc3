/*
 * Bmob record holding a discountDialog flag, shared through one mutable companion instance.
 */
package com.Galmelio.Yilaidan.Bean

import cn.bmob.v3.BmobObject

class CloudConfig : BmobObject() {
    var discountDialog: Boolean = false
        private set

    companion object {
        var config = CloudConfig()
    }
}
