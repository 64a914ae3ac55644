/*
 * Stand-in for the app's backend: it replaces the server behind https://api.app.example (and the
 * other *.example hosts the app names: share pages, web views, image host) and the OSS object store
 * the upload SDK writes to. The app reaches it through the JVM proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port()>, and https.proxyHost/https.proxyPort=<tunnelPort()>
 * for https), so requests arrive with absolute URIs or through the tunnel and are routed by path
 * alone. State lives in memory for the run; the catalogue the app only reads
 * comes from stubs/server/catalogue.json. SMS codes are written to stdout instead of being sent.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private static volatile StubServer current;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;
    final Map<String, Route> routes = new HashMap<>();
    private final ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final SSLContext tls = tls();

    private StubServer(Path catalogue) throws Exception {
        store = new Store(catalogue);
        AccountApi.register(this);
        TripApi.register(this);
        GroupApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        pool.execute(() -> { while (true) try { Socket c = tunnel.accept(); pool.execute(() -> tunnel(c)); } catch (Exception e) { return; } });
    }

    /** Starts a server on a free loopback port with the catalogue at stubs/server/catalogue.json (relative to the working dir). */
    public static StubServer start() { return start(Paths.get("stubs/server/catalogue.json")); }

    public static StubServer start(Path catalogue) {
        try {
            current = new StubServer(catalogue);
            return current;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The HTTPS proxy port (https.proxyPort): it answers CONNECT and then TLS as the named host. */
    public int tunnelPort() { return tunnel.getLocalPort(); }

    /** Key and self-signed certificate of the TLS side (every host in HOSTS), made by keytool on first use; the tests trust it. */
    public static final String TLS_STORE = "target/stub-tls-hosts.p12", TLS_PASS = "stubpass";

    /** The hosts the app reaches over https: its backend, share and web pages, update, images, and the OSS bucket. */
    static final String[] HOSTS = {"api.app.example", "api.photowall.example", "api.update.example", "api.travelapp.example",
            "api.travel-app.example", "api.share-host.example", "api.routeshare.example", "img.bucket.example", "img-bucket.oss.example",
            "oss-cn-hangzhou.aliyuncs.com", "img-sample.oss-cn-hangzhou.aliyuncs.com"};

    private static SSLContext tls() throws Exception {
        if (!new File(TLS_STORE).exists()) new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "EC", "-dname", "CN=api.app.example", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-validity",
                "3650", "-storetype", "PKCS12", "-keystore", TLS_STORE, "-storepass", TLS_PASS).inheritIO().start().waitFor();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(TLS_STORE)) { ks.load(in, TLS_PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, TLS_PASS.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        // A JDK socket now sets up the JDK's TLS tables: made later, once Robolectric has put Conscrypt first, they fail (EC over F2m).
        c.getSocketFactory().createSocket().close();
        return c;
    }

    /** One CONNECT: answers 200, speaks TLS to the client and hands the plain requests to the HTTP side. */
    private void tunnel(Socket client) {
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
            InputStream in = client.getInputStream();
            for (int b, n = 0; n < 4; n = b == "\r\n\r\n".charAt(n) ? n + 1 : b == '\r' ? 1 : 0) if ((b = in.read()) < 0) return;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) tls.getSocketFactory().createSocket(client, "api.app.example", 443, true);
            s.setUseClientMode(false);
            pool.execute(() -> { try (s) { plain.getInputStream().transferTo(s.getOutputStream()); } catch (Exception ignored) { } });
            s.getInputStream().transferTo(plain.getOutputStream());
        } catch (Exception ignored) {
        } finally {
            try { client.close(); } catch (Exception ignored) { }
        }
    }

    public void stop() {
        http.stop(0);
        try { tunnel.close(); } catch (Exception ignored) { }
        pool.shutdownNow();
        if (current == this) current = null;
    }

    /** Test hook: the last SMS code sent to a mobile number (null if none), read from the running server. */
    public static String lastCode(String mobile) {
        StubServer s = current;
        if (s == null) return null;
        synchronized (s.store) { return s.store.lastCode.get(mobile); }
    }

    /** Test hook: the push client id (deviceId) the account at that mobile last sent, null if none. */
    public static String deviceId(String mobile) {
        StubServer s = current;
        synchronized (s.store) { return s.store.byMobile.get(mobile).deviceId; }
    }

    /** Test hook: moves the server clock forward (order time-outs, activity start and end). */
    public void advanceClock(long millis) {
        synchronized (store) { store.offset += millis; }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println("stub server on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            // Through the tunnel the request names no host, and a path such as //hupeng/a.jpg would read as one.
            String path = ex.getRequestURI().getScheme() == null ? ex.getRequestURI().toString().replaceFirst("\\?.*", "") : ex.getRequestURI().getRawPath();
            path = path == null ? "" : URLDecoder.decode(path, "UTF-8");
            String route = path.replaceAll("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("PUT")) {
                putObject(ex, route, body);
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type, p);
            else form(new String(body, StandardCharsets.UTF_8), p);
            Route r = routes.get(route);
            if (r == null) {
                getObject(ex, route);
                return;
            }
            Object out;
            synchronized (store) {
                store.sweep();
                Req q = new Req(method, p, store);
                try {
                    Object data = r.run(q);
                    out = data instanceof Reply ? data : envelope("0", "", data);
                } catch (Fail f) {
                    out = envelope(f.code, f.getMessage(), null);
                }
            }
            if (out instanceof Reply) send(ex, 200, ((Reply) out).type, ((Reply) out).body);
            else send(ex, 200, "application/json;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static String envelope(String code, String msg, Object data) {
        JSONObject e = Store.o("retCode", code, "errorMsg", msg, "data", data);
        return JSON.toJSONString(e, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Text fields of a multipart/form-data body (file parts are skipped). */
    private static void multipart(byte[] body, String type, Map<String, String> p) {
        String b = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            if (!head.contains("name=\"") || head.contains("filename=")) continue;
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- object store (OSS PUT/GET) ---------------------------------------------------------------

    private void putObject(HttpExchange ex, String key, byte[] body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String ak = auth == null ? "" : auth.replaceAll("^OSS\\s+([^:]*):.*$", "$1");
        synchronized (store) {
            Long expiry = store.stsKeys.get(ak);
            if (expiry == null || expiry < System.currentTimeMillis()) {
                ex.getResponseHeaders().set("x-oss-request-id", Store.token());
                send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidAccessKeyId</Code>"
                        + "<Message>The OSS Access Key Id you provided does not exist in our records.</Message></Error>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            store.objects.put(key, body);
        }
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", x));
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", Store.token());
        send(ex, 200, "application/xml", new byte[0]);
    }

    private void getObject(HttpExchange ex, String key) throws Exception {
        byte[] b;
        synchronized (store) { b = store.objects.get(key); }
        if (b == null && key.startsWith("catalogue/")) b = picture(key);
        if (b == null) {
            send(ex, 404, "text/plain", ("no such object: " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String k = key.toLowerCase(), q = ex.getRequestURI().getQuery();
        if (q != null && q.contains("x-oss-process=image/resize")) b = resize(b, q, k.endsWith(".png") ? "png" : "jpg");
        send(ex, 200, k.endsWith(".png") ? "image/png" : k.endsWith(".gif") ? "image/gif" : "image/jpeg", b);
    }

    /** The store's image service: x-oss-process=image/resize,m_fill (cover, then cut to w x h) or m_lfit (fit within w x h). */
    private static byte[] resize(byte[] b, String q, String format) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("resize,m_(\\w+),w_(\\d+),h_(\\d+)").matcher(q);
        BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(b));
        if (!m.find() || src == null) return b;
        int w = Integer.parseInt(m.group(2)), h = Integer.parseInt(m.group(3));
        boolean fill = m.group(1).equals("fill");
        double s = fill ? Math.max((double) w / src.getWidth(), (double) h / src.getHeight())
                : Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
        int sw = (int) Math.round(src.getWidth() * s), sh = (int) Math.round(src.getHeight() * s);
        BufferedImage img = new BufferedImage(fill ? w : sw, fill ? h : sh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, (img.getWidth() - sw) / 2, (img.getHeight() - sh) / 2, sw, sh, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** Stands in for the catalogue's picture files: a plain gradient whose colours follow the key. */
    private static byte[] picture(String key) throws Exception {
        int h = key.hashCode();
        BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(h & 0xFFFFFF), 480, 320, new Color((h >>> 8) ^ 0x808080)));
        g.fillRect(0, 0, 480, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, key.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply("text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

/** One endpoint: returns the reply's data (or a ready {@link Reply}); throws {@link Fail} for a failure envelope. */
interface Route { Object run(Req r); }

/** A reply sent as it is, not wrapped in the envelope (HTML pages, the STS token). */
final class Reply {
    final String type;
    final byte[] body;
    Reply(String type, byte[] body) { this.type = type; this.body = body; }
}

/** A failure envelope: retCode (10001 unless given) and the message the app toasts. */
final class Fail extends RuntimeException {
    final String code;
    Fail(String msg) { this("10001", msg); }
    Fail(String code, String msg) { super(msg); this.code = code; }
}

/** The parameters of one request, from the query string and the form body alike. */
final class Req {
    final String method;
    final Map<String, String> p;
    final Store s;

    Req(String method, Map<String, String> p, Store s) { this.method = method; this.p = p; this.s = s; }

    /** The value, with missing, empty and "null" all read as null. */
    String get(String k) {
        String v = p.get(k);
        return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
    }

    String need(String k) {
        String v = get(k);
        if (v == null) throw new Fail("缺少参数" + k);
        return v;
    }

    int page() {
        try { return Integer.parseInt(get("pageNum")); } catch (Exception e) { return 0; }
    }

    /** The caller named by accessToken; a missing or unknown token answers retCode 10002. */
    Store.User me() {
        String t = get("accessToken");
        Store.User u = t == null ? null : s.byToken.get(t);
        if (u == null) throw new Fail("10002", "登录已过期，请重新登录");
        return u;
    }
}
