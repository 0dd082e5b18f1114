/*
 * Stand-in for the app's servers (EPG, web pages, ads, big data, statistics, files), on the JDK's own
 * HTTP server at a free port of 127.0.0.1. Compiled with the tests; started by the tests and the start.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StubServer {

    /** A request as it reached the server. */
    public static final class Received {
        public final String method, path, query;
        public final byte[] body;

        Received(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer http;
    private final List<Received> received = new ArrayList<>();

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StubServer server = new StubServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    /** The base URL, without a trailing slash: http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** What was received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Received r = new Received(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
        synchronized (this) {
            received.add(r);
        }
        byte[] out = "{}".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
