/*
 * Checks HashedLinkedMap's ordering and iterator rules. putIfAbsent keeps the first value and
 * insertion order. Removing entries during iteration, including the node just returned, its
 * successor or the tail, must not break the iterator: it continues past removed nodes and stops
 * when nothing remains.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.junit.Test;

public class HashedLinkedMapTest {

    private static HashedLinkedMap mapOf(String... keys) {
        HashedLinkedMap map = new HashedLinkedMap();
        // Each value is the upper-cased key, so "b" maps to "B".
        for (String key : keys) map.putIfAbsent(key, key.toUpperCase());
        return map;
    }

    @Test
    public void putIfAbsentKeepsTheFirstValueInInsertionOrder() {
        HashedLinkedMap map = mapOf("b");
        // An existing key returns its current value and keeps it unchanged.
        assertEquals("B", map.putIfAbsent("b", "other"));
        assertNull(map.putIfAbsent("a", "A"));
        assertEquals("[b=B, a=A]", map.toString());
        assertEquals(2, map.size);
    }

    @Test
    public void removeDuringIterationLeavesTheIteratorValid() {
        HashedLinkedMap map = mapOf("a", "b", "c", "d");
        Iterator it = map.iterator();
        StringBuilder seen = new StringBuilder();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            seen.append(node.key);
            // removing the current node and the one after it
            if (node.key.equals("b")) {
                map.remove("b");
                map.remove("c");
            }
        }
        // Removing "b" and "c" while at "b" makes the iterator skip "c" and go on to "d".
        assertEquals("abd", seen.toString());
        assertEquals("[a=A, d=D]", map.toString());

        // removing the last node ends an iteration that has not reached it yet
        it = map.iterator();
        assertEquals("a", ((Node) it.next()).key);
        map.remove("d");
        assertFalse(it.hasNext());
    }
}
