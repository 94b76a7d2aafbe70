// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package util;

/** Tray's storage-type comparison (1 undefined, 2 user, 3 device). */
public final class Ordinals {
    private Ordinals() {
    }

    public static boolean same(int first, int second) {
        return first == second;
    }
}
