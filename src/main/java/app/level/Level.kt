/*
 * The companion Default takes its level() result from the Level that Types.defaultLevel() returns.
 * It serializes through Holder, so deserialization yields the same Default object.
 */
package app.level

import app.types.Types
import java.io.Serializable

public abstract class Level {
  abstract fun level(): Int

  companion object Default : Level(), Serializable {
    private val empty: Level = Types.defaultLevel()

    // 序列化时以 Holder 代替，反序列化后还原为同一个 Default 实例
    private fun writeReplace(): Any = Holder

    public override fun level(): Int = empty.level()

    private object Holder : java.io.Serializable {
      private val serialVersionUID: Long = 0L

      private fun readResolve(): Any = Default
    }
  }
}
