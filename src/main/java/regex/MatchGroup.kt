/*
 * Immutable pair of a string and an integer range, with data-class equality.
 */
package regex

data class MatchGroup(
  public val value: String,
  public val range: IntRange,
)
