package prefs;

/** Stand-in for Tray's TrayItem: one stored value. */
public class StoredItem {
    public String value;

    @Override
    public String toString() {
        return "StoredItem{value=" + value + "}";
    }
}
