package com.melvatia.drumpadmachine;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The content server for a test: serves the bytes put under a path, 404 for anything else, on
 * 127.0.0.1, and points the app's server_url at itself.
 */
class TestServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Handlers run on the server's threads, so additions and reads should lock this list.
     */
    final List<String> requests = new ArrayList<String>();
    private final HttpServer server;

    TestServer(Context context) throws IOException {
        // Port 0 lets the system pick a free port; url reads the port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            byte[] body = files.get(path);
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // commit writes synchronously, so the URL is stored before the constructor returns.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("server_url", url("/")).commit();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
