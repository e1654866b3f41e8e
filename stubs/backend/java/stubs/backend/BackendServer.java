/*
 * Stand-in for the SDK's backend, which cannot be had: the local HTTP server that the tests and
 * the README's start command run in its place.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The stand-in for the SDK's backend, not the real thing: a local HTTP server on 127.0.0.1 that
 * answers the endpoints the SDK's Retrofit interfaces declare. Every service of the client config
 * gets its own path prefix ("agent_url_base" is served under "/agent/"), so the server knows which
 * service a request was meant for. Answers are computed from the request, the seed data and what
 * the server was sent before, which it keeps in memory ({@link BackendState}).
 */
public final class BackendServer {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The base URL keys the client config carries, one per service.
     */
    static final List<String> URL_BASE_KEYS = List.of("agent_url_base", "waypoints_url_base",
            "routing_url_base", "routes_url_base", "lifegraph_url_base", "wallet_url_base",
            "geocoding_app_url_base", "routing_app_url_base", "user_place_url_base",
            "vehicle_url_base", "voucher_url_base", "fact_url_base", "attach_url_base",
            "dashboard_url_base", "timeline_url_base", "profile_url_base", "metrics_url_base",
            "bookmark_url_base", "auth_url_base", "sensing_url_base", "device_url_base",
            "metrics_app_url_base", "broadcast_url_base");

    /** How a service authenticates its requests. */
    private enum Access { NONE, BEARER, APP_KEY }

    private static final Map<String, Access> ACCESS = new HashMap<>();

    static {
        for (String key : URL_BASE_KEYS) {
            ACCESS.put(key.substring(0, key.length() - "_url_base".length()), Access.BEARER);
        }
        ACCESS.put("auth", Access.NONE);
        ACCESS.put("geocoding_app", Access.APP_KEY);
        ACCESS.put("routing_app", Access.APP_KEY);
        ACCESS.put("metrics_app", Access.APP_KEY);
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final BackendState state;
    private final AccountHandlers accounts;
    private final ContentHandlers content;
    private final MobilityHandlers mobility;

    private BackendServer(String apiKey, JsonNode seed, int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.state = new BackendState(apiKey, seed, baseUrl);
        this.accounts = new AccountHandlers(state);
        this.content = new ContentHandlers(state);
        this.mobility = new MobilityHandlers(state);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server on a free port that accepts the given api key, with the seed data of the
     * given file.
     */
    public static BackendServer start(String apiKey, Path seedFile) throws IOException {
        return start(apiKey, seedFile, 0);
    }

    /**
     * Starts a server on the given port (0 picks a free one).
     */
    public static BackendServer start(String apiKey, Path seedFile, int port) throws IOException {
        return new BackendServer(apiKey, MAPPER.readTree(Files.readAllBytes(seedFile)), port);
    }

    /**
     * "http://127.0.0.1:PORT/", the base of the config call and of every service.
     */
    public String baseUrl() {
        return baseUrl;
    }

    /**
     * What the server keeps; tests read it.
     */
    public BackendState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Runs the server until the process ends: args are the api key, the seed file and optionally
     * the port.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: BackendServer <apiKey> <seed.json> [port]");
            System.exit(2);
        }
        BackendServer backend = start(args[0], Path.of(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println(backend.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            Call call = new Call(exchange);
            try {
                synchronized (state) {
                    route(call);
                }
            } catch (IOException | RuntimeException e) {
                // A body that cannot be read as the endpoint expects.
                call.fail(400, "invalid_request", String.valueOf(e.getMessage()));
            }
            if (!call.answered) {
                call.fail(404, "not_found", call.method + " /" + String.join("/", call.segments));
            }
            synchronized (state) {
                state.requests.add(call.method + " " + exchange.getRequestURI().getPath() + " " + exchange.getResponseCode());
            }
        }
    }

    private void route(Call call) throws IOException {
        if (call.segments.isEmpty()) {
            return;
        }
        String service = call.segments.get(0);
        if ("config".equals(service)) {
            accounts.serveConfig(call);
            return;
        }
        if ("files".equals(service)) {
            call.shift();
            content.serveFile(call);
            return;
        }
        Access access = ACCESS.get(service);
        if (access == null) {
            return;
        }
        call.shift();
        call.service = service;
        if (access == Access.BEARER) {
            call.account = state.accountForBearer(call.header("Authorization"));
            if (call.account == null) {
                call.headers.put("WWW-Authenticate", "Bearer");
                call.fail(401, "invalid_token", "missing, unknown or expired access token");
                return;
            }
        } else if (access == Access.APP_KEY && !state.apiKey().equals(call.header("X-Vibe-API-Key"))) {
            call.fail(401, "invalid_api_key", "X-Vibe-API-Key does not match");
            return;
        }
        if (!accounts.serve(call) && !content.serve(call)) {
            mobility.serve(call);
        }
    }

    /** The quoted entity tag of a body: a hash of its bytes. */
    static String etag(byte[] body) {
        try {
            return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body)).substring(0, 32) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    static ArrayNode arr() {
        return MAPPER.createArrayNode();
    }

    /**
     * One request: its parts, the account of its bearer token, and the means to answer it.
     */
    static final class Call {
        final String method;
        final List<String> segments;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final byte[] body;
        private final HttpExchange exchange;
        private final List<String> args = new ArrayList<>();
        String service;
        BackendState.Account account;
        boolean answered;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            this.segments = new ArrayList<>();
            for (String segment : rawPath.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
                }
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            InputStream in = exchange.getRequestBody();
            byte[] raw = in.readAllBytes();
            if ("gzip".equalsIgnoreCase(header("Content-Encoding")) && raw.length > 0) {
                try (InputStream unzipped = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                    raw = unzipped.readAllBytes();
                }
            }
            this.body = raw;
        }

        void shift() {
            segments.remove(0);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /**
         * True when the method matches and the path matches the pattern, whose "*" segments are
         * captured as {@link #arg(int)}.
         */
        boolean is(String verb, String pattern) {
            if (answered || !verb.equals(method)) {
                return false;
            }
            String[] parts = pattern.split("/");
            if (parts.length != segments.size()) {
                return false;
            }
            List<String> captured = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    captured.add(segments.get(i));
                } else if (!parts[i].equals(segments.get(i))) {
                    return false;
                }
            }
            args.clear();
            args.addAll(captured);
            return true;
        }

        String arg(int index) {
            return args.get(index);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonNode json() throws IOException {
            return body.length == 0 ? obj() : MAPPER.readTree(body);
        }

        /** Answers {"success":true,"data":data}. */
        boolean ok(JsonNode data) throws IOException {
            ObjectNode envelope = obj().put("success", true);
            if (data != null) {
                envelope.set("data", data);
            }
            return reply(200, envelope);
        }

        boolean reply(int status, JsonNode json) throws IOException {
            return bytes(status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(json));
        }

        /** Answers an error body as the SDK's ErrorResponse reads it. */
        boolean fail(int status, String error, String description) throws IOException {
            return reply(status, obj().put("success", false).put("error", error)
                    .put("error_description", description));
        }

        boolean bytes(int status, String contentType, byte[] bytes) throws IOException {
            headers.put("Content-Type", contentType);
            return send(status, bytes);
        }

        /**
         * Answers a JSON body with its hash as ETag, or 304 without a body when If-None-Match
         * names that hash already.
         */
        boolean withETag(byte[] json) throws IOException {
            String etag = etag(json);
            headers.put("ETag", etag);
            String known = header("If-None-Match");
            if (known != null && etag.equals(known.replaceFirst("^W/", "").trim())) {
                return empty(304);
            }
            return bytes(200, "application/json; charset=utf-8", json);
        }

        /** The parts of a multipart/form-data body by their names. */
        Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            String type = String.valueOf(header("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!boundary.find()) {
                return parts;
            }
            byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                    break;
                }
                int headerEnd = indexOf(body, blank, start);
                int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + blank.length);
                if (next < 0) {
                    break;
                }
                String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(partHeaders);
                if (name.find()) {
                    // The content ends with the CRLF before the next delimiter.
                    parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + blank.length, next - 2));
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** Answers without a body (e.g. 304). */
        boolean empty(int status) throws IOException {
            return send(status, null);
        }

        private boolean send(int status, byte[] bytes) throws IOException {
            if (answered) {
                return true;
            }
            answered = true;
            headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
            // The server drops an idle connection after 30 s, while the client's pool would reuse
            // it for 5 min: each connection serves one request.
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            return true;
        }
    }
}
