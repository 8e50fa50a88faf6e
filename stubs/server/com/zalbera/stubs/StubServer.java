// Stand-in for the outside servers the app talks to (the bank repertory, the QQ avatar and
// nickname services, the crawler's official server): serves files from stubs/www on this machine.
package com.zalbera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, run from the project directory. A request for
 * http(s)://HOST/PATH?QUERY gets the file stubs/www/HOST/PATH?QUERY if there is one, else
 * stubs/www/HOST/PATH, else 404. The names reach this machine through stubs/hosts
 * (-Djdk.net.hosts.file); the TLS key is made by stubs/make-certificate.sh.
 */
public final class StubServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static boolean started = false;

    /**
     * Starts both servers once per JVM; later calls do nothing.
     */
    public static synchronized void start() {
        if (started)
            return;
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/stub-server/keystore.p12")) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StubServer::serve);
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
        started = true;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String root = "stubs/www/" + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        URI uri = exchange.getRequestURI();
        File file = new File(root + uri.getPath() + "?" + uri.getRawQuery());
        if (uri.getRawQuery() == null || !file.isFile())
            file = new File(root + uri.getPath());
        if (root.contains("..") || uri.getPath().contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
