package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/** Key/value store built on a doubly linked list of nodes. Iterators handed
    out by this map are notified when a node is removed. Subclasses can
    override {@link #findNode(Object)} for faster lookup.
*/
public class LinkedNodeMap implements Iterable
{
    /** First entry. */
    public Node head;
    /** Last entry. */
    public Node tail;
    /** Iterators registered with this map, held weakly. */
    public final WeakHashMap iterators;
    /**
     * Incremented by subclasses when they add a node, and decremented by remove.
     */
    public int size;
    public LinkedNodeMap()
    {
        this.iterators = new WeakHashMap();
        this.size=0;
    }

    /** Finds the node related to a key.

        @param key to check with.
        @return entry related to key, otherwise null if not found.
     */
    public Node findNode(final Object key)
    {
        // Linear scan from the head.
        for(Node n=this.head; n!=null; n=n.next)
            if(n.key.equals(key))
                return n;
        return null;
    }

    /** Removes the node related to a key.
        @param key to find related node, and remove.
        @return old value associated with key, or null if no node was found.
     */
    public Object remove(final Object key)
    {
        // See if there is an entry associated with key.
        Node node = findNode(key);
        // Lookup goes through findNode, so a subclass's index is used here.
        if(node==null) return null;

        size--;

        // Notify iterators.
        if(!this.iterators.isEmpty())
            for(Object listener : this.iterators.keySet())
                ((NodeListener)listener).removeNode(node);

        // Unlinking happens only after iterators have seen the node, because they read its links
        // to step past it.
        Node prevNode = node.previous;
        Node nextNode = node.next;
        if(prevNode!=null) prevNode.next = node.next;
        else this.head = node.next;
        if(nextNode!=null) nextNode.previous = prevNode;
        else this.tail = prevNode;
        // The detached node keeps no references into the list.
        node.next = null;
        node.previous = null;
        return node.value;
    }

    @Override
    public final boolean equals(final Object o)
    {
	    boolean result;
	    
	    // Maps are equal when they have the same size and pairwise equal entries in the same
	    // order.
	    if((result=(o==this)))
		    ;
	    else if(!(result=(o instanceof LinkedNodeMap)))
		    ;
        else if(!(result=((LinkedNodeMap)o).size==this.size))
            ;
	    else
	    {
		    LinkedNodeMap m = (LinkedNodeMap)o;
		    // Each iterator registers with its map. The registration is held weakly and disappears
		    // once the iterator is unreachable.
		    Iterator iterator = iterator();
		    Iterator mIterator = m.iterator();
		    while(iterator.hasNext() && mIterator.hasNext())
		    {
			    Map.Entry my = (Map.Entry)iterator.next();
			    Object other = mIterator.next();
			    if((my==null && other!=null) ||
					    (my!=null && !my.equals(other)))
			    {
				    return false;
			    }
		    }
		    // Leftover entries on either side make the maps unequal.
		    if(iterator.hasNext() || mIterator.hasNext())
			    result = false;
		    else result = true;
	    }
	    return result;
    }
    
    @Override
    public final int hashCode()
    {
        // The sum of entry hashes ignores order, which stays consistent with the order-sensitive
        // equals.
        int h = 0;
        Iterator i = iterator();
        while (i.hasNext())
            h += ((Map.Entry)i.next()).hashCode();
        return h;
    }
    
    @Override
    public final Iterator iterator()
    {
        // The iterator is bounded by the tail at creation, so later appends are not visited.
        Iterator iterator  = new NodeIterator(this.head, this.tail, 0);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder("[");
        Iterator iterator = iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            builder.append(entry.toString());
            if (iterator.hasNext())
                builder.append(", ");
        }
        return builder.append("]").toString();
    }
}
