// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package prefs;

/** Tray's TrayItem: one stored value. */
public class StoredItem {
    public String value;

    @Override
    public String toString() {
        return "StoredItem{value=" + value + "}";
    }
}
