/*
 * Holds one mutable text string in a process-wide singleton.
 */
package app.helper

/**
 * 全局保存一段文本的容器
 */
object ClipTextHolder {
    var clipText: String = ""
}
