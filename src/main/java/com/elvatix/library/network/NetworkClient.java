/*
 * Fetches a URL as a UTF-8 string. get queues the blocking request on a pool thread, and request
 * opens the connection through target, which may swap in the override server. Both outcomes go
 * through ThreadUtils.post, so the callback never runs inside get, even when get is called on the
 * main thread.
 */
package com.elvatix.library.network;

import com.elvatix.library.network.volley.VolleyError;
import com.elvatix.library.util.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs GET requests off the main thread and answers on the main thread. The system property
 * {@code adunion.server} (e.g. http://127.0.0.1:8080) sends every request to that scheme/host/port,
 * keeping path and query.
 */
public class NetworkClient {
    private static final NetworkClient instance = new NetworkClient();

    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones; the threads are
     * daemons, so pending requests do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "adunion-network");
        thread.setDaemon(true);
        return thread;
    });

    public static NetworkClient getInstance() {
        return instance;
    }

    public void get(final String url, final RequestCallback<String> callback) {
        executor.execute(() -> {
            String body = null;
            VolleyError error = null;
            try {
                // Only IOException is caught, which covers a malformed URL and the non-200 status
                // thrown by request; it reaches onError as its toString, for example
                // "java.io.IOException: HTTP 404".
                body = request(url);
            } catch (IOException e) {
                error = new VolleyError(e.toString());
            }
            // These are copied to final locals so the main-thread lambda can capture them.
            final String response = body;
            final VolleyError failure = error;
            ThreadUtils.post(() -> {
                if (failure == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(failure);
                }
            });
        });
    }

    private static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) target(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Any status but 200, including 204, fails the request.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static URL target(String url) throws IOException {
        URL original = new URL(url);
        String server = System.getProperty("adunion.server");
        if (server == null || server.isEmpty()) {
            return original;
        }
        URL base = new URL(server);
        // getFile keeps the path and query but drops any fragment; a server URL without a port
        // gives -1, which URL treats as the protocol's default port.
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), original.getFile());
    }
}
