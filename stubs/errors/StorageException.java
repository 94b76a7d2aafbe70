package errors;

/** Stand-in for Tray's TrayRuntimeException. */
public class StorageException extends RuntimeException {
    public StorageException(String message) {
        super(message);
    }
}
