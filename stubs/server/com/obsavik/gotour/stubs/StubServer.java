/*
 * Stand-in for all the servers the app talks to. Their hosts (*.example) don't exist: stubs/data/hosts maps each of
 * them to 127.0.0.1 (-Djdk.net.hosts.file in surefire's argLine), and this one small server answers for all of them,
 * HTTPS on 127.0.0.1:443 (self-signed key store from -Dtest.tls.keystore, made by the pom; its SAN lists every host)
 * and HTTP on 127.0.0.1:80. Test code only; JDK com.sun.net.httpserver.
 *
 * Data under -Dstubs.data (stubs/data); the host is ignored, since the app calls the same endpoint on several hosts:
 * - a path without a file extension is an API call: api/<path>.json (query ignored, except that skip=N > 0 picks
 *   api/<path>.skipN.json when it exists: E8 and E11 pages);
 * - a path with an extension is a media file: media/<path>; a .png/.jpg/.mp4/.m4a path without its own file gets
 *   media/default.<ext> (one picture, video or sound for every image, video and audio URL in the data);
 * - anything else: 404.
 * POST /auth (E9) issues a token; /v1.0/reviews/{rid}/overview and /surveys (E10, E11) need "Authorization: Bearer
 * <an issued token>", else 401. The APIKey header is not checked. Media answers Range requests with 206.
 *
 * Robolectric loads test classes again in its sandbox class loader, so the "started" flag, the overrides and the
 * request log live in System.getProperties(), which every copy of this class shares.
 */
package com.obsavik.gotour.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String STARTED = "stubs.server.started";
    private static final String OVERRIDE = "stubs.override:";
    private static final String REQUESTS = "stubs.requests";
    private static final String JSON = "application/json";

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static File data;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls (from any class loader) return at once. */
    public static void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.getProperty(STARTED) != null) {
                return;
            }
            data = new File(System.getProperty("stubs.data", "stubs/data"));
            try {
                char[] password = "changeit".toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                for (HttpServer server : new HttpServer[] {https, http}) {
                    server.createContext("/", StubServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                }
                // the servers' dispatcher threads take the daemon flag of the thread that starts them
                Thread starter = new Thread(() -> {
                    https.start();
                    http.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (Exception e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
            props.setProperty(STARTED, "true");
        }
    }

    /** The answer for a path (no host, no query), status 200 JSON; null removes it. A non-JSON body makes it fail. */
    public static void override(String path, String body) {
        if (body == null) {
            System.clearProperty(OVERRIDE + path);
        } else {
            System.setProperty(OVERRIDE + path, body);
        }
    }

    public static void clearOverrides() {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(OVERRIDE)) {
                System.clearProperty(key);
            }
        }
    }

    /** Requests so far, oldest first, as host + path + ("?" + query), e.g. "catalog.service.example/v1.0/...". */
    public static List<String> requests() {
        String log = System.getProperty(REQUESTS);
        return log == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(log.split("\n")));
    }

    public static void clearRequests() {
        System.clearProperty(REQUESTS);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            Properties props = System.getProperties();
            synchronized (props) {
                String log = props.getProperty(REQUESTS);
                String entry = host + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
                props.setProperty(REQUESTS, log == null ? entry : log + "\n" + entry);
            }

            String body = System.getProperty(OVERRIDE + path);
            if (body != null) {
                send(exchange, 200, JSON, body.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/auth") && exchange.getRequestMethod().equals("POST")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, JSON, ("{\"token\": \"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/v1\\.0/reviews/[^/]+/(overview|surveys)")
                    && !tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"))
                            .replaceFirst("^Bearer ", ""))) {
                send(exchange, 401, JSON,
                        "{\"api_status\": 0, \"message\": \"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                File file = find(path, query);
                if (file == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(exchange, file);
                }
            }
        } catch (IOException e) {
            // the client went away (ExoPlayer drops connections it no longer needs)
        } finally {
            exchange.close();
        }
    }

    private static File find(String path, String query) {
        if (path.contains("..")) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            Matcher skip = Pattern.compile("(?:^|&)skip=(\\d+)").matcher(query == null ? "" : query);
            File page = skip.find() ? new File(data, "api" + path + ".skip" + skip.group(1) + ".json") : null;
            if (page != null && page.isFile()) {
                return page;
            }
            File file = new File(data, "api" + path + ".json");
            return file.isFile() ? file : null;
        }
        File file = new File(data, "media" + path);
        if (file.isFile()) {
            return file;
        }
        String ext = name.substring(dot);
        File fallback = new File(data, "media/default" + ext);
        return Arrays.asList(".png", ".jpg", ".mp4", ".m4a").contains(ext) && fallback.isFile() ? fallback : null;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String name = file.getName();
        String type = name.endsWith(".json") ? JSON
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".m4a") ? "audio/mp4"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only one range, bytes=N- or bytes=N-M, is honoured, so suffix or multiple ranges get the
        // whole file with 200, which HTTP allows a server to do.
        if (range == null || !range.matches("bytes=\\d+-\\d*")) {
            send(exchange, 200, type, bytes);
            return;
        }
        String[] r = range.substring(6).split("-", 2);
        int start = Integer.parseInt(r[0]);
        int end = r[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(r[1]), bytes.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        send(exchange, 206, type, Arrays.copyOfRange(bytes, start, end + 1));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
