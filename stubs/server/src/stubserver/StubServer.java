// Stand-in for the app's lost web service (all hosts named in src/main/java, see stubs/hosts):
// a small HTTP server on 127.0.0.1:80 (and HTTPS on 443 with the self-signed certificate the
// build makes, see stubs/server/README.md) built on the JDK's com.sun.net.httpserver, plus static
// test-only hooks. The hooks talk to the running server over HTTP (POST /__hooks/<name>), so
// they see the same state from any classloader or process.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final int PORT = 80;
    static final int TLS_PORT = 443;
    /** The PKCS12 key store with the certificate for the app's host names (password "stubpass"):
     *  -Dstubserver.keystore, else target/stubserver-tls/server.p12 found from the working directory up. */
    static final String KEYSTORE_PASSWORD = "stubpass";
    /** The address that stubs/hosts maps the app's host names to: -Dstubserver.host, else 127.0.0.1. */
    static final String HOST = System.getProperty("stubserver.host", "127.0.0.1");

    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static volatile Api api;
    private static boolean verbose;

    private StubServer() { }

    /** Starts the server and blocks (the HTTP dispatcher thread keeps the JVM alive). */
    public static void main(String[] args) throws IOException {
        verbose = true;
        start();
        System.out.println("stub server on http://" + HOST + ":" + PORT + "/ with data from " + dataDir());
        System.out.println(tlsServer != null ? "and on https://" + HOST + ":" + TLS_PORT + "/ with " + keyStore()
                : "no key store (run mvn test-compile first, or set -Dstubserver.keystore): no https");
    }

    /** Starts the server in this process unless it already runs here or port 80 is taken
     *  (then it is taken to be running, e.g. started from another classloader). */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        Throwable[] err = new Throwable[1];
        // Started from a daemon thread so that the server's threads do not keep a test JVM alive.
        Thread t = new Thread(() -> {
            try {
                start();
            } catch (BindException e) {
                if (e.getMessage() == null || !e.getMessage().toLowerCase().contains("in use")) err[0] = e;
            } catch (Throwable e) {
                err[0] = e;
            }
        }, "stubserver-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (err[0] instanceof RuntimeException) throw (RuntimeException) err[0];
        if (err[0] instanceof Error) throw (Error) err[0];
        if (err[0] != null) throw new IllegalStateException("stub server did not start", err[0]);
    }

    private static void start() throws IOException {
        Api a = new Api(new Store(dataDir()));
        HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", StubServer::serve);
        HttpsServer tls = null;
        Path ks = keyStore();
        if (ks != null) {
            tls = HttpsServer.create(new InetSocketAddress(HOST, TLS_PORT), 50);
            tls.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
            tls.setExecutor(pool);
            tls.createContext("/", StubServer::serve);
        }
        api = a;
        s.start();
        server = s;
        if (tls != null) {
            tls.start();
            tlsServer = tls;
        }
    }

    /** The key store for HTTPS, or null when there is none (then only HTTP is served). */
    static Path keyStore() {
        String p = System.getProperty("stubserver.keystore");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path c = d.resolve("target/stubserver-tls/server.p12");
            if (Files.exists(c)) return c;
        }
        return null;
    }

    private static SSLContext sslContext(Path ks) throws IOException {
        try (InputStream in = Files.newInputStream(ks)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, KEYSTORE_PASSWORD.toCharArray());
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("stub server key store " + ks + ": " + e, e);
        }
    }

    /** The data set: -Dstubserver.data=DIR, else stubs/server/data found from the working directory up. */
    static Path dataDir() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path c = d.resolve("stubs/server/data");
            if (Files.exists(c.resolve("data.json"))) return c;
            if (Files.exists(d.resolve("data/data.json")) && d.getFileName() != null && d.getFileName().toString().equals("server")) return d.resolve("data");
        }
        throw new IllegalStateException("stubs/server/data not found; run from the project or set -Dstubserver.data");
    }

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (r.path.equals("/__hooks/reset")) {
                api = new Api(new Store(dataDir()));
                out = Api.ok();
            } else {
                out = api.handle(r);
            }
        } catch (Api.Fail f) {
            code = f.code;
            out = Api.fail(f.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException | ClassCastException e) {
            code = 400;
            out = Api.fail("bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = Api.fail("server error: " + e);
        }
        byte[] bytes;
        String type;
        if (out instanceof Store.Blob) {
            bytes = ((Store.Blob) out).bytes;
            type = ((Store.Blob) out).type;
        } else {
            bytes = Store.GSON.toJson((JsonObject) out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (verbose) System.out.println(what + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
    }

    // ---- test-only hooks: called only by tests ----

    /** Sets a user's VIP expiry (epoch ms); the only way vip_expire changes. */
    public static void setVip(String userId, long vipExpire) { hook("setVip", "user_id", userId, "vip_expire", String.valueOf(vipExpire)); }

    /** The last phone code generated by GET /getCode for this phone, or null. */
    public static String lastCode(String phone) { return (String) hook("lastCode", "phone", phone); }

    /** A user: id, auth_token, nickname, avatar, source, openid, phone, sex, birth, vip_expire, modified_at, lists. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> user(String userId) { return (Map<String, Object>) hook("user", "user_id", userId); }

    /** A user's lists in order: id, name, type, modified_at, contents (emoticon ids). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> lists(String userId) { return (List<Map<String, Object>>) hook("lists", "user_id", userId); }

    /** The ids of the series a user follows, in the order followed. */
    @SuppressWarnings("unchecked")
    public static List<String> follows(String userId) { return (List<String>) hook("follows", "user_id", userId); }

    /** Datafeed records: user_id, event_key, click_id, count, app_version. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> datafeed() { return (List<Map<String, Object>>) hook("datafeed"); }

    /** Uploaded files: key, url, user_id, type, list_id, filename, size. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> uploads() { return (List<Map<String, Object>>) hook("uploads"); }

    /** Feedback: user_id, comments, contact, time. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> feedback() { return (List<Map<String, Object>>) hook("feedback"); }

    /** VIP orders: appid, partnerid, prepayid, package, noncestr, timestamp, sign, user_id, days, total_fee. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> charges() { return (List<Map<String, Object>>) hook("charges"); }

    /** Weibo posts in order: id, access_token, status, pic (the picture's bytes, Base64). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> weiboPosts() { return (List<Map<String, Object>>) hook("weiboPosts"); }

    /** Drops all state and reloads the data set. */
    public static void reset() { hook("reset"); }

    private static Object hook(String name, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + "/__hooks/" + name).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                JsonObject r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (code != 200) throw new IllegalStateException("hook " + name + ": " + r);
                return plain(r.get("value"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** JSON to JDK types (Map, List, String, Long, Double, Boolean), usable from any classloader. */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), plain(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isNumber()) {
            String s = e.getAsString();
            return s.contains(".") || s.contains("e") || s.contains("E") ? (Object) e.getAsDouble() : (Object) e.getAsLong();
        }
        return e.getAsString();
    }
}
