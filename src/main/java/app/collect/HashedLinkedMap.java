package app.collect;

import java.util.HashMap;

/** LinkedNodeMap that also indexes its nodes by key in a HashMap for direct lookup. */
public final class HashedLinkedMap extends LinkedNodeMap
{
    /**
     * Must hold exactly the nodes in the list. putIfAbsent adds to both and remove drops from
     * both.
     */
    public final HashMap nodeMap;
    public HashedLinkedMap()
    {
        nodeMap = new HashMap();
    }

    @Override
    public final Node findNode(Object key)
    {
        return (Node) nodeMap.get(key);
    }
    
    @Override
    public final Object remove(Object key)
    {
        // super.remove locates the node through findNode, which reads nodeMap, so the key must
        // stay in nodeMap until after this call.
        Object removed = super.remove(key);
        nodeMap.remove(key);
        return removed;
    }
    
    /**
     * An existing key keeps its value, and that value is returned. A new key is appended at the
     * tail and null is returned.
     */
    public final Object putIfAbsent(Object key, Object value)
    {
        Node found = findNode(key);
        if(found!=null) return found.value;

        Node newNode = new Node(key, value);
        size++;

        if(this.tail==null)
            // List is empty.
            this.head = this.tail = newNode;
        else
        {
            // List is not empty -- add new node to tail.
            this.tail.next = newNode;
            newNode.previous = this.tail;
            // Iterators created before this append keep their old end, so they never reach the new
            // node.
            this.tail = newNode;
        }
        nodeMap.put(key, newNode);

        return null;
    }
}
