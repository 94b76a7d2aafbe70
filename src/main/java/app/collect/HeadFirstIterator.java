package app.collect;

import java.util.Iterator;

/** Iterator that walks a LinkedNodeMap from its head and stays valid when
    its current node is removed.
*/
public final class HeadFirstIterator implements Iterator, NodeListener
{
    public final LinkedNodeMap owner;
    public Node current;
    /**
     * True means the next call to next() returns the head. It is set again when the removed
     * current node was the head.
     */
    public boolean started;

    public HeadFirstIterator(LinkedNodeMap owner)
    {
        this.owner = owner;
        this.started = true;
    }

    @Override
    public void removeNode(final Node node)
    {
        if(node==current)
        {
            // If the current node is being removed then scroll back
            // before proceeding, if possible.
            current = current.previous;
            // Stepping back relies on current.previous still being set, because notification comes
            // before unlinking. The next call then yields the node after the removed one.
            started = current==null;
        }
    }

    @Override
    public boolean hasNext()
    {
        // next() returns null once this is false.
        if(started) return owner.head!=null;
        else return current!=null && current.next!=null;
    }

    @Override
    public Object next()
    {
        if(started)
        {
            // Iterator is starting -- select head node.
            started = false;
            current = owner.head;
        } else current = ((current!=null)? current.next: null);
        return current;
    }

}
