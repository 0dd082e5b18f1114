/*
 * Stand-in for the app's servers (EPG, web pages, ads, big data, statistics, files), on a free port
 * of 127.0.0.1, with its content in data.json beside this file. Compiled with the tests; started by
 * the tests and the start. It reads HTTP/1.1 itself on a ServerSocket: the JDK's HttpServer answers
 * 400 to request lines holding '|' or '{', which okhttp sends raw (search types, label filters).
 *
 * Paths (base = url()):
 *   /epg/n1_a            the n1 configuration (point AppConfig.epgServerUrl here); its URLs are /epg/<key>
 *   /epg/n3_a_2          n3, whose n3_a_d is /epg/n3_a_d?nns_from=n3
 *   /epg/...?nns_func=F  every EPG, AAA, user-data and payment call (Epg, Aaa)
 *   /ad/                 the ad SDK's POST (Native JSON or VMAP), /ad/track its tracking (Ads)
 *   /bigdata/api/...     big-data reports; /apiReportController?type=T statistics (kept, answered {})
 *   /web/NAME.html       web pages calling the JS bridge (Pages)
 *   /img/ANY.png         placeholder images; /media/ID/INDEX.m3u8, /media/live/ID.m3u8, .ts, .mp4
 *   /files/app.apk       the update APK; /files/THEME.skin theme files (a skin zip: the tab bar colour)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

        /** A query parameter, else a form field of the body; "" when absent. */
        public String param(String name) {
            Map<String, String> m = new HashMap<>();
            String text = bodyText();
            if (text.contains("=") && !text.startsWith("{") && !text.startsWith("[")) parseParams(text, m);
            parseParams(query, m);
            String v = m.get(name);
            return v == null ? "" : v;
        }
    }

    /** A request being answered: its parameters merge the query, a form body and multipart text parts. */
    static final class Req {
        final String method, path, query;
        final Map<String, String> headers;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            String type = header("content-type");
            if (type.startsWith("multipart/")) parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            else if (type.startsWith("application/x-www-form-urlencoded")) parseParams(new String(body, StandardCharsets.UTF_8), params);
            parseParams(query, params);
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String header(String name) {
            String v = headers.get(name);
            return v == null ? "" : v;
        }

        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary.replace("\"", ""), -1)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = attr(head, "name");
                if (name == null) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attr(head, "filename") != null) files.put(name, bytes);
                else params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) i = head.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int from = i + key.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }
    }

    /** An answer. */
    static final class Resp {
        final int code;
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = Collections.synchronizedSet(new java.util.HashSet<Socket>());
    private final List<Received> received = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    final String base;
    static volatile long clockOffset;
    final Data data;
    final Aaa aaa;
    final Epg epg;
    final Ads ads;

    private StubServer(ServerSocket socket) {
        this.socket = socket;
        base = "http://127.0.0.1:" + socket.getLocalPort();
        data = Data.load(base);
        aaa = new Aaa(this);
        epg = new Epg(this);
        ads = new Ads(this);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
        server.pool.execute(server::acceptLoop);
        return server;
    }

    /** The base URL, without a trailing slash: http://127.0.0.1:PORT */
    public String url() {
        return base;
    }

    /** What was received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** What reached one endpoint: a path prefix (e.g. "/bigdata/", "/ad/") or an nns_func name. */
    public synchronized List<Received> received(String endpoint) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) {
            if (r.path.startsWith(endpoint) || endpoint.equals(r.param("nns_func"))) out.add(r);
        }
        return out;
    }

    /** The last verify code "sent by SMS" to this phone, or null. */
    public synchronized String verifyCode(String phone) {
        return aaa.codes.get(phone);
    }

    /** Marks an order paid, as a payment provider's notice would; the app itself cannot. */
    public synchronized boolean markOrderPaid(String orderId) {
        return aaa.markPaid(orderId, System.currentTimeMillis());
    }

    /** Marks an order paid at a past time (ms), as a notice that came then. */
    public synchronized boolean markOrderPaid(String orderId, long paidAt) {
        return aaa.markPaid(orderId, paidAt);
    }

    /** Marks an unpaid order failed, as a payment provider's notice would. */
    public synchronized boolean markOrderFailed(String orderId) {
        return aaa.markFailed(orderId);
    }

    /** Gives a user an unused coupon card of a type; returns its serial number. */
    public synchronized String addCard(String userId, String cardTypeId) {
        return aaa.addCard(userId, cardTypeId);
    }

    /** The version check_update offers (an update is offered when it is newer than the app's). */
    public synchronized void setLatestVersion(String version) {
        data.latest_version = version;
    }

    /** Sets how far the server's clock runs ahead of the device's (ms): its Date header and live schedule follow it. */
    public void setClockOffset(long ms) {
        clockOffset = ms;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads HTTP/1.1 requests from one connection (keep-alive) and answers each. */
    private void serve(Socket s) {
        try (Socket conn = s) {
            conn.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            OutputStream out = conn.getOutputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] first = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                byte[] body = readBody(in, headers);
                String target = first.length > 1 ? first[1] : "/";
                int q = target.indexOf('?');
                String path = q < 0 ? target : target.substring(0, q), query = q < 0 ? "" : target.substring(q + 1);
                if (path.startsWith("http://")) path = path.substring(path.indexOf('/', 7));
                Req req = new Req(first[0], path, query, headers, body);
                Resp resp;
                synchronized (this) {
                    received.add(new Received(req.method, path, query, body));
                    try {
                        resp = route(req);
                    } catch (RuntimeException e) {
                        resp = text(500, "text/plain", String.valueOf(e));
                    }
                }
                boolean close = "close".equalsIgnoreCase(headers.get("connection")) || line.endsWith("HTTP/1.0");
                write(out, req, resp, close);
                if (close) break;
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
        }
    }

    private Resp route(Req req) {
        String path = req.path;
        if (path.startsWith("/epg/") || req.has("nns_func")) return epg.handle(req);
        if (path.startsWith("/ad/")) return ads.handle(req);
        if (path.startsWith("/web/")) return Pages.handle(this, req);
        if (path.startsWith("/bigdata/") || path.startsWith("/apiReportController") || path.startsWith("/stat/")) return json(new HashMap<>());
        if (path.startsWith("/img/")) {
            byte[] up = uploads.get(path);
            return new Resp(200, up != null ? "image/jpeg" : "image/png", up != null ? up : png(path));
        }
        if (path.startsWith("/media/")) return media(req);
        if (path.equals("/files/app.apk")) return new Resp(200, "application/vnd.android.package-archive", zip("AndroidManifest.xml", "stand-in update"));
        if (path.startsWith("/files/") && path.endsWith(".skin")) return new Resp(200, "application/octet-stream", zip("colors.properties", "tabbar_bg=#3F51B5\n"));
        return text(404, "text/plain", "not found: " + path);
    }

    /** Keeps an uploaded picture and returns the URL it is served at. */
    String upload(String name, byte[] bytes) {
        String path = "/img/up/" + name + "_" + uploads.size() + ".jpg";
        uploads.put(path, bytes);
        return base + path;
    }

    // ---- media: HLS playlists, TS segments, ad MP4s ----

    private Resp media(Req req) {
        String[] part = req.path.substring(7).split("/");
        String last = part[part.length - 1];
        if (last.endsWith(".ts")) return new Resp(200, "video/mp2t", tsSegment());
        if (last.endsWith(".mp4")) return new Resp(200, "video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        if (!last.endsWith(".m3u8") || part.length != 2) return text(404, "text/plain", "no such media");
        String name = last.substring(0, last.length() - 5), dir = base + req.path.substring(0, req.path.length() - 5);
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        int seconds;
        boolean live = part[0].equals("live") && !req.has("begin");
        if (part[0].equals("live")) {
            if (data.channel(name) == null) return text(404, "text/plain", "no such channel");
            seconds = live ? 30 : Math.max(10, parseInt(req.p("len"), 10));
        } else {
            Data.Video v = data.video(part[0]);
            Data.Video owner = v == null ? data.videoOfClip(part[0]) : null;
            if (v == null && owner == null) return text(404, "text/plain", "no such video");
            if (v != null && parseInt(name, -1) >= v.episodes) return text(404, "text/plain", "no such episode");
            seconds = v != null ? v.len : clipLen(owner, part[0]);
            if (req.has("preview")) seconds = Math.min(seconds, parseInt(req.p("preview"), seconds));
        }
        long first = live ? System.currentTimeMillis() / 10000 : 0;
        m.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long i = first, n = (seconds + 9) / 10; i < first + n; i++) {
            m.append("#EXTINF:10.0,\n").append(dir).append('/').append(i).append(".ts\n");
        }
        if (!live) m.append("#EXT-X-ENDLIST\n");
        return text(200, "application/vnd.apple.mpegurl", m.toString());
    }

    private static int clipLen(Data.Video owner, String clipId) {
        for (Data.Clip c : owner.clips) if (c.id.equals(clipId)) return c.len;
        return 0;
    }

    /** Two MPEG-TS null packets: well-formed transport stream bytes. */
    private static byte[] tsSegment() {
        byte[] b = new byte[376];
        java.util.Arrays.fill(b, (byte) 0xFF);
        for (int p = 0; p < 376; p += 188) {
            b[p] = 0x47;
            b[p + 1] = 0x1F;
            b[p + 3] = 0x10;
        }
        return b;
    }

    /** A solid-colour PNG, its colour taken from the path; "_v" names are portrait, "_h" landscape. */
    static byte[] png(String name) {
        int w = name.contains("_v") ? 90 : name.contains("_h") || name.contains("tab") ? 160 : 64;
        int h = name.contains("_v") ? 120 : name.contains("_h") || name.contains("tab") ? 90 : 64;
        int rgb = name.hashCode() & 0x7F7F7F | 0x303030;
        byte[] raw = new byte[h * (w * 3 + 1)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(content);
        int n = content.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(content, 0, n);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    private static byte[] zip(String entry, String content) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    // ---- helpers shared by the handlers ----

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Resp json(Object o) {
        return text(200, "application/json; charset=utf-8", GSON.toJson(o));
    }

    static Resp text(int code, String type, String s) {
        return new Resp(code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Splits a=b&c=d; of a repeated key the first non-empty value wins (callers put their own value first). */
    static void parseParams(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.replace("&amp;", "&").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(k) || into.get(k).isEmpty()) into.put(k, v);
        }
    }

    /** Form decoding (+ is a space, as in a query or a form body) that leaves malformed escapes as they are. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i] == '+' ? ' ' : b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String date(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        return f.format(new Date(millis));
    }

    // ---- HTTP/1.1 wire ----

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        if (c == -1 && line.size() == 0) return null;
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) copy(in, body, n);
            while (!readLine(in).isEmpty()) ;
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        for (int r; n > 0 && (r = in.read(buf, 0, Math.min(n, buf.length))) > 0; n -= r) out.write(buf, 0, r);
    }

    /** Writes an answer with a Date header; a Range request on a 200 gets 206 and that part. */
    private static void write(OutputStream out, Req req, Resp resp, boolean close) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        int code = resp.code, from = 0, to = resp.body.length - 1;
        String range = req.header("range");
        StringBuilder h = new StringBuilder();
        if (code == 200 && range.startsWith("bytes=") && resp.body.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            if (!r[0].isEmpty()) from = Math.min(parseInt(r[0], 0), to);
            if (r.length > 1 && !r[1].isEmpty()) to = Math.min(parseInt(r[1], to), to);
            code = 206;
            h.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(resp.body.length).append("\r\n");
        }
        int length = Math.max(0, to - from + 1);
        h.insert(0, "HTTP/1.1 " + code + (code < 300 ? " OK" : code == 404 ? " Not Found" : " Error") + "\r\nDate: "
                + http.format(new Date(System.currentTimeMillis() + clockOffset)) + "\r\nContent-Type: " + resp.type + "\r\nContent-Length: " + length
                + "\r\nAccept-Ranges: bytes\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n");
        h.append("\r\n");
        out.write(h.toString().getBytes(StandardCharsets.US_ASCII));
        if (!req.method.equals("HEAD")) out.write(resp.body, from, length);
        out.flush();
    }
}
