/*
 * Runs a loopback HTTPS server, a plain HTTP server and a proxy, then sets the JVM's proxy and
 * trust properties so requests for the named hosts reach them. The proxy answers CONNECT itself
 * and sends the tunnel to the HTTPS server; other requests go to the HTTP server. Both servers
 * hand every request to dispatch, which picks a handler by the Host header with its port removed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers that the app reaches by name (the platform API, the hot-update CDN, the
 * IP lookup): one process on this machine. The app's URLs stay as written; {@link #start()} points
 * them here with JVM settings: an HTTP proxy (http.proxyHost / https.proxyHost) that hands every
 * request to the local servers below, and a trust store holding the stand-in's own certificate.
 * Each named host gets its own handler ({@link #route}).
 */
public final class StandInServer {

    public static final String[] HOSTS = {
            "api.sdk.example", "cdn.example", "platform.example", "whois.pconline.com.cn", "localhost"};
    private static final String PASSWORD = "standin";

    private static StandInServer instance;

    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private int proxyPort;
    private int httpPort;
    private int httpsPort;

    private StandInServer() {
    }

    /** Starts the stand-in once per process and points the JVM's proxy and trust settings at it. */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            StandInServer server = new StandInServer();
            server.listen();
            instance = server;
        }
        return instance;
    }

    /** Serves every request for the host (no port) with the handler; null removes it. */
    public void route(String host, HttpHandler handler) {
        if (handler == null) {
            routes.remove(host);
        } else {
            routes.put(host, handler);
        }
    }

    private void listen() throws Exception {
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        KeyStore keys = keyStore(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        Certificate cert = keys.getCertificate("standin");
        trust.setCertificateEntry("standin", cert);
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);

        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpHandler dispatch = this::dispatch;
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/", dispatch);
        https.setExecutor(Executors.newCachedThreadPool(daemons()));
        https.start();
        httpsPort = https.getAddress().getPort();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", dispatch);
        http.setExecutor(Executors.newCachedThreadPool(daemons()));
        http.start();
        httpPort = http.getAddress().getPort();

        ServerSocket proxy = new ServerSocket(0, 50, loopback);
        proxyPort = proxy.getLocalPort();
        Thread acceptor = new Thread(() -> acceptProxy(proxy), "standin-proxy");
        acceptor.setDaemon(true);
        acceptor.start();

        // The settings that point the app's named hosts at this machine.
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    /** The stand-in's key and certificate, made once with the JDK's keytool. */
    private static KeyStore keyStore(File dir) throws Exception {
        File file = new File(dir, "standin.p12");
        if (!file.exists()) {
            dir.mkdirs();
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            for (String host : HOSTS) {
                san.append(",dns:").append(host);
            }
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            // A host with no route gets 404 here instead of reaching the network, because the
            // proxy sends every request to the local servers.
            HttpHandler handler = routes.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole response; HEAD requests get the headers only. */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void acceptProxy(ServerSocket proxy) {
        while (true) {
            try {
                Socket client = proxy.accept();
                Thread t = new Thread(() -> tunnel(client), "standin-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT goes to the HTTPS server, a plain request to the HTTP server, byte for byte. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int last = 0;
            while (last != 0x0d0a0d0a && (b = in.read()) != -1) {
                head.write(b);
                last = (last << 8) | b;
            }
            String text = head.toString(StandardCharsets.ISO_8859_1);
            boolean connect = text.startsWith("CONNECT ");
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort)) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    c.getOutputStream().flush();
                } else {
                    backend.getOutputStream().write(head.toByteArray());
                }
                Thread up = new Thread(() -> pipe(c, backend), "standin-pipe");
                up.setDaemon(true);
                up.start();
                pipe(backend, c);
                up.join();
            }
        } catch (Exception ignored) {
            // the client or the backend closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        };
    }
}
