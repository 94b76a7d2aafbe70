/*
 * Lets the top child of ContainerFragment decide whether a back press pops it.
 */
package app.invoice.ui2;

public interface BackPressListener {
    public boolean onBackPressed();
}
