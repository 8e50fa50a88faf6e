// Stand-in for the outside servers the app talks to (the bank repertory, the QQ avatar and
// nickname services, the crawler's official server): serves files from stubs/www on this machine.
package com.zalbera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443. A request for http(s)://HOST/PATH?QUERY is
 * answered with the file stubs/www/HOST/PATH?QUERY if there is one, else stubs/www/HOST/PATH, else
 * 404. The names reach this machine through the hosts file stubs/hosts (-Djdk.net.hosts.file).
 */
public final class StubServer {
    private static final String WWW = "stubs/www";
    private static final String KEYSTORE = "target/stub-server/keystore.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static boolean started = false;

    private StubServer() {
    }

    /**
     * Starts both servers once per JVM; later calls do nothing. Their threads are daemons.
     */
    public static synchronized void start() {
        if (started)
            return;
        Path root = Paths.get(WWW).toAbsolutePath().normalize();
        if (!Files.isDirectory(root))
            throw new IllegalStateException("no " + root + ": run from the project directory");
        Path keystore = Paths.get(KEYSTORE).toAbsolutePath();
        if (!Files.isRegularFile(keystore))
            throw new IllegalStateException("no " + keystore + ": run stubs/make-certificate.sh first");
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = null;
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            http.createContext("/", exchange -> serve(root, exchange));
            http.setExecutor(executor);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", exchange -> serve(root, exchange));
            https.setExecutor(executor);
            // A thread takes the daemon state of the thread that makes it, so the servers'
            // dispatcher threads are made from a daemon thread and never keep the JVM alive.
            startAsDaemon(http);
            startAsDaemon(https);
        } catch (Exception e) {
            if (http != null)
                http.stop(0);
            executor.shutdownNow();
            throw new IllegalStateException("stub server could not start", e);
        }
        started = true;
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void startAsDaemon(HttpServer server) throws InterruptedException {
        Thread starter = new Thread(server::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = find(root, exchange);
            if (file == null) {
                byte[] body = "not found\n".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(404, method.equals("HEAD") ? -1 : body.length);
                if (!method.equals("HEAD")) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The file for this request, or null. The query, when there is one, is first tried as part of
     * the file name. Nothing outside root is ever returned.
     */
    private static Path find(Path root, HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            return null;
        host = host.trim().toLowerCase();
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon)
            host = host.substring(0, colon);
        if (host.isEmpty() || host.startsWith(".") || host.contains("/") || host.contains("\\"))
            return null;
        String path = exchange.getRequestURI().getPath();
        if (path == null || !path.startsWith("/") || path.contains("\\") || path.contains("\0"))
            return null;
        for (String part : path.split("/")) {
            if (part.equals(".."))
                return null;
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && !query.isEmpty() && !query.contains("/") && !query.contains("\\")) {
            Path withQuery = resolve(root, host, path + "?" + query);
            if (withQuery != null)
                return withQuery;
        }
        return resolve(root, host, path);
    }

    private static Path resolve(Path root, String host, String path) {
        if (path.contains("\0"))
            return null;
        Path file = root.resolve(host + path).normalize();
        if (!file.startsWith(root.resolve(host)) || !Files.isRegularFile(file))
            return null;
        return file;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json"))
            return "application/json; charset=utf-8";
        if (name.endsWith(".png") || name.startsWith("headimg_dl"))
            return "image/png";
        if (name.contains(".fcg"))
            return "application/x-javascript; charset=utf-8";
        return "application/octet-stream";
    }
}
