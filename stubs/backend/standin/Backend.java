// Stand-in for the app's backend: a small HTTP/1.1 server that the app reaches as the JVM's proxy.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Plain requests arrive in absolute form ("POST http://host/Api/... HTTP/1.1"); https ones as
 * "CONNECT host:443", after which the socket carries TLS with the self-signed certificate in
 * backend.p12. Requests are dispatched by path whatever the host, ignoring case. One request per
 * connection ("Connection: close").
 */
public class Backend {
    public static final int OK = 200, STALE_TOKEN = 202, FAILED = 10001, NO_DATA = 10003,
            CHANGED_PASSWORD = 10006, WRONG = 10008, ERROR = 10000;
    /** Folder of data.json, backend.p12 and placeholder.png; system property standin.dir. */
    static final String DIR = System.getProperty("standin.dir", "stubs/backend/standin");
    static final String KEYSTORE_PASSWORD = "standin";
    /** What the APK URL serves: an empty zip archive. */
    private static final byte[] APK = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static Backend running;

    /** The state; reset() replaces it with a fresh copy of the data file. */
    public volatile State state = State.load();
    private final Map<String, Handler> routes = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket server;
    private SSLContext tls;
    /** Api paths and the APK that arrived as plain http, outside TLS; see takePlainApiCalls. */
    private final List<String> plainApiCalls = new ArrayList<>();

    public Backend() {
        registerAll();
    }

    /** Every area registers its endpoints here. */
    private void registerAll() {
        StartApi.register(this);
        AccountApi.register(this);
        SellerApi.register(this);
        MineApi.register(this);
        ReimburseApi.register(this);
        ShareApi.register(this);
    }

    /** Adds an endpoint, e.g. route("Api/Public/login", handler); matched ignoring case and host. */
    public void route(String path, Handler handler) {
        routes.put(key(path), handler);
    }

    /**
     * Starts the shared stand-in (once per JVM) and points the JVM at it: http(s).proxyHost/Port,
     * and javax.net.ssl.trustStore(-Password) for backend.p12. The trustStore properties only take
     * effect if set before the JVM's first TLS use, so call this before anything opens https;
     * HttpsURLConnection's default socket factory is set to trust the stand-in as well.
     */
    public static synchronized Backend startForApp() throws Exception {
        if (running == null) {
            Backend b = new Backend();
            b.start();
            running = b;
        }
        String port = String.valueOf(running.port());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("javax.net.ssl.trustStore", Paths.get(DIR, "backend.p12").toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(running.tls().getSocketFactory());
        return running;
    }

    /** The stand-in started by startForApp, or null. */
    public static synchronized Backend current() {
        return running;
    }

    /** The Api paths and the APK asked for over plain http since the last call; none should be. */
    public List<String> takePlainApiCalls() {
        synchronized (plainApiCalls) {
            List<String> taken = new ArrayList<>(plainApiCalls);
            plainApiCalls.clear();
            return taken;
        }
    }

    /** The last code the running stand-in sent by SMS to the phone, or null. */
    public static String lastCode(String phone) {
        Backend b = current();
        if (b == null) return null;
        synchronized (b) {
            return b.state.lastCode(phone);
        }
    }

    /** Listens on 127.0.0.1 on a free port and returns it. */
    public synchronized int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // the accept failed; go on listening
                }
            }
        }, "standin-accept");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[standin] listening on 127.0.0.1:" + server.getLocalPort());
        return server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Forgets every change: the state is read again from the data file, and each endpoint a test
     * replaced answers as registered again.
     */
    public synchronized void reset() {
        state = State.load();
        registerAll();
    }

    // Envelope helpers: {"status": number, "message": text, "data": object, array or ""}.

    public static JSONObject envelope(int status, String message, Object data) {
        try {
            return new JSONObject().put("status", status).put("message", message).put("data", data == null ? "" : data);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject ok(Object data) {
        return envelope(OK, "成功", data);
    }

    public static JSONObject ok(String message, Object data) {
        return envelope(OK, message, data);
    }

    // Connections.

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(20000);
            Request r = Request.read(s.getInputStream());
            if (r == null) return;
            if ("CONNECT".equals(r.method)) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, r.host, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    Request inner = Request.read(ssl.getInputStream());
                    if (inner != null) answer(inner, ssl.getOutputStream());
                }
            } else {
                if (key(r.path).startsWith("api/") || key(r.path).endsWith(".apk")) {
                    synchronized (plainApiCalls) {
                        plainApiCalls.add(r.path);
                    }
                }
                answer(r, s.getOutputStream());
            }
        } catch (Exception e) {
            System.out.println("[standin] connection failed: " + e);
        }
    }

    private void answer(Request r, OutputStream out) throws IOException {
        System.out.println("[standin] " + r);
        String key = key(r.path);
        Handler h = routes.get(key);
        if (h != null) {
            JSONObject body;
            int code = 200;
            try {
                synchronized (this) {
                    body = h.handle(r);
                }
            } catch (Reply reply) {
                body = reply.body;
            } catch (Exception e) {
                e.printStackTrace();
                body = envelope(ERROR, "系统异常", "");
                code = 500;
            }
            System.out.println("[standin]   -> " + body);
            write(out, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        State s = state;
        byte[] file = s.files.get(key);
        if (file != null) {
            write(out, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", file);
        } else if (s.version.apkUrl != null && key.equals(key(URI.create(s.version.apkUrl).getPath()))) {
            write(out, 200, "application/vnd.android.package-archive", APK);
        } else if (key.matches(".*\\.(png|jpe?g|gif|bmp|webp)")) {
            write(out, 200, "image/png", Files.readAllBytes(Paths.get(DIR, "placeholder.png")));
        } else {
            write(out, 404, "application/json; charset=utf-8",
                    envelope(404, "接口不存在: " + r.path, "").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void write(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Error")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** "/Api/Public/login/" and "api/public/login" give the same key. */
    public static String key(String path) {
        String p = path == null ? "" : path.trim().toLowerCase(Locale.ROOT);
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(Paths.get(DIR, "backend.p12").toFile())) {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        return tls;
    }
}
