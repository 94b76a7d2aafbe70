/*
 * Serves three paths from a local JDK HttpServer and checks what
 * ErrorResponseReader.readErrorMessage returns for each: null for a 200, and otherwise an "Unable
 * to fetch" message with the URL, the status and every body line followed by a newline. Each test
 * gets a fresh server from start, and stop shuts it down afterwards.
 */
package network.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ErrorResponseReaderTest {
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> reply(exchange, 200, "fine"));
        server.createContext("/missing", exchange -> reply(exchange, 404, "no such file\nsecond line"));
        server.createContext("/unchanged", exchange -> {
            // A length of -1 tells the JDK server that there is no body, so the 304 is sent
            // without one.
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        });
        server.start();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The content length is the UTF-8 byte count, not the string length, so the client reads
        // exactly the body that was written.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges to finish.
        server.stop(0);
    }

    private String read(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // try-with-resources closes the reader once the message is read, so every request in a
        // test ends with its reader closed.
        try (ErrorResponseReader reader = new ErrorResponseReader((HttpURLConnection) url.openConnection())) {
            return reader.readErrorMessage();
        }
    }

    @Test
    public void nullForSuccessStatusLineAndAnyBodyOtherwise() throws Exception {
        assertNull(read("/ok"));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing";
        // For /missing the expected text is the prefix, the URL and the status 404, then each of
        // the two body lines ending in \n, including the last line, which has no newline in the
        // body itself.
        assertEquals("Unable to fetch " + url + ". Failed with 404\nno such file\nsecond line\n", read("/missing"));
        // A response without a body has no error stream to read.
        assertEquals("Unable to fetch " + url.replace("missing", "unchanged") + ". Failed with 304\n", read("/unchanged"));
    }
}
