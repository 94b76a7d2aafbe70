/*
 * Thin wrappers over android.util.Log: debug lines under the caller's tag, and warnings with a
 * stack trace under one fixed tag.
 */
package logging;

import android.util.Log;

/** The app's log calls. */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warning(String message, Throwable error) {
        Log.w("InvoiceLog", message, error);
    }
}
