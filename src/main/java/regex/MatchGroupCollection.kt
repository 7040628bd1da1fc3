/*
 * Collection of MatchGroup values that declares no members of its own.
 */
package regex

public interface MatchGroupCollection : Collection<MatchGroup>
