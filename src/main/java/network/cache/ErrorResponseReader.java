/*
 * Turns a finished HttpURLConnection into a readable error text, and closing it disconnects the
 * connection. A 2xx status yields null, while any other status yields a header line naming the URL
 * and code, followed by the error body line by line. If reading fails, the exception message is
 * returned instead.
 */
package network.cache;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import logging.Logger;

public final class ErrorResponseReader implements Closeable {
    public final HttpURLConnection connection;

    public ErrorResponseReader(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** Returns null for a 2xx response, otherwise the status line followed by the error body. */
    public final String readErrorMessage() {
        try {
            // Integer division groups status codes, so 204 gives 2 and returns null, while 404
            // gives 4 and continues.
            if (connection.getResponseCode() / 100 == 2) {
                return null;
            }
        } catch (IOException e) {
            // Fall through and try to read the error response.
        }
        try {
            // This second `getResponseCode` call may throw again, which lands in the outer catch.
            // For a 404 with no error stream, the result is "Unable to fetch <url>. Failed with
            // 404\n".
            StringBuilder error = new StringBuilder().append("Unable to fetch ").append(connection.getURL()).append(". Failed with ").append(connection.getResponseCode()).append("\n");
            InputStream body = connection.getErrorStream();
            if (body == null) {
                return error.toString();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(body));
            StringBuilder errorBuilder = new StringBuilder();
            try {
                String line;
                do {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each body line is re-terminated with '\n', so the line separators of the
                    // original body are normalised.
                    errorBuilder.append(line).append('\n');
                } while (true);
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return error.append(errorBuilder.toString()).toString();
        } catch (IOException e) {
            Logger.warning("get error failed ", e);
            // The exception message is returned as the result and may be null.
            return e.getMessage();
        }
    }

    @Override
    public final void close() {
        this.connection.disconnect();
    }
}
