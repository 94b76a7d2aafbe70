/*
 * Single-method callback; an implementer receives the node while it is still linked into the map.
 */
package app.collect;

/** Told about a node before a LinkedNodeMap unlinks it, so an iterator can step past it. */
public interface NodeListener
{
    void removeNode(Node node);
}
