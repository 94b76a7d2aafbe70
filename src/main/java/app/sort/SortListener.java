/*
 * Single callback a sort dialog uses to report its two selected indexes.
 */
package app.sort;

/** Told the picked indexes of a sort dialog: order[0] the field, order[1] the direction. */
public interface SortListener {
    void onSortChanged(int[] order);
}
