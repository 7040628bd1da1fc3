/*
 * A node with a string value, where next() returns another ValueNode, allowing chained walks.
 */
package regex

public interface ValueNode {

  public val value: String

  public fun next(): ValueNode

}
