/*
 * Stand-in for the SDK's backend, which cannot be had: its endpoints around the account.
 */
package stubs.backend;

import static stubs.backend.BackendServer.MAPPER;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.obj;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendState.Account;

/**
 * Endpoints of the stand-in for the SDK's backend (not the real thing) around the account: the
 * client config, auth, device registration, profile, communities, disruptions and the dashboard.
 */
final class AccountHandlers {

    private static final int MAX_SMS_FAILURES = 3;

    private final BackendState state;
    private final SecureRandom random = new SecureRandom();

    AccountHandlers(BackendState state) {
        this.state = state;
    }

    /**
     * GET config/{apiKey}: the client config for the server's api key, with an ETag the SDK sends
     * back as If-None-Match.
     */
    void serveConfig(Call c) throws IOException {
        if (!c.is("GET", "config/*")) {
            return;
        }
        if (!state.apiKey().equals(c.arg(0))) {
            c.fail(404, "unknown_api_key", "no client is configured for this api key");
            return;
        }
        JsonNode seed = state.seed();
        JsonNode legal = seed.path("legal");
        ObjectNode config = obj().put("client_id", seed.path("clientId").asText())
                .put("device_identifier_disabled", seed.path("deviceIdentifierDisabled").asBoolean());
        ObjectNode languages = obj().put("default", legal.path("defaultLanguage").asText("en"));
        languages.set("supported", legal.path("languages").deepCopy());
        ObjectNode terms = obj().put("url", state.url("files/legal/terms/{version}/{languageCode}"));
        terms.set("versions", legal.path("termsVersions").deepCopy());
        ObjectNode data = config.putObject("data").put("privacy_url", state.url("files/legal/privacy/{languageCode}"));
        data.set("languages", languages);
        data.set("terms", terms);
        for (String key : BackendServer.URL_BASE_KEYS) {
            config.put(key, state.url(key.substring(0, key.length() - "_url_base".length()) + "/"));
        }
        c.withETag(MAPPER.writeValueAsBytes(config));
    }

    boolean serve(Call c) throws IOException {
        switch (c.service) {
            case "auth":
                return serveAuth(c);
            case "device":
                if (c.is("POST", "v1/device")) {
                    c.account.deviceRegistration = (ObjectNode) c.json();
                    c.account.deviceTimezone = c.header("x-vibe-timezone");
                    return c.ok(null);
                }
                if (c.is("DELETE", "v1/device")) {
                    c.account.deviceRegistration = null;
                    return c.ok(null);
                }
                return false;
            case "profile":
                return serveProfile(c, c.account);
            case "dashboard":
                if (c.is("GET", "v1/publicUrl")) {
                    if (c.account.dashboardToken == null) {
                        c.account.dashboardToken = UUID.randomUUID().toString();
                    }
                    return c.ok(TextNode.valueOf(state.url("files/dashboard/" + c.account.dashboardToken)));
                }
                if (c.is("POST", "v1/qr-code")) {
                    // The code ends the dashboard session; the next public URL opens a new one.
                    c.account.dashboardCodes.add(c.json().path("code").asText(null));
                    c.account.dashboardToken = null;
                    return c.ok(null);
                }
                return false;
            default:
                return false;
        }
    }

    private boolean serveAuth(Call c) throws IOException {
        if (c.is("POST", "v1/oauth/register")) {
            Account account = state.createAccount(UUID.randomUUID().toString());
            return c.reply(200, session(account));
        }
        if (c.is("POST", "v2/oauth/accounts")) {
            JsonNode payload = BackendState.jwtPayload(rawJwt(c));
            if (payload == null) {
                return c.fail(401, "invalid_token", "the JWT is malformed");
            }
            Account account = state.accountOrCreate(payload.get("sub").asText());
            if (c.header("x-vibe-device-id") != null) {
                account.deviceId = c.header("x-vibe-device-id");
            }
            return c.ok(session(account));
        }
        if (c.is("POST", "v2/oauth/check")) {
            JsonNode payload = BackendState.jwtPayload(rawJwt(c));
            if (payload == null) {
                return c.fail(401, "invalid_token", "the JWT is malformed");
            }
            Account account = state.existingAccount(payload.get("sub").asText());
            String deviceId = c.header("x-vibe-device-id");
            boolean changed = account != null && account.deviceId != null && deviceId != null
                    && !account.deviceId.equals(deviceId);
            return c.ok(obj().put("userExists", account != null).put("deviceChange", changed));
        }
        if (c.is("POST", "v1/oauth/token")) {
            if (!"client_credentials".equals(c.query.get("grant_type"))) {
                return c.fail(400, "unsupported_grant_type", "grant_type must be client_credentials");
            }
            String jwt = c.header("x-vibe-jwt");
            JsonNode payload = BackendState.jwtPayload(jwt);
            Account account = payload == null || !state.isIssued(jwt.trim()) ? null
                    : state.existingAccount(payload.get("sub").asText());
            if (account == null) {
                return c.fail(401, "invalid_client", "Bad client credentials");
            }
            return c.reply(200, obj().put("access_token", state.issueAccessToken(account.vid))
                    .put("token_type", "bearer").put("expires_in", BackendState.TOKEN_SECONDS).put("scope", "sdk"));
        }
        if (c.is("POST", "v1/code")) {
            String number = c.json().path("mobileNumber").asText("");
            if (number.isBlank()) {
                return c.fail(400, "invalid_mobile_number", "mobileNumber is missing");
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            state.smsCodes.put(number, code);
            state.smsSent.add(number + " " + code);
            state.smsFailures.remove(number);
            return c.ok(null);
        }
        if (c.is("POST", "v1/verify")) {
            JsonNode body = c.json();
            String number = body.path("mobileNumber").asText("");
            String expected = state.smsCodes.get(number);
            if (expected == null) {
                return c.fail(400, "invalid_code", "no code was sent to this number");
            }
            if (state.smsFailures.getOrDefault(number, 0) >= MAX_SMS_FAILURES) {
                return c.fail(403, "too_many_attempts", "maximum failed verification attempts reached");
            }
            if (!expected.equals(body.path("code").asText())) {
                state.smsFailures.merge(number, 1, Integer::sum);
                return c.fail(400, "invalid_code", "the code does not match");
            }
            state.smsCodes.remove(number);
            String vid = UUID.nameUUIDFromBytes(("tel:" + number).getBytes(StandardCharsets.UTF_8)).toString();
            Account account = state.accountOrCreate(vid);
            account.phoneNumber = number;
            account.profile.put("phoneNumber", number).put("phoneNumberVerified", true);
            return c.ok(session(account));
        }
        if (c.is("POST", "v1/account/deactivate")) {
            Account account = state.accountForBearer(c.header("authorization"));
            if (account == null) {
                return c.fail(401, "invalid_token", "missing, unknown or expired access token");
            }
            state.deactivate(account);
            return c.ok(null);
        }
        return false;
    }

    /** The JWT of a raw text body, or of a body that is one JSON string. */
    private static String rawJwt(Call c) throws IOException {
        String text = c.text().trim();
        return text.startsWith("\"") ? MAPPER.readTree(text).asText() : text;
    }

    private ObjectNode session(Account account) {
        return obj().put("jwt", state.issueJwt(account.vid)).put("vid", account.vid);
    }

    private boolean serveProfile(Call c, Account account) throws IOException {
        if (c.is("GET", "v2/profile")) {
            return c.ok(account.profile);
        }
        if (c.is("POST", "v2/profile")) {
            Map<String, byte[]> parts = c.parts();
            if (parts.containsKey("profile")) {
                ObjectNode sent = (ObjectNode) MAPPER.readTree(parts.get("profile"));
                sent.remove(Set.of("imageUrl", "imageURL", "imageData"));
                if (account.profile.has("imageUrl")) {
                    sent.set("imageUrl", account.profile.get("imageUrl"));
                }
                account.profile = sent;
            }
            saveImage(account, parts.get("image"));
            return c.ok(account.profile);
        }
        if (c.is("GET", "v1/profile")) {
            return c.ok(legacyProfile(account));
        }
        if (c.is("POST", "v1/profile")) {
            Map<String, byte[]> parts = c.parts();
            if (parts.containsKey("name")) {
                account.profile.put("firstName", new String(parts.get("name"), StandardCharsets.UTF_8));
            }
            saveImage(account, parts.get("image"));
            return c.ok(legacyProfile(account));
        }
        if (c.is("GET", "v1/profile/highlights")) {
            ArrayNode statistics = arr();
            statistics.add(statistic("journeys", "BOOKMARKS", account.bookmarks.size() + account.intentBookmarks.size()));
            statistics.add(statistic("places", "USER_PLACES", account.places.size()));
            statistics.add(statistic("timeline", "WAYPOINTS", account.waypoints.size()));
            statistics.add(statistic("communities", "SUBSCRIBED",
                    account.subscriptions.values().stream().filter("SUBSCRIBED"::equals).count()));
            ObjectNode highlights = obj();
            highlights.set("statistics", statistics);
            return c.ok(highlights);
        }
        if (c.is("GET", "v2/communities")) {
            ArrayNode campaigns = arr();
            for (JsonNode community : state.seedList("communities")) {
                campaigns.add(community(community, account, false));
            }
            c.headers.put("Cache-Control", "no-cache, no-store");
            return c.ok(campaigns);
        }
        if (c.is("GET", "v1/communities")) {
            ArrayNode communities = arr();
            for (JsonNode community : state.seedList("communities")) {
                communities.add(community(community, account, true));
            }
            return c.ok(communities);
        }
        if (c.is("PATCH", "v1/communities/*/subscription")) {
            String id = c.arg(0);
            if (state.seedItem("communities", id) == null) {
                return c.fail(404, "not_found", "no community " + id);
            }
            String status = c.json().path("subscriptionStatus").asText();
            if (!"SUBSCRIBED".equals(status) && !"NOT_SUBSCRIBED".equals(status)) {
                return c.fail(400, "invalid_status", "subscriptionStatus must be SUBSCRIBED or NOT_SUBSCRIBED");
            }
            account.subscriptions.put(id, status);
            return c.ok(null);
        }
        if (c.is("GET", "v1/disruptions")) {
            return c.ok(muteSetting(account));
        }
        if (c.is("POST", "v1/disruptions")) {
            JsonNode global = c.json().path("global");
            account.muted = global.path("notificationsMuted").asBoolean();
            account.mutedUntil = global.path("mutedUntil").asLong();
            return c.ok(muteSetting(account));
        }
        return false;
    }

    private void saveImage(Account account, byte[] image) {
        if (image == null) {
            return;
        }
        account.image = image;
        account.imageVersion++;
        account.profile.put("imageUrl", state.url("files/profile/" + account.vid + "/" + account.imageVersion + ".png"));
    }

    private ObjectNode legacyProfile(Account account) {
        String name = (account.profile.path("firstName").asText("") + " " + account.profile.path("lastName").asText("")).trim();
        ObjectNode legacy = obj().put("vid", account.vid).put("createdDate", account.created);
        if (!name.isEmpty()) {
            legacy.put("name", name);
        }
        if (account.profile.has("imageUrl")) {
            legacy.set("imageUrl", account.profile.get("imageUrl"));
        }
        return legacy;
    }

    private static ObjectNode statistic(String group, String name, long value) {
        return obj().put("group", group).put("name", name).put("value", value);
    }

    /**
     * A seed community with the account's subscription state, as v2's Campaign or, for v1, as
     * Community (which also has "title" and "text").
     */
    private ObjectNode community(JsonNode seed, Account account, boolean legacy) {
        String id = seed.path("id").asText();
        String logo = state.url(seed.path("logo").asText());
        String background = state.url(seed.path("backgroundImage").asText());
        ObjectNode community = obj().put("id", id).put("name", seed.path("name").asText())
                .put("description", seed.path("description").asText()).put("category", seed.path("category").asText())
                .put("status", account.subscriptions.getOrDefault(id, "NOT_SUBSCRIBED"))
                .put("terms", state.url(seed.path("terms").asText()))
                .put("logo", logo).put("logoAlternative", state.url(seed.path("logoAlternative").asText(logo)))
                .put("backgroundImage", background)
                .put("backgroundImageAlternative", state.url(seed.path("backgroundImageAlternative").asText(background)))
                .put("backgroundColor", seed.path("backgroundColor").asText("#FFFFFF"));
        for (String bound : List.of("activeFrom", "activeTo")) {
            if (seed.has(bound)) {
                community.put(bound, BackendState.millis(seed.get(bound)));
            }
        }
        if (legacy) {
            community.put("title", seed.path("name").asText()).put("text", seed.path("description").asText());
        }
        return community;
    }

    /** The mute setting; a mute whose end has passed reads as not muted. */
    private static ObjectNode muteSetting(Account account) {
        boolean muted = account.muted && (account.mutedUntil <= 0 || account.mutedUntil > System.currentTimeMillis());
        ObjectNode global = obj().put("notificationsMuted", muted);
        if (muted && account.mutedUntil > 0) {
            global.put("mutedUntil", account.mutedUntil);
        }
        ObjectNode setting = obj();
        setting.set("global", global);
        return setting;
    }
}
