// Stands in for the measurement SDK's server (lt.telnolor.telcoqsdk), which can't be had here: where
// SpeedTestService posts its scan results and where the speed test downloads and uploads. Plain
// HTTP on 127.0.0.1 only. It keeps what it is sent:
//   POST /results   a scan result form; kept when its api_key is this server's key, else 403
//   GET  /download  the download file: downloadBytes random bytes (1 GiB), read as far as the client
//                   likes; the speed test reads for 8 s
//   POST /upload    read until the client stops; the byte count is kept
// Settings: port, key (the placeholder in the app's manifest) and download size, as arguments or
// the system properties sdk.server.port / sdk.server.key / sdk.server.downloadBytes.
// By hand: mvn -B -o test-compile, then
//   java -cp target/test-classes stubs.server.SdkServer 18090
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SdkServer {

    public static final String KEY = "local-sdk-key";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String key;
    private final long downloadBytes;
    private final byte[] block = new byte[64 * 1024];
    private final List<Map<String, String>> results = new CopyOnWriteArrayList<>();
    private final List<Long> uploads = new CopyOnWriteArrayList<>();

    public SdkServer(int port, String key, long downloadBytes) throws IOException {
        this.key = key;
        this.downloadBytes = downloadBytes;
        new Random().nextBytes(block);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/results", this::results);
        server.createContext("/download", this::download);
        server.createContext("/upload", this::upload);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The result forms kept so far, oldest first. */
    public List<Map<String, String>> results() {
        return results;
    }

    /** The byte count of each upload so far. */
    public List<Long> uploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The fields of a form-encoded text ("a=1&b=2"), in their order; the self-care server reads its queries with it too. */
    static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void results(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean accepted = key.equals(form.get("api_key"));
        if (accepted) {
            results.add(form);
        }
        send(exchange, accepted ? 200 : 403, "");
    }

    private void download(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(200, downloadBytes);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = downloadBytes; left > 0; left -= block.length) {
                out.write(block, 0, (int) Math.min(block.length, left));
            }
        } catch (IOException stoppedReading) {
            // the client read what it wanted
        }
        exchange.close();
    }

    private void upload(HttpExchange exchange) throws IOException {
        long count = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                count += n;
            }
        } catch (IOException stoppedSending) {
            // the client sends for a set time, not a set length
        }
        uploads.add(count);
        try {
            send(exchange, 200, "");
        } catch (IOException gone) {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sdk.server.port", 18090);
        String key = args.length > 1 ? args[1] : System.getProperty("sdk.server.key", KEY);
        long size = args.length > 2 ? Long.parseLong(args[2]) : Long.getLong("sdk.server.downloadBytes", 1L << 30);
        SdkServer server = new SdkServer(port, key, size);
        System.out.println("SDK server on http://127.0.0.1:" + server.port() + " (Ctrl-C stops it)");
    }
}
