// Stands in for the stations' web servers: their podcast feeds and the live streams' status page.
package com.QuariRix.maApp1;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves the files under stubs/www by their path on localhost:8765, where the track arrays name the
 * stations' servers; a path that has no file gets 404.
 */
public class StationServer implements HttpHandler {
    /** The served folder, relative to the project folder that the tests run in. */
    static final Path FILES = Paths.get("stubs", "www");

    private final HttpServer server;

    public StationServer() throws IOException {
        server = bindPort();
        server.createContext("/", this);
        server.start();
    }

    /** The served file of a path on this server. */
    static Path file(String path) {
        return FILES.resolve(path.substring(1));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Path file = file(exchange.getRequestURI().getPath());
        if (Files.isRegularFile(file)) {
            answer(exchange, 200, Files.readAllBytes(file));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** A server on the port the track arrays name; while another test run on this machine holds it, waits. */
    static HttpServer bindPort() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (java.net.BindException busy) {
                if (tries == 600) {
                    throw busy;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }
}
