/*
 * A fixed key/value pair that also serves as a doubly linked node. key and value never change and
 * setValue always throws, while next and previous are left open for the owning map to link.
 */
package app.collect;

import java.util.Map;

/** One entry of a LinkedNodeMap: a key/value pair linked to its neighbours in insertion order. */
public class Node implements Map.Entry
{
    public final Object key;
    public final Object value;
    public Node next;
    public Node previous;

    public Node(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey()
    {
        return key;
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    @Override
    public Object setValue(Object value)
    {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public boolean equals(Object o)
    {
        if(o==this) return true;
        if(!(o instanceof Node)) return false;
        Node other = (Node)o;
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public int hashCode()
    {
        // XOR of both hashes, so a key equal to its value hashes to 0; this stays consistent with
        // equals, which accepts only Node instances.
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public String toString()
    {
        return key + "=" + value;
    }
}
