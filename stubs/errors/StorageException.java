// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves; see README.md.
package errors;

/** Tray's TrayRuntimeException. */
public class StorageException extends RuntimeException {
    public StorageException(String message) {
        super(message);
    }
}
