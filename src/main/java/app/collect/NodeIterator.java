package app.collect;

import java.util.Iterator;

/**
 * Visits nodes from next through end inclusive. It stays correct when nodes are removed, because
 * it is notified before each unlink.
 */
public final class NodeIterator implements Iterator, NodeListener
{
    /**
     * 0 walks head to tail, and any other value walks tail to head.
     */
    public final int direction;
    /** Node iterating towards. */
    public Node end;
    /** Next node to return. */
    public Node next;

    public NodeIterator(Node next, Node end, final int direction)
    {
        /*
            0 == Head to tail.
            1 == Tail to head.
         */
        this.direction = direction;
        this.end = end;
        this.next = next;
    }

    @Override
    public void removeNode(final Node node)
    {
        if(this.end==node && node==this.next)
        {
            // The removed node is the only one left to visit.
            this.next = null;
            this.end = null;
        }
        // A removed end moves one step back, so iteration stops just before it. The node's links
        // are still intact here because the map notifies before unlinking.
        if(this.end==node) this.end = retreatNode(this.end);
        if(this.next==node)
        {
            if(this.next==this.end || this.end==null)
                // Nothing remains after the removed node.
                this.next = null;
            else this.next = advanceNode(this.next);
        }
    }

    /** Advances to the node after the argued node. For instance if we are going
        from head to tail then this method takes a given node and returns the
        node after it.

        @param node to advance from.
        @return node after the argued node.
     */
    public Node advanceNode(Node node)
    {
        switch(direction)
        {
            case 0:
                node = node.next;
                break;

            default:
                node = node.previous;
        }
        return node;
    }

    /** Retreats to the node before the argued node. For instance if we are going
        from head to tail then this method takes a given node and returns the
        node before it.

        @param node to retreat from.
        @return node before the argued node.
     */
    public Node retreatNode(Node node)
    {
        switch(direction)
        {
            case 0:
                node = node.previous;
                break;

            default:
                node = node.next;
        }
        return node;
    }

    @Override
    public boolean hasNext()
    {
        return this.next!=null;
    }

    @Override
    public Object next()
    {
        // Returns the node itself rather than its value.
        Node nextNode = this.next;

        // end is null only when nothing remains to visit.
        if(this.next==this.end || this.end==null)
            // Have arrived at last node so discontinue further iteration.
            this.next = null;
        else this.next = advanceNode(this.next);

        return nextNode;
    }
}
