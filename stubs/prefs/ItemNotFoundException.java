// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package prefs;

/** Tray's ItemNotFoundException: no value under the key. */
public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(String message) {
        super(message);
    }
}
