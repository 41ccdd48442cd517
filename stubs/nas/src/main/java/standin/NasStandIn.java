package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the NAS the app talks to (no NAS can be had here): its login and system service
 * (/cgi-bin/authLogin.cgi, app-package status), its file service, its search service under
 * /qsirch/&lt;version&gt;/api/ and its UDP discovery. It serves one folder of this machine, given at start, as the
 * NAS's shares, over http and over https with a self-signed certificate made at start. Each area registers its
 * own handlers in {@link #registerAreas()}.
 * <p>
 * Start: {@code mvn -q -B -o test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt} then
 * {@code java -cp target/test-classes:$(cat target/cp.txt) standin.NasStandIn <folder> <httpPort> <httpsPort> <user> <password>}
 */
public class NasStandIn {

    public final File root;
    public volatile String user;
    public volatile String password;

    // Options (tests change them between requests)
    public volatile String firmware = "5.1.0";
    public volatile String modelName = "NAS-StandIn";
    public volatile String hostName = "standin";
    /** The search service package: /qsirch/... answers 404 unless it is installed and enabled. */
    public volatile boolean searchInstalled = true;
    public volatile boolean searchEnabled = true;
    public volatile boolean twoStep = false;
    public volatile String twoStepCode = "123456";
    public volatile String securityQuestion = "Name of your first pet?";
    public volatile String securityAnswer = "cat";
    public volatile boolean forceSsl = false;
    public volatile boolean admin = true;
    /** The NAS's id (CUID). */
    public final String cuid = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
    /** The last 2-step code sent "by mail" (tests read it as the user reads the mail). */
    public volatile String mailedCode;
    public volatile int emergencyTryCount;
    /** Login tokens handed out for "remember me": token -&gt; user. */
    public final Map<String, String> qtokens = new ConcurrentHashMap<>();

    /** Session ids handed out by the login endpoint. */
    public final Set<String> sids = ConcurrentHashMap.newKeySet();
    /** Every request received: "METHOD /path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    HttpServer http;
    HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "nas-standin");
        t.setDaemon(true);
        return t;
    });

    public NasStandIn(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static NasStandIn start(File root, int httpPort, int httpsPort, String user, String password) throws Exception {
        NasStandIn nas = new NasStandIn(root, user, password);
        InetAddress lo = InetAddress.getLoopbackAddress();
        nas.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        nas.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        nas.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        nas.http.setExecutor(nas.executor);
        nas.https.setExecutor(nas.executor);
        nas.registerAreas();
        nas.http.start();
        nas.https.start();
        return nas;
    }

    private void registerAreas() {
        SystemApi.register(this);
        // ---- one line per area: XxxApi.register(this); (SearchApi, FileStationApi, ShareApi, UdpDiscovery) ----
        FileStationApi.register(this);
        SearchApi.register(this);
        ShareApi.register(this);
        UdpDiscovery.register(this);
        // ---- end of areas ----
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** Adds a handler on both servers (http and https); requests are logged in {@link #requests}. */
    public void context(String path, HttpHandler h) {
        HttpHandler logged = ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            try {
                if (ex.getRequestURI().getPath().startsWith("/qsirch/") && !(searchInstalled && searchEnabled))
                    send(ex, 404, "text/plain", new byte[0]);
                else
                    h.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };
        http.createContext(path, logged);
        https.createContext(path, logged);
    }

    public String newSid() {
        String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        sids.add(sid);
        return sid;
    }

    public boolean checkSid(String sid) {
        return sid != null && sids.contains(sid);
    }

    public boolean isHttps(HttpExchange ex) {
        return ex.getHttpContext().getServer() == https;
    }

    // ---- helpers for the areas ----

    /** Query parameters (and a form-encoded POST body), decoded. */
    public static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(body(ex), StandardCharsets.UTF_8), m);
        return m;
    }

    private static void parse(String q, Map<String, String> m) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
    }

    /** The request body; it stays readable for the next reader (the dispatcher reads it before the handler). */
    public static byte[] body(HttpExchange ex) throws IOException {
        byte[] b = ex.getRequestBody().readAllBytes();
        ex.setStreams(new java.io.ByteArrayInputStream(b), null);
        return b;
    }

    public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    public static void sendText(HttpExchange ex, String type, String text) throws IOException {
        send(ex, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static void sendJson(HttpExchange ex, String json) throws IOException {
        sendText(ex, "application/json", json);
    }

    public static void sendXml(HttpExchange ex, String xml) throws IOException {
        sendText(ex, "text/xml", xml);
    }

    // ---- self-signed certificate, made once per run by the JDK's keytool ----

    private static SSLContext ssl;

    private static synchronized SSLContext sslContext() throws Exception {
        if (ssl != null) return ssl;
        File ks = File.createTempFile("nas-standin", ".p12");
        ks.delete();
        ks.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "nas", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=NAS stand-in", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        if (p.waitFor() != 0) throw new IOException("keytool: " + out);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes (used by this server and the app's HttpsURLConnection alike) set up their EC
        // groups once per JVM; under Robolectric the Conscrypt provider, when first, fails that: done here without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = java.util.Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            c.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
        return ssl = c;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: NasStandIn <folder> <httpPort> <httpsPort> <user> <password>");
            System.exit(2);
        }
        NasStandIn nas = start(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3], args[4]);
        System.out.println("NAS stand-in on 127.0.0.1: http " + nas.httpPort() + ", https " + nas.httpsPort()
                + ", folder " + nas.root.getAbsolutePath());
    }
}
