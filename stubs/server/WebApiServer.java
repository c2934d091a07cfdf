/*
 * Stand-in for the app's web servers (api.example, api1/api2.example, ckpop2, account, passport,
 * orders, cart, payments, quiz-api, upload, the image and file hosts, the statistics hosts and
 * the course web pages): one HTTPS server on 443 and one HTTP server on 80 that answer through Api
 * from an in-memory Store seeded from stubs/server/seed.json.
 *
 * The app reaches it through settings only: a hosts file (-Djdk.net.hosts.file) that maps the
 * app's host names to the loopback address the server listens on, and a trust store
 * (-Djavax.net.ssl.trustStore, PKCS12, password from -Djavax.net.ssl.trustStorePassword, default
 * "changeit") that holds the server's self-signed certificate. The server writes both files at
 * start, at the paths those properties name (else under target/webapi), and makes the key pair
 * with the JDK's keytool when it has none for the current host list.
 *
 * Start it with WebApiServer.start() (idempotent within a JVM), or from the command line:
 *   java -cp <classes and fastjson> server.WebApiServer
 * Properties: webapi.seed (seed file, default stubs/server/seed.json), webapi.httpsPort (443),
 * webapi.httpPort (80), webapi.log=true to print every request.
 */
package server;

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
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebApiServer {

    /** The host names of the app's servers, as its code names them. */
    static final String[] HOSTS = {
        "api.example", "api1.example", "api2.example", "ckpop2.baidu.com", "account.example", "passport.example",
        "orders.example", "cart.example", "payments.example", "quiz-api.example", "upload.example",
        "images.example", "img.example", "files.example", "www.example", "zenronex.baidu.com",
        "courses.example", "www.courses.example", "course-share.example", "ckpass.baidu.com", "lxbjs.baidu.com",
        "click-stat.example", "stat-rules.example", "logs.appmon.example", "appm.example", "live.example", "xk.example"
    };

    /** The live rooms' lookup host (a raw packet protocol on 80/8080, served by the live stand-in on liveAddress()). */
    static final String[] LIVE_HOSTS = {"lbs.example"};

    private static final String RUNNING = "webapi.server";
    static final boolean LOG = Boolean.getBoolean("webapi.log");

    private volatile Store store;
    private final File seed;
    final Api api;
    private final ExecutorService pool;
    private HttpsServer https;
    private HttpServer http;
    private String address = "127.0.0.1";

    private WebApiServer(File seed) throws IOException {
        this.seed = seed;
        this.store = Store.load(seed);
        this.api = new Api(store);
        this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "webapi");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Starts the servers once per JVM; later calls, from any class loader, do nothing. */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) return;
        try {
            WebApiServer server = new WebApiServer(new File(System.getProperty("webapi.seed", "stubs/server/seed.json")));
            server.open();
            System.getProperties().put(RUNNING, server);
        } catch (Exception e) {
            throw new IllegalStateException("web API stand-in did not start: " + e, e);
        }
    }

    /** The running server's data, when it was started from this class loader; else null. */
    public static Store store() {
        Object running = System.getProperties().get(RUNNING);
        return running instanceof WebApiServer ? ((WebApiServer) running).store : null;
    }

    /** Puts the data back as the seed has it (tests that change data may start from the seed); any class loader. */
    public static void reset() {
        Object running = System.getProperties().get(RUNNING);
        if (running != null) invoke(running, "reload");
    }

    public void reload() throws IOException {
        Store fresh = Store.load(seed);
        store = fresh;
        api.store = fresh;
    }

    /**
     * The loopback address that the hosts file gives the live rooms' lookup host (lbs.example):
     * the next one after the web API's. Valid after start(); null before.
     */
    public static String liveAddress() {
        Object running = System.getProperties().get(RUNNING);
        return running == null ? null : (String) invoke(running, "liveAddressOfThis");
    }

    public String liveAddressOfThis() {
        int dot = address.lastIndexOf('.');
        return address.substring(0, dot + 1) + (Integer.parseInt(address.substring(dot + 1)) + 1);
    }

    /** Marks an order paid, as only a test may (see Store.payOrder); works from any class loader. */
    public static boolean payOrder(long oid) {
        Object running = System.getProperties().get(RUNNING);
        return running != null && (Boolean) invoke(running, "pay", oid);
    }

    public boolean pay(long oid) {
        return store.payOrder(oid);
    }

    private static Object invoke(Object target, String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) return m.invoke(target, args);
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void open() throws Exception {
        File trust = new File(System.getProperty("javax.net.ssl.trustStore", "target/webapi/truststore.p12")).getAbsoluteFile();
        File hosts = new File(System.getProperty("jdk.net.hosts.file", new File(trust.getParentFile(), "hosts").getPath())).getAbsoluteFile();
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        File keyStore = makeKeys(trust, pass);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls;
        try {
            // Under Robolectric the JVM's first security provider is Conscrypt, which the JDK's own
            // TLS server can't run on; serve TLS with Conscrypt too when it is on the class path.
            tls = SSLContext.getInstance("TLS", (java.security.Provider)
                    Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
        } catch (ReflectiveOperationException | LinkageError e) {
            tls = SSLContext.getInstance("TLS");
        }
        tls.init(kmf.getKeyManagers(), null, null);

        int httpsPort = Integer.getInteger("webapi.httpsPort", 443), httpPort = Integer.getInteger("webapi.httpPort", 80);
        try {
            bind(tls, httpsPort, httpPort);
        } catch (BindException e) {
            // Another JVM on this machine holds the ports on 127.0.0.1: take a loopback address of our own.
            int hash = hosts.getPath().hashCode() & 0xffff;
            address = "127.0." + (1 + (hash >> 8) % 254) + "." + (1 + (hash & 0xff) % 254);
            bind(tls, httpsPort, httpPort);
        }
        writeHosts(hosts);
        System.out.println("[webapi] serving " + HOSTS.length + " hosts on " + address + " (https " + httpsPort + ", http "
                + httpPort + "); hosts file " + hosts + ", trust store " + trust);
    }

    private void bind(SSLContext tls, int httpsPort, int httpPort) throws IOException {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        InetAddress addr = InetAddress.getByAddress(toBytes(address));
        https = HttpsServer.create(new InetSocketAddress(addr, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        try {
            http = HttpServer.create(new InetSocketAddress(addr, httpPort), 64);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", handler);
            s.setExecutor(pool);
            s.start();
        }
    }

    private static byte[] toBytes(String ip) {
        String[] parts = ip.split("\\.");
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) b[i] = (byte) Integer.parseInt(parts[i]);
        return b;
    }

    private void writeHosts(File hosts) throws IOException {
        StringBuilder sb = new StringBuilder("# written by server.WebApiServer: the app's hosts on this machine\n");
        sb.append("127.0.0.1 localhost");
        File hostname = new File("/etc/hostname");
        if (hostname.exists()) sb.append(' ').append(new String(Files.readAllBytes(hostname.toPath()), StandardCharsets.UTF_8).trim());
        sb.append('\n').append(address);
        for (String h : HOSTS) sb.append(' ').append(h);
        sb.append('\n').append(liveAddressOfThis());
        for (String h : LIVE_HOSTS) sb.append(' ').append(h);
        sb.append('\n');
        hosts.getParentFile().mkdirs();
        Files.write(hosts.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The server's key pair (webapi-server.p12 beside the trust store) and the trust store, made with keytool. */
    private static File makeKeys(File trust, char[] pass) throws Exception {
        File dir = trust.getParentFile();
        dir.mkdirs();
        File keyStore = new File(dir, "webapi-server.p12");
        File stamp = new File(dir, "webapi-server.san");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String h : HOSTS) san.append(",dns:").append(h);
        if (keyStore.exists() && trust.exists() && stamp.exists()
                && san.toString().equals(new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8))) {
            return keyStore;
        }
        File cert = new File(dir, "webapi-server.pem");
        keyStore.delete();
        trust.delete();
        String password = new String(pass);
        keytool("-genkeypair", "-alias", "webapi", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.example, O=web API stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", password, "-keypass", password);
        keytool("-exportcert", "-rfc", "-alias", "webapi", "-keystore", keyStore.getPath(), "-storepass", password, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "webapi", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", password);
        Files.write(stamp.toPath(), san.toString().getBytes(StandardCharsets.UTF_8));
        return keyStore;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = readAll(p.getInputStream());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
    }

    // ---- one request ----

    private void serve(HttpExchange ex) throws IOException {
        Api.Request r = new Api.Request();
        Api.Response resp;
        String query = ex.getRequestURI().getRawQuery();
        try {
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            r.path = ex.getRequestURI().getPath();
            r.range = ex.getRequestHeaders().getFirst("Range");
            r.cookie = ex.getRequestHeaders().getFirst("Cookie");
            parseQuery(query, r.params);
            r.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(r, ex.getRequestHeaders().getFirst("Content-Type"));
            }
            resp = api.handle(r);
            if (resp == null) {
                System.err.println("[webapi] no answer for " + r.method + " " + r.host + r.path + (query == null ? "" : "?" + query));
                resp = Api.notFound(r.host + r.path);
            } else if (LOG) {
                System.out.println("[webapi] " + r.method + " " + r.host + r.path + (query == null ? "" : "?" + query) + " -> " + resp.status);
            }
        } catch (Exception e) {
            System.err.println("[webapi] failed on " + r.method + " " + r.host + r.path + "?" + query + ": " + e);
            e.printStackTrace();
            resp = Api.text("text/plain", "server error: " + e);
            resp.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(r.method);
        ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) out.write(resp.body);
        out.close();
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to params, file parts (with a filename) to files. */
    static void parseMultipart(Api.Request r, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headerEnd + 4 ? next - 2 : next;
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.matches("(?is).*\\bfilename=\".*")) {
                r.files.put(name, content);
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--keys")) {
            // The build makes the keys and the hosts file before any test runs: the JVM reads its trust
            // store only once, and keeps a failed host lookup for a while.
            makeKeys(new File(System.getProperty("javax.net.ssl.trustStore")).getAbsoluteFile(),
                    System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
            new WebApiServer(new File(System.getProperty("webapi.seed"))).writeHosts(new File(System.getProperty("jdk.net.hosts.file")));
            return;
        }
        start();
        System.out.println("[webapi] running; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
