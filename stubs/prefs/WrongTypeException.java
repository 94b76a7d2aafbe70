// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package prefs;

/** Tray's WrongTypeException: the stored value has another type. */
public class WrongTypeException extends IllegalArgumentException {
    public WrongTypeException(String message) {
        super(message);
    }

    public WrongTypeException(Throwable cause) {
        super(cause);
    }
}
