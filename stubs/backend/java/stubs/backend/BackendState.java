/*
 * Stand-in for the SDK's backend, which cannot be had: what the server keeps in memory.
 */
package stubs.backend;

import static stubs.backend.BackendServer.MAPPER;
import static stubs.backend.BackendServer.obj;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the stand-in for the SDK's backend (not the real thing) keeps in memory: the seed data,
 * the accounts with everything their devices sent, the issued tokens, SMS codes, sensor uploads
 * and SDK events. Requests are served one at a time while holding this object's monitor; the
 * public read methods take the same monitor.
 */
public final class BackendState {

    /** Lifetime of an access token, as "expires_in" tells the SDK. */
    static final int TOKEN_SECONDS = 3600;

    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();

    private final String apiKey;
    private final JsonNode seed;
    private final String baseUrl;
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokenAccounts = new HashMap<>();
    private final Map<String, Long> tokenExpiries = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Integer> smsFailures = new HashMap<>();
    /** Each SMS "sent", as "number code", in order. */
    final List<String> smsSent = new ArrayList<>();
    final List<JsonNode> sensorUploads = new ArrayList<>();
    final List<JsonNode> sdkEvents = new ArrayList<>();
    /** Each request as "METHOD /path" with its answer's status, in the order answered. */
    final List<String> requests = new ArrayList<>();
    /** The If-None-Match of each v2/still-sailing request, in order; "" when it had none. */
    final List<String> sensingConfigConditions = new ArrayList<>();
    /** Nudges the backend has withdrawn from every feed. */
    final Set<String> endedCampaigns = new LinkedHashSet<>();
    final long startedAt = System.currentTimeMillis();

    BackendState(String apiKey, JsonNode seed, String baseUrl) {
        this.apiKey = apiKey;
        this.seed = seed;
        this.baseUrl = baseUrl;
        random.nextBytes(secret);
    }

    /**
     * One account: its identity, device, profile and the data its devices sent.
     */
    public static final class Account {
        final String vid;
        final long created = System.currentTimeMillis();
        String phoneNumber;
        String deviceId;
        ObjectNode deviceRegistration;
        /** The time zone the device named (x-vibe-timezone) when it last sent its registration. */
        String deviceTimezone;
        ObjectNode profile = obj();
        byte[] image;
        int imageVersion;
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        boolean muted;
        long mutedUntil;
        final Map<String, ObjectNode> bookmarks = new LinkedHashMap<>();
        final Map<String, ObjectNode> intentBookmarks = new LinkedHashMap<>();
        final Map<String, ObjectNode> places = new LinkedHashMap<>();
        final Map<String, ObjectNode> waypoints = new LinkedHashMap<>();
        final Map<String, ObjectNode> feedback = new HashMap<>();
        final Set<String> hiddenFeedItems = new LinkedHashSet<>();
        final List<JsonNode> stays = new ArrayList<>();
        final List<JsonNode> journeyEvents = new ArrayList<>();
        /** "stay" or "journey": which of the two lists got the latest entry. */
        String lastContext;
        String dashboardToken;
        final List<String> dashboardCodes = new ArrayList<>();

        Account(String vid) {
            this.vid = vid;
        }

        public String vid() {
            return vid;
        }

        public String deviceId() {
            return deviceId;
        }

        public String phoneNumber() {
            return phoneNumber;
        }

        public JsonNode deviceRegistration() {
            return deviceRegistration == null ? null : deviceRegistration.deepCopy();
        }

        public String deviceTimezone() {
            return deviceTimezone;
        }

        public JsonNode profile() {
            return profile.deepCopy();
        }

        public byte[] profileImage() {
            return image == null ? null : image.clone();
        }

        public Map<String, String> subscriptions() {
            return Map.copyOf(subscriptions);
        }

        public boolean notificationsMuted() {
            return muted;
        }

        public List<JsonNode> bookmarks() {
            return List.copyOf(bookmarks.values());
        }

        public List<JsonNode> intentBookmarks() {
            return List.copyOf(intentBookmarks.values());
        }

        public List<JsonNode> places() {
            return List.copyOf(places.values());
        }

        public List<JsonNode> waypoints() {
            return List.copyOf(waypoints.values());
        }

        public List<JsonNode> stays() {
            return List.copyOf(stays);
        }

        public List<JsonNode> journeyEvents() {
            return List.copyOf(journeyEvents);
        }

        public List<String> dashboardCodes() {
            return List.copyOf(dashboardCodes);
        }
    }

    // Read access for tests.

    public String apiKey() {
        return apiKey;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public synchronized List<Account> accounts() {
        return List.copyOf(accounts.values());
    }

    public synchronized Account account(String vid) {
        return accounts.get(vid);
    }

    /** The code last "sent" by SMS to the number, or null. */
    public synchronized String smsCode(String mobileNumber) {
        return smsCodes.get(mobileNumber);
    }

    public synchronized List<String> smsSent() {
        return List.copyOf(smsSent);
    }

    /** Lets every issued access token expire, so the SDK's next call has to renew its token. */
    public synchronized void expireAccessTokens() {
        tokenExpiries.replaceAll((token, expiry) -> 0L);
    }

    /** Withdraws a campaign's nudge: it leaves every account's feed from the next request on. */
    public synchronized void endCampaign(String nudgeId) {
        endedCampaigns.add(nudgeId);
    }

    /** The If-None-Match of each v2/still-sailing request, in order; "" when it had none. */
    public synchronized List<String> sensingConfigConditions() {
        return List.copyOf(sensingConfigConditions);
    }

    /** The request bodies of v2/sensor-data, in the order received. */
    public synchronized List<JsonNode> sensorUploads() {
        return List.copyOf(sensorUploads);
    }

    public synchronized int sensorUploadCount() {
        return sensorUploads.size();
    }

    /** How many records all sensor uploads held together, over all monitors. */
    public synchronized int sensorRecordCount() {
        int count = 0;
        for (JsonNode upload : sensorUploads) {
            for (JsonNode value : upload) {
                count += value.isArray() ? value.size() : 0;
            }
        }
        return count;
    }

    /** The events of v1/sdk-events, each with "deviceId" and "vid" (null for the app client) added. */
    public synchronized List<JsonNode> sdkEvents() {
        return List.copyOf(sdkEvents);
    }

    public synchronized List<String> requests() {
        return List.copyOf(requests);
    }

    public synchronized JsonNode deviceRegistration(String vid) {
        Account account = accounts.get(vid);
        return account == null ? null : account.deviceRegistration();
    }

    // Accounts and tokens.

    /**
     * A new account. It starts with the seed's places (as places the backend detected) and the
     * seed's subscription states.
     */
    Account createAccount(String vid) {
        Account account = new Account(vid);
        for (JsonNode place : seedList("places")) {
            ObjectNode userPlace = obj().put("id", place.path("id").asText()).put("lat", place.path("lat").asDouble())
                    .put("lon", place.path("lon").asDouble()).put("name", place.path("name").asText())
                    .put("timezone", seed.path("timezone").asText("UTC")).put("source", "SYSTEM");
            if (place.has("address")) {
                userPlace.set("address", place.get("address").deepCopy());
            }
            userPlace.set("placeDetectionDetails", obj().put("radius", place.path("radius").asDouble(100)));
            userPlace.set("labels", place.has("labels") ? place.get("labels").deepCopy() : BackendServer.arr());
            account.places.put(userPlace.get("id").asText(), userPlace);
        }
        for (JsonNode community : seedList("communities")) {
            account.subscriptions.put(community.path("id").asText(), community.path("status").asText("NOT_SUBSCRIBED"));
        }
        accounts.put(vid, account);
        return account;
    }

    Account accountOrCreate(String vid) {
        Account account = accounts.get(vid);
        return account != null ? account : createAccount(vid);
    }

    Account existingAccount(String vid) {
        return accounts.get(vid);
    }

    void deactivate(Account account) {
        accounts.remove(account.vid);
        tokenAccounts.values().removeIf(account.vid::equals);
    }

    /** A JWT signed by this server whose "sub" is the account's vid. */
    String issueJwt(String vid) {
        String header = B64URL.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = B64URL.encodeToString(obj().put("sub", vid).put("iss", baseUrl)
                .put("iat", System.currentTimeMillis() / 1000).toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + sign(header + "." + payload);
    }

    /** True when the JWT carries this server's signature. */
    boolean isIssued(String jwt) {
        int last = jwt.lastIndexOf('.');
        return last > 0 && sign(jwt.substring(0, last)).equals(jwt.substring(last + 1));
    }

    /**
     * The payload of a JWT of three base64url parts whose payload is a JSON object with a textual
     * "sub", or null for anything else.
     */
    static JsonNode jwtPayload(String jwt) {
        if (jwt == null) {
            return null;
        }
        String[] parts = jwt.trim().split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            for (String part : parts) {
                if (part.isEmpty()) {
                    return null;
                }
                Base64.getUrlDecoder().decode(part);
            }
            JsonNode payload = MAPPER.readTree(Base64.getUrlDecoder().decode(parts[1]));
            return payload != null && payload.isObject() && payload.path("sub").isTextual()
                    && !payload.get("sub").asText().isEmpty() ? payload : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    String issueAccessToken(String vid) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = B64URL.encodeToString(bytes);
        tokenAccounts.put(token, vid);
        tokenExpiries.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
        return token;
    }

    /** The account of a live access token in an "Authorization: Bearer ..." value, or null. */
    Account accountForBearer(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = authorization.substring(7).trim();
        Long expiry = tokenExpiries.get(token);
        String vid = tokenAccounts.get(token);
        if (expiry == null || vid == null || expiry <= System.currentTimeMillis()) {
            return null;
        }
        return accounts.get(vid);
    }

    /** A secret only this server can tell apart, e.g. the code of an offer issued to an account. */
    String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return B64URL.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    String offerSecret(String vid, String nudgeId) {
        return HexFormat.of().formatHex(Base64.getUrlDecoder().decode(sign(vid + ":" + nudgeId))).substring(0, 16)
                .toUpperCase(Locale.ROOT);
    }

    String newId() {
        return UUID.randomUUID().toString();
    }

    // Seed data.

    JsonNode seed() {
        return seed;
    }

    List<JsonNode> seedList(String name) {
        List<JsonNode> items = new ArrayList<>();
        seed.path(name).forEach(items::add);
        return items;
    }

    JsonNode seedItem(String list, String id) {
        for (JsonNode item : seed.path(list)) {
            if (id != null && id.equals(item.path("id").asText())) {
                return item;
            }
        }
        return null;
    }

    /** A seed URL, resolved against the base URL when relative. */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Epoch millis of a seed time, given as an ISO-8601 instant or as epoch millis. */
    static long millis(JsonNode time) {
        return time.isNumber() ? time.asLong() : Instant.parse(time.asText()).toEpochMilli();
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
