// Stand-in for the app's backend (APIRequest), the operator's account/billing host and the IP lookup:
// a plain HTTP server that keeps its state in memory, seeded from stubs/server/data/backend-data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Entry point and HTTP plumbing. Requests may come straight (base URL http://127.0.0.1:port/api/) or through
 * the JVM proxy setting, in which case the request line carries an absolute URI of another host; both are
 * routed by path. Paths under /api/ (or without it) go to {@link Backend}; /media/ serves placeholder images
 * and video, /files/ serves uploaded files.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 19527;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern LOCAL_URL = Pattern.compile("^/(media|files|pay)/.*");
    private static HttpServer server;
    private static ExecutorService pool;
    private static Backend backend;
    private static Path dataDir;
    private static final Map<String, byte[]> generated = new HashMap<>();

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", String.valueOf(DEFAULT_PORT))));
        System.out.println("stub backend listening on http://127.0.0.1:" + port + "/api/");
        Thread.currentThread().join();
    }

    /** Starts the server (port 0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        Path file = findDataFile();
        dataDir = file.getParent();
        JsonObject data = JsonParser.parseReader(Files.newBufferedReader(file, StandardCharsets.UTF_8)).getAsJsonObject();
        backend = new Backend(data, Files.createTempDirectory("stubserver-uploads"));
        String bind = System.getProperty("stubserver.bind", "127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bind), port), 0);
        server.createContext("/", BackendServer::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        backend = null;
    }

    /** The data file: system property stub.data (the data dir or the file), else stubs/server/data/ under the working dir or a parent. */
    private static Path findDataFile() throws IOException {
        String prop = System.getProperty("stub.data");
        if (prop != null) return Files.isDirectory(Paths.get(prop)) ? Paths.get(prop, "backend-data.json") : Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/data/backend-data.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IOException("backend-data.json not found (set -Dstub.data=<dir>)");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = uri.getAuthority() != null ? uri.getAuthority() : "127.0.0.1:" + server.getAddress().getPort();
            String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("^/+", "");
            if (path.startsWith("media/")) {
                serveMedia(ex, path.substring(6));
                return;
            }
            if (path.startsWith("files/")) {
                Path f = backend.upload(path.substring(6));
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else sendRange(ex, Files.readAllBytes(f), "application/octet-stream");
                return;
            }
            if (path.startsWith("api/")) path = path.substring(4);
            Req req = parse(ex, uri, path);
            Object out = backend.dispatch(req);
            if (out instanceof byte[]) {
                send(ex, 200, "text/javascript; charset=utf-8", (byte[]) out);
                return;
            }
            JsonElement body = absolutize(((JsonElement) out).deepCopy(), "http://" + host);
            int code = body.isJsonObject() && body.getAsJsonObject().has("status")
                    && body.getAsJsonObject().get("status").getAsInt() == 404 ? 404 : 200;
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = Backend.fail(500, String.valueOf(e));
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Paths of this server's own files ("/media/x.png") become absolute URLs on the host the client used. */
    static JsonElement absolutize(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolutize(a.get(i), base));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolutize(en.getValue(), base));
        } else if (e.getAsJsonPrimitive().isString() && LOCAL_URL.matcher(e.getAsString()).matches()) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Serves bytes, honouring a simple "Range: bytes=a-b" header (video players and caches use it). */
    private static void sendRange(HttpExchange ex, byte[] all, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (!m.find() || all.length == 0) {
            send(ex, 200, type, all);
            return;
        }
        int from = m.group(1).isEmpty() ? Math.max(0, all.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
        int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(m.group(2)));
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(all, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    /** A file shipped under data/media/ wins; otherwise images are drawn, videos and packages are made up. */
    private static void serveMedia(HttpExchange ex, String name) throws IOException {
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        Path shipped = dataDir.resolve("media").resolve(name);
        String lower = name.toLowerCase();
        String type = lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                : lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/png" : null;
        byte[] bytes;
        if (Files.isRegularFile(shipped)) {
            bytes = Files.readAllBytes(shipped);
            if (type == null) type = "application/octet-stream";
        } else if (type == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            synchronized (generated) {
                bytes = generated.get(name);
                if (bytes == null) {
                    bytes = type.startsWith("image") ? placeholderPng(name) : type.startsWith("video") ? placeholderMp4() : ("PK placeholder " + name).getBytes(StandardCharsets.UTF_8);
                    generated.put(name, bytes);
                }
            }
        }
        sendRange(ex, bytes, type);
    }

    /** A 320x180 gradient with a circle, its colours taken from the file name so each image differs. */
    static byte[] placeholderPng(String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int h = name.hashCode();
        Color c1 = new Color(h & 0xFFFFFF), c2 = new Color((h >>> 8) ^ 0x808080);
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, c1, 320, 180, c2));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.fillOval(130, 60, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An ISO-BMFF file (ftyp + moov/mvhd, 2 s long) with no tracks: a placeholder labelled video/mp4. */
    static byte[] placeholderMp4() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(32 + 8 + 108);
        b.putInt(32).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2mp41".getBytes(StandardCharsets.US_ASCII)).put("avc1".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(2000).putInt(0x00010000).putShort((short) 0x0100).putShort((short) 0).putLong(0);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) b.putInt(v);
        for (int i = 0; i < 6; i++) b.putInt(0);
        b.putInt(1);
        return b.array();
    }

    // ---- request parsing -------------------------------------------------------------------------------

    /** One request: its path, all scalar parameters (query, form, multipart text, top-level JSON), the JSON body and uploaded files. */
    static final class Req {
        String path, remote;
        final Map<String, String> p = new LinkedHashMap<>();
        JsonElement json;
        final List<String[]> files = new ArrayList<>(); // {field, filename, stored id}

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    private static Req parse(HttpExchange ex, URI uri, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        form(uri.getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) multipart(body, m.group(1), r);
        } else if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            if (!text.isEmpty()) {
                r.json = JsonParser.parseString(text);
                if (r.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } else {
            form(text, r.p);
        }
        return r;
    }

    private static void form(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) into.put(URLDecoder.decode(kv, "UTF-8"), "");
            else into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // drop the CRLF before the delimiter
            byte[] data = new byte[dataEnd - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fname = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String field = name.find() ? name.group(1) : "file";
            if (fname.find()) r.files.add(new String[]{field, fname.group(1), backend.store(fname.group(1), data)});
            else r.p.put(field, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
