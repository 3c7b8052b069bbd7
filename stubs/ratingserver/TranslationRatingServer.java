/*
 * Stand-in for the translation-rating server that I18nRatingActivity posts ratings to: a small
 * HTTP server on this machine (127.0.0.1, a free port) built on the JDK's com.sun.net.httpserver.
 * It accepts POST /v1/projects/public/<owner>/<project>/ratings, keeps each rating it is sent in
 * memory (path and JSON body, in the order received) and answers 201 Created; other paths are
 * 404 Not Found, other methods 405 Method Not Allowed. Point the app at getUrl() through the
 * preference R.string.preferences_key_i18n_rating_server_url.
 */
package ratingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class TranslationRatingServer implements AutoCloseable {

    /** One rating as it was received. */
    public static final class Rating {
        public final String path;
        public final String contentType;
        public final String body;

        Rating(String path, String contentType, String body) {
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Rating> ratings = new LinkedBlockingQueue<>();

    private TranslationRatingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TranslationRatingServer start() throws IOException {
        return new TranslationRatingServer();
    }

    /** The base URL the app's rating requests are sent to: scheme, host and port. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next rating received, waiting at most the given time for it; null if none came. */
    public Rating takeRating(long timeout, TimeUnit unit) throws InterruptedException {
        return ratings.poll(timeout, unit);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        int status;
        if (!path.matches("/v1/projects/public/[^/]+/[^/]+/ratings")) {
            status = 404;
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            ratings.add(new Rating(path, exchange.getRequestHeaders().getFirst("Content-Type"),
                    read(exchange.getRequestBody())));
            status = 201;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
