// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package prefs;

import android.util.Log;

/** Tray's log: verbose messages under the tag "Tray" when enabled. */
public final class DebugLog {
    public static boolean enabled;

    private DebugLog() {
    }

    public static void log(String message) {
        if (enabled) {
            Log.v("Tray", String.valueOf(message));
        }
    }
}
