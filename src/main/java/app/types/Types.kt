package app.types

import app.level.Level

object Types {
    // 默认的 Level 实现，不能是 Level.Default 本身（Default 初始化时调用这里）
    fun defaultLevel(): Level = object : Level() {
        override fun level(): Int = 0
    }
}
