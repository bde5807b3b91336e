// Stand-in for the app's content servers (data.example, promo.example, apps.example), which are
// not here: one small HTTP server on this machine that serves the files under stubs/content/ by
// host and path (the query is not part of the file name). The app's URLs stay as they are; runs
// and tests reach it through the JVM's standard proxy settings, set by useAsProxy().
package com.dalrelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ContentServer {

    private static final Path CONTENT = Paths.get("stubs/content").toAbsolutePath();

    private final HttpServer server;

    private ContentServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static ContentServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ContentServer::serve);
        server.start();
        return new ContentServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain-http proxy at this server. */
    public ContentServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        // A proxy request carries the whole URL; a direct one only the path.
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Path file = CONTENT.resolve(host + uri.getPath()).normalize();
        if (!file.startsWith(CONTENT) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
