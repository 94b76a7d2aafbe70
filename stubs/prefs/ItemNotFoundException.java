package prefs;

/** Stand-in for Tray's ItemNotFoundException: no value under the key. */
public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(String message) {
        super(message);
    }
}
