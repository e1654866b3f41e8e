/*
 * Stand-in for the SDK's backend, which cannot be had: its endpoints around content.
 */
package stubs.backend;

import static stubs.backend.BackendServer.MAPPER;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.obj;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendState.Account;

/**
 * Endpoints of the stand-in for the SDK's backend (not the real thing) around content: the feed
 * and vouchers, journey bookmarks, user places (GraphQL), facts, timeline, waypoints, journey
 * predictions, and the files (images, legal pages, dashboard) its answers link to.
 */
final class ContentHandlers {

    private static final Set<String> WEEKDAYS = Set.of("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY");
    private static final Set<String> WEEKEND = Set.of("SATURDAY", "SUNDAY");

    private final BackendState state;

    ContentHandlers(BackendState state) {
        this.state = state;
    }

    boolean serve(Call c) throws IOException {
        Account account = c.account;
        switch (c.service) {
            case "agent":
                return serveFeed(c, account);
            case "voucher":
                if (c.is("GET", "v1/voucher/image")) {
                    String secret = c.query.get("secret");
                    for (JsonNode nudge : state.seedList("nudges")) {
                        if ("OFFER".equals(nudge.path("type").asText())
                                && state.offerSecret(account.vid, nudge.path("id").asText()).equals(secret)) {
                            return c.ok(TextNode.valueOf(Base64.getEncoder().encodeToString(barcode(secret))));
                        }
                    }
                    return c.fail(404, "not_found", "no offer with this secret");
                }
                return false;
            case "bookmark":
                return serveBookmarks(c, account);
            case "user_place":
                if (c.is("POST", "graphql")) {
                    return c.reply(200, graphql(account, c.json().path("query").asText()));
                }
                return false;
            case "fact":
                return serveFacts(c, account);
            case "timeline":
                return serveTimeline(c, account);
            case "waypoints":
                if (c.is("POST", "v1/waypoints")) {
                    ObjectNode waypoint = (ObjectNode) c.json();
                    waypoint.put("id", state.newId()).put("receivedTimestamp", System.currentTimeMillis());
                    account.waypoints.put(waypoint.get("id").asText(), waypoint);
                    return c.ok(waypoint);
                }
                return false;
            case "lifegraph":
                if (c.is("GET", "v1/journey-predictions")) {
                    return c.ok(predictions(account, Double.parseDouble(c.query.get("latitude")),
                            Double.parseDouble(c.query.get("longitude"))));
                }
                return false;
            default:
                return false;
        }
    }

    // Feed and vouchers.

    private boolean serveFeed(Call c, Account account) throws IOException {
        if (c.is("GET", "v2/feed")) {
            boolean nudge2 = "nudge:2".equals(c.header("X-Vibe-Accept-Content-Templates"));
            boolean legacyNudges = !nudge2 && String.valueOf(c.header("X-Vibe-Accept-Content-Templates")).contains("nudge:");
            ArrayNode groups = arr();
            ArrayNode nudgeItems = arr();
            for (JsonNode community : state.seedList("communities")) {
                String communityId = community.path("id").asText();
                if (!"SUBSCRIBED".equals(account.subscriptions.get(communityId))) {
                    continue;
                }
                ArrayNode items = arr();
                for (JsonNode nudge : state.seedList("nudges")) {
                    if (communityId.equals(nudge.path("communityId").asText())
                            && !account.hiddenFeedItems.contains(nudge.path("id").asText())
                            && !state.endedCampaigns.contains(nudge.path("id").asText())
                            && expiry(nudge) > System.currentTimeMillis()) {
                        items.add(nudge2 ? feedItem(account, nudge, 1.0 - items.size() * 0.1)
                                : legacyFeedItem(nudge, 1.0 - items.size() * 0.1));
                        if (legacyNudges) {
                            nudgeItems.add(legacyNudgeItem(community, nudge, 1.0 - nudgeItems.size() * 0.1));
                        }
                    }
                }
                if (!items.isEmpty()) {
                    ObjectNode group = groups.addObject().put("id", communityId).put("score", 1.0)
                            .put("lastUpdated", state.startedAt);
                    group.set("feedItems", items);
                }
            }
            ObjectNode data = obj();
            data.set("groups", groups);
            if (!nudge2) {
                data.set("nudgeItems", nudgeItems);
            }
            c.headers.put("Cache-Control", "max-age=300");
            return c.ok(data);
        }
        if (c.is("DELETE", "v2/feed/items/*")) {
            if (state.seedItem("nudges", c.arg(0)) == null) {
                return c.fail(404, "not_found", "no feed item " + c.arg(0));
            }
            account.hiddenFeedItems.add(c.arg(0));
            return c.ok(null);
        }
        return false;
    }

    /** When a nudge leaves the feed: an offer after its validity, anything else a week from now. */
    private long expiry(JsonNode nudge) {
        return nudge.has("validDays") ? state.startedAt + Duration.ofDays(nudge.get("validDays").asLong()).toMillis()
                : System.currentTimeMillis() + Duration.ofDays(7).toMillis();
    }

    /** A feed item of template "nudge:2": the nudge of a community, INFO or OFFER. */
    private ObjectNode feedItem(Account account, JsonNode nudge, double score) {
        String id = nudge.path("id").asText();
        ObjectNode content = obj().put("type", nudge.path("type").asText("INFO"))
                .put("style", nudge.path("style").asText("DEFAULT"))
                .put("title", nudge.path("title").asText()).put("text", nudge.path("text").asText())
                .put("detailUrl", state.url("files/nudge/" + id))
                .put("imageUrl", state.url(nudge.path("imageUrl").asText()))
                .put("backgroundColor", nudge.path("backgroundColor").asText("#FFFFFF"));
        if (nudge.has("imageDescription")) {
            content.put("imageDescription", nudge.get("imageDescription").asText());
        }
        ArrayNode actions = content.putArray("actions");
        for (JsonNode action : nudge.path("actions")) {
            actions.addObject().put("type", action.path("type").asText("GENERIC"))
                    .put("title", action.path("title").asText()).put("url", state.url(action.path("url").asText()))
                    .put("target", action.path("target").asText("BROWSER"));
        }
        if ("OFFER".equals(nudge.path("type").asText())) {
            content.put("icon", state.url(nudge.path("icon").asText()))
                    .put("title2", nudge.path("title2").asText()).put("text2", nudge.path("text2").asText())
                    .put("redeemText", nudge.path("redeemText").asText())
                    .put("secret", state.offerSecret(account.vid, id)).put("expires", expiry(nudge));
        }
        ObjectNode details = obj().put("communityId", nudge.path("communityId").asText());
        details.set("content", content);
        ObjectNode template = obj().put("templateVersionedType", "nudge:2");
        template.set("details", details);
        ObjectNode item = obj().put("id", id).put("score", score).put("lastUpdated", state.startedAt)
                .put("expires", expiry(nudge)).put("vibeType", "nudge");
        item.putObject("content").set("template", template);
        if (nudge.has("constraints")) {
            ObjectNode constraints = nudge.get("constraints").deepCopy();
            JsonNode range = constraints.path("withinTimeRange");
            for (String bound : List.of("from", "to")) {
                if (range.has(bound)) {
                    ((ObjectNode) range).put(bound, BackendState.millis(range.get(bound)));
                }
            }
            item.set("constraints", constraints);
        }
        return item;
    }

    /** A nudge of the deprecated feed's "nudgeItems", whose content is a nudge content template. */
    private ObjectNode legacyNudgeItem(JsonNode community, JsonNode nudge, double score) {
        String id = nudge.path("id").asText();
        ObjectNode item = obj().put("id", id).put("vibeType", "nudge").put("score", score)
                .put("lastUpdated", state.startedAt);
        item.putObject("content").putObject("nudge").put("type", "CAMPAIGN").put("text", nudge.path("text").asText())
                .put("imageUrl", state.url(nudge.path("imageUrl").asText()))
                .put("detailUrl", state.url("files/nudge/" + id))
                .put("detailContent", obj().put("terms-link", state.url(community.path("terms").asText())).toString());
        item.putArray("contentTemplates").add("nudge");
        return item;
    }

    /** A feed item of the deprecated feed, whose content is a basic content template. */
    private ObjectNode legacyFeedItem(JsonNode nudge, double score) {
        ObjectNode item = obj().put("id", nudge.path("id").asText()).put("vibeType", "nudge").put("score", score)
                .put("lastUpdated", state.startedAt).put("expires", expiry(nudge));
        item.putObject("content").putObject("basic").put("titleText", nudge.path("title").asText())
                .put("detailText", nudge.path("text").asText())
                .put("imageUrl", state.url(nudge.path("imageUrl").asText()));
        item.putArray("contentTemplates").add("basic");
        return item;
    }

    // Journey bookmarks and (deprecated) journey intent bookmarks.

    private boolean serveBookmarks(Call c, Account account) throws IOException {
        if (c.is("GET", "v2/journey-bookmarks")) {
            c.headers.put("Cache-Control", "no-cache, no-store");
            return c.ok(arr().addAll(account.bookmarks.values()));
        }
        if (c.is("GET", "v2/journey-bookmarks/*") || c.is("GET", "v1/journey-intents/*")) {
            ObjectNode bookmark = (c.segments.get(0).equals("v2") ? account.bookmarks : account.intentBookmarks).get(c.arg(0));
            return bookmark == null ? c.fail(404, "not_found", "no bookmark " + c.arg(0)) : c.ok(bookmark);
        }
        if (c.is("POST", "v1/journey-bookmarks") || c.is("POST", "v1/journey-intents")) {
            ObjectNode bookmark = (ObjectNode) c.json();
            if (!bookmark.path("intent").isObject()) {
                return c.fail(400, "invalid_request", "intent is missing");
            }
            if (bookmark.path("id").asText("").isEmpty()) {
                bookmark.put("id", state.newId());
            }
            if (!bookmark.has("createdTimestamp") && c.segments.get(1).equals("journey-bookmarks")) {
                bookmark.put("createdTimestamp", Instant.now().toString());
            }
            (c.segments.get(1).equals("journey-bookmarks") ? account.bookmarks : account.intentBookmarks)
                    .put(bookmark.get("id").asText(), bookmark);
            return c.ok(bookmark);
        }
        if (c.is("GET", "v1/journey-intents")) {
            return c.ok(arr().addAll(account.intentBookmarks.values()));
        }
        if (c.is("DELETE", "v1/journey-bookmarks/*") || c.is("DELETE", "v1/journey-intents/*")) {
            ObjectNode removed = (c.segments.get(1).equals("journey-bookmarks") ? account.bookmarks : account.intentBookmarks)
                    .remove(c.arg(0));
            return removed == null ? c.fail(404, "not_found", "no bookmark " + c.arg(0)) : c.ok(null);
        }
        return false;
    }

    // User places.

    /**
     * Runs the one operation of a GraphQL request on the account's places. The answer carries every
     * field of a place whatever the selection set asks for.
     */
    private ObjectNode graphql(Account account, String query) {
        GraphqlReader reader = new GraphqlReader(query);
        String operation = reader.operationName();
        ObjectNode args = reader.arguments();
        ObjectNode data = obj();
        switch (operation) {
            case "getUserPlaces":
                data.set(operation, arr().addAll(account.places.values()));
                break;
            case "newUserPlace": {
                ObjectNode place = obj().put("id", state.newId()).put("source", "USER");
                place.putObject("placeDetectionDetails").put("radius", 100.0);
                data.set(operation, updatePlace(place, args.path("userPlace")));
                account.places.put(place.get("id").asText(), place);
                break;
            }
            case "updateUserPlace": {
                ObjectNode place = account.places.get(args.path("userPlace").path("id").asText());
                if (place == null) {
                    return graphqlError("user place not found", "DataFetchingException");
                }
                data.set(operation, updatePlace(place, args.path("userPlace")));
                break;
            }
            case "deleteUserPlace":
                if (account.places.remove(args.path("id").asText()) == null) {
                    return graphqlError("user place not found", "DataFetchingException");
                }
                data.put(operation, args.path("id").asText());
                break;
            case "blockUserPlace": {
                ObjectNode place = account.places.get(args.path("id").asText());
                if (place == null) {
                    return graphqlError("user place not found", "DataFetchingException");
                }
                place.set("blockDetails", args.path("userPlaceBlockDetails").deepCopy());
                data.set(operation, place);
                break;
            }
            default:
                return graphqlError("unknown operation " + operation, "ValidationError");
        }
        ObjectNode answer = obj();
        answer.set("data", data);
        return answer;
    }

    private ObjectNode updatePlace(ObjectNode place, JsonNode input) {
        place.put("lat", input.path("lat").asDouble()).put("lon", input.path("lon").asDouble())
                .put("timezone", state.seed().path("timezone").asText("UTC"));
        for (String field : List.of("name", "address", "poi")) {
            if (input.path(field).isMissingNode() || input.path(field).isNull()) {
                place.remove(field);
            } else {
                place.set(field, input.get(field).deepCopy());
            }
        }
        place.set("labels", input.path("labels").isArray() ? input.get("labels").deepCopy() : arr());
        return place;
    }

    private static ObjectNode graphqlError(String message, String classification) {
        ObjectNode answer = obj();
        answer.putArray("errors").addObject().put("message", message).putObject("extensions")
                .put("classification", classification);
        return answer;
    }

    /**
     * Reads the operation of a GraphQL document such as
     * {@code mutation{blockUserPlace(id: "x",userPlaceBlockDetails:{reason:A,timestamp:1}){id}}}:
     * its name and its arguments as JSON (enum values become strings).
     */
    private static final class GraphqlReader {
        private final String text;
        private int at;

        GraphqlReader(String text) {
            this.text = text;
        }

        String operationName() {
            String word = name();
            if (word.equals("query") || word.equals("mutation")) {
                expect('{');
                word = name();
            }
            return word;
        }

        ObjectNode arguments() {
            ObjectNode args = obj();
            skipSpace();
            if (at < text.length() && text.charAt(at) == '(') {
                at++;
                while (!peek(')')) {
                    String key = name();
                    expect(':');
                    args.set(key, value());
                    peek(',');
                }
            }
            return args;
        }

        private JsonNode value() {
            skipSpace();
            char first = text.charAt(at);
            if (first == '"') {
                StringBuilder string = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char ch = text.charAt(at);
                    if (ch == '\\') {
                        ch = text.charAt(++at);
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch;
                    }
                    string.append(ch);
                }
                at++;
                return TextNode.valueOf(string.toString());
            }
            if (first == '{') {
                at++;
                ObjectNode object = obj();
                while (!peek('}')) {
                    String key = name();
                    expect(':');
                    object.set(key, value());
                    peek(',');
                }
                return object;
            }
            if (first == '[') {
                at++;
                ArrayNode list = arr();
                while (!peek(']')) {
                    list.add(value());
                    peek(',');
                }
                return list;
            }
            if (first == '-' || Character.isDigit(first)) {
                int start = at;
                while (at < text.length() && "-+.eE0123456789".indexOf(text.charAt(at)) >= 0) {
                    at++;
                }
                return MAPPER.getNodeFactory().numberNode(new BigDecimal(text.substring(start, at)));
            }
            String word = name();
            return word.equals("null") ? NullNode.getInstance()
                    : word.equals("true") || word.equals("false") ? BooleanNode.valueOf(word.equals("true"))
                    : TextNode.valueOf(word);
        }

        private String name() {
            skipSpace();
            int start = at;
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_')) {
                at++;
            }
            if (start == at) {
                throw new IllegalArgumentException("GraphQL syntax error at " + at);
            }
            return text.substring(start, at);
        }

        /** Consumes the char if it comes next. */
        private boolean peek(char ch) {
            skipSpace();
            if (at < text.length() && text.charAt(at) == ch) {
                at++;
                return true;
            }
            if (at >= text.length()) {
                throw new IllegalArgumentException("GraphQL document ends early");
            }
            return false;
        }

        private void expect(char ch) {
            if (!peek(ch)) {
                throw new IllegalArgumentException("GraphQL syntax error: expected " + ch + " at " + at);
            }
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }
    }

    // Facts.

    private boolean serveFacts(Call c, Account account) throws IOException {
        if (c.is("GET", "v1/facts/*")) {
            String label = c.arg(0);
            ArrayNode facts = arr();
            long now = System.currentTimeMillis();
            switch (label) {
                case "journey_intents":
                case "journey_weekday_preferences":
                case "journey_weekend_preferences":
                    for (ObjectNode bookmark : account.intentBookmarks.values()) {
                        ObjectNode intent = bookmark.get("intent").deepCopy();
                        Set<String> days = new HashSet<>();
                        intent.path("repeating").path("activeDays").forEach(day -> days.add(day.asText()));
                        boolean wanted = label.equals("journey_intents")
                                || days.stream().anyMatch(label.contains("weekday") ? WEEKDAYS::contains : WEEKEND::contains);
                        if (wanted) {
                            if (intent.path("id").asText("").isEmpty()) {
                                intent.put("id", bookmark.get("id").asText());
                            }
                            facts.add(fact(intent.get("id").asText(), label, "JOURNEY_INTENT", intent,
                                    intent.path("confidence").asText("LIKELY"), now + Duration.ofHours(1).toMillis()));
                        }
                    }
                    break;
                case "user_places":
                    for (JsonNode community : state.seedList("communities")) {
                        facts.add(fact(community.path("id").asText(), label, "SUBSCRIPTION",
                                subscription(account, community), "CERTAIN", now + Duration.ofHours(1).toMillis()));
                    }
                    break;
                case "user_state":
                    ObjectNode userState = userState(account);
                    facts.add(fact(userState.get("id").asText(), label, "USER_STATE_INFO", userState,
                            account.lastContext == null ? "UNLIKELY" : "LIKELY", now + Duration.ofMinutes(15).toMillis()));
                    break;
                default:
                    boolean named = state.seedItem("communities", label) != null;
                    for (JsonNode community : state.seedList("communities")) {
                        String id = community.path("id").asText();
                        if (named ? id.equals(label) : "SUBSCRIBED".equals(account.subscriptions.get(id))) {
                            facts.add(fact("initiative-" + id, label, "TIMELINE_INITIATIVE",
                                    initiative(account, community), "CERTAIN", now + Duration.ofHours(1).toMillis()));
                        }
                    }
            }
            return c.ok(facts);
        }
        if (c.is("POST", "v1/facts/stays")) {
            c.json().path("stays").forEach(account.stays::add);
            account.lastContext = "stay";
            return c.ok(null);
        }
        if (c.is("POST", "v1/facts/active-journey")) {
            account.journeyEvents.add(c.json());
            account.lastContext = "journey";
            return c.ok(null);
        }
        return false;
    }

    private ObjectNode fact(String id, String label, String type, JsonNode value, String confidence, long expires) {
        ObjectNode fact = obj().put("id", id).put("label", label).put("type", type)
                .put("lastModified", System.currentTimeMillis()).put("expires", expires).put("confidence", confidence);
        fact.set("value", value);
        return fact;
    }

    /** A community as the account's subscription; its offers are the vouchers. */
    private ObjectNode subscription(Account account, JsonNode community) {
        String id = community.path("id").asText();
        String status = account.subscriptions.getOrDefault(id, "NOT_SUBSCRIBED");
        ObjectNode subscription = obj().put("id", id).put("subscriptionStatus", status)
                .put("activeCard", "SUBSCRIBED".equals(status));
        ArrayNode vouchers = subscription.putArray("vouchers");
        for (JsonNode nudge : state.seedList("nudges")) {
            if ("SUBSCRIBED".equals(status) && "OFFER".equals(nudge.path("type").asText())
                    && id.equals(nudge.path("communityId").asText())) {
                ObjectNode voucher = vouchers.addObject().put("externalId", nudge.path("id").asText())
                        .put("imageUrl", state.url(nudge.path("imageUrl").asText()))
                        .put("status", expiry(nudge) > System.currentTimeMillis() ? "VALID" : "EXPIRED")
                        .put("expiryTimestamp", expiry(nudge));
                voucher.set("description", localized(nudge.path("title2").asText()));
            }
        }
        return subscription;
    }

    /**
     * Where the account is, from the latest of what its device reported: on a journey leg, at a
     * place, or idle.
     */
    private ObjectNode userState(Account account) {
        ObjectNode info = obj().put("id", "user_state-" + account.vid).put("state", "IDLE")
                .put("expires", Instant.now().plus(Duration.ofMinutes(15)).toString());
        if ("journey".equals(account.lastContext)) {
            JsonNode event = account.journeyEvents.get(account.journeyEvents.size() - 1);
            boolean ended = event.path("lastLeg").asBoolean() && "ARRIVAL".equals(event.path("legEndType").asText());
            if (!ended) {
                info.put("state", "ON_JOURNEY_LEG").put("journeyId", event.path("journeyId").asText())
                        .put("legId", event.path("legId").asText(null));
            }
            info.put("confidenceScore", 0.9);
        } else if ("stay".equals(account.lastContext)) {
            JsonNode stay = account.stays.get(account.stays.size() - 1);
            ObjectNode place = account.places.get(stay.path("placeId").asText());
            if ("ARRIVED".equals(stay.path("event").asText()) && place != null) {
                info.put("state", "AT_POI");
                info.set("poi", poi(place));
            }
            info.put("confidenceScore", 0.9);
        }
        return info;
    }

    private ObjectNode initiative(Account account, JsonNode community) {
        String id = community.path("id").asText();
        ObjectNode initiative = obj().put("id", "initiative-" + id).put("communityId", id).put("initiativeId", id)
                .put("goal", community.path("goal").asInt())
                .put("initiativeStartTimestamp", state.startedAt)
                .put("initiativeEndTimestamp", state.startedAt + Duration.ofDays(30).toMillis())
                .put("hasEligibleBookmarks", !account.bookmarks.isEmpty() || !account.intentBookmarks.isEmpty())
                .put("daysWithEligibleJourneys", account.waypoints.values().stream()
                        .map(w -> Instant.ofEpochMilli(created(w)).atZone(ZoneOffset.UTC).toLocalDate()).distinct().count());
        initiative.set("title", localized(community.path("name").asText()));
        initiative.set("description", localized(community.path("description").asText()));
        return initiative;
    }

    /** The text under each language of the seed (its texts are written in one language only). */
    private ObjectNode localized(String text) {
        ObjectNode texts = obj();
        for (JsonNode language : state.seed().path("legal").path("languages")) {
            texts.put(language.asText(), text);
        }
        return texts;
    }

    /** A user place as a Poi. */
    private static ObjectNode poi(ObjectNode place) {
        ObjectNode poi = obj().put("type", "POI").put("id", place.path("id").asText())
                .put("name", place.path("name").asText()).put("lat", place.path("lat").asDouble())
                .put("lon", place.path("lon").asDouble());
        if (place.has("address")) {
            poi.set("address", place.get("address"));
        }
        return poi;
    }

    // Timeline and waypoints.

    private boolean serveTimeline(Call c, Account account) throws IOException {
        if (c.is("GET", "v1/timeline")) {
            String types = c.query.getOrDefault("userActivityTypes", "WAYPOINT");
            long since = Long.parseLong(c.query.getOrDefault("sinceTimestamp", "0"));
            long before = Long.parseLong(c.query.getOrDefault("beforeTimestamp", Long.toString(Long.MAX_VALUE)));
            int limit = Integer.parseInt(c.query.getOrDefault("limit", "100"));
            boolean includeIncorrect = Boolean.parseBoolean(c.query.get("includeIncorrect"));
            List<ObjectNode> entries = new ArrayList<>();
            if (types.contains("WAYPOINT")) {
                for (ObjectNode waypoint : account.waypoints.values()) {
                    ObjectNode entry = timelineEntry(account, waypoint);
                    long time = entry.get("startTime").asLong();
                    boolean incorrect = !entry.path("feedback").path("correct").asBoolean(true);
                    if (time >= since && time < before && (includeIncorrect || !incorrect)) {
                        entries.add(entry);
                    }
                }
            }
            entries.sort(Comparator.comparingLong(e -> e.get("startTime").asLong()));
            ObjectNode data = obj();
            data.putArray("timelineEntries").addAll(entries.subList(0, Math.min(limit > 0 ? limit : 100, entries.size())));
            return c.ok(data);
        }
        if (c.is("GET", "v1/timeline/*")) {
            ObjectNode waypoint = account.waypoints.get(c.arg(0));
            return waypoint == null ? c.fail(404, "not_found", "no timeline entry " + c.arg(0))
                    : c.ok(timelineEntry(account, waypoint));
        }
        if (c.is("POST", "v1/timeline/*/feedback")) {
            if (!account.waypoints.containsKey(c.arg(0))) {
                return c.fail(404, "not_found", "no timeline entry " + c.arg(0));
            }
            JsonNode sent = c.json();
            ObjectNode feedback = obj().put("id", state.newId()).put("correct", sent.path("correct").asBoolean())
                    .put("createdTimestamp", System.currentTimeMillis());
            if (sent.hasNonNull("description")) {
                feedback.put("description", sent.get("description").asText());
            }
            account.feedback.put(c.arg(0), feedback);
            return c.ok(null);
        }
        return false;
    }

    private ObjectNode timelineEntry(Account account, ObjectNode waypoint) {
        long time = created(waypoint);
        String zone = waypoint.path("timezone").asText(state.seed().path("timezone").asText("UTC"));
        ObjectNode entry = obj().put("id", waypoint.get("id").asText()).put("startTime", time).put("startTimezone", zone)
                .put("endTime", time).put("endTimezone", zone);
        entry.set("userActivity", waypoint);
        if (account.feedback.containsKey(waypoint.get("id").asText())) {
            entry.set("feedback", account.feedback.get(waypoint.get("id").asText()));
        }
        return entry;
    }

    private static long created(JsonNode waypoint) {
        return waypoint.path("createdTimestamp").asLong(waypoint.path("receivedTimestamp").asLong());
    }

    // Journey predictions.

    /**
     * From where the device is to each of the account's other places, nearest first; labelled
     * places (home, work) count as likely.
     */
    private ArrayNode predictions(Account account, double lat, double lon) {
        ObjectNode here = null;
        List<ObjectNode> targets = new ArrayList<>();
        for (ObjectNode place : account.places.values()) {
            if (place.has("blockDetails")) {
                continue;
            }
            double distance = BackendState.distance(lat, lon, place.path("lat").asDouble(), place.path("lon").asDouble());
            if (distance <= place.path("placeDetectionDetails").path("radius").asDouble(100)) {
                here = place;
            } else {
                targets.add(place);
            }
        }
        ObjectNode departure = here != null ? placeJson(here)
                : obj().put("type", "PLACE").put("name", String.format(Locale.ROOT, "%.5f, %.5f", lat, lon))
                        .put("lat", lat).put("lon", lon);
        targets.sort(Comparator.comparing((ObjectNode p) -> p.path("labels").isEmpty())
                .thenComparingDouble(p -> BackendState.distance(lat, lon, p.path("lat").asDouble(), p.path("lon").asDouble())));
        ArrayNode predictions = arr();
        for (ObjectNode target : targets) {
            ObjectNode prediction = predictions.addObject().put("id", "prediction-" + target.path("id").asText())
                    .put("confidence", target.path("labels").isEmpty() ? "UNLIKELY" : "LIKELY");
            prediction.set("departurePlace", departure);
            prediction.set("arrivalPlace", placeJson(target));
            prediction.putObject("attributes").put("distance", Long.toString(Math.round(BackendState.distance(
                    lat, lon, target.path("lat").asDouble(), target.path("lon").asDouble()))));
        }
        return predictions;
    }

    private static ObjectNode placeJson(ObjectNode place) {
        ObjectNode json = poi(place);
        json.put("type", "PLACE");
        return json;
    }

    // Files the answers link to.

    void serveFile(Call c) throws IOException {
        if (c.is("GET", "img/*")) {
            int hash = c.arg(0).hashCode();
            int color = 0x404040 | (hash & 0xBFBFBF);
            c.bytes(200, "image/png", png(64, 64, (x, y) -> (x / 8 + y / 8) % 2 == 0 ? color : color ^ 0x202020));
        } else if (c.is("GET", "profile/*/*")) {
            Account account = state.existingAccount(c.arg(0));
            if (account != null && account.image != null && c.arg(1).equals(account.imageVersion + ".png")) {
                boolean png = account.image.length > 1 && account.image[0] == (byte) 0x89 && account.image[1] == 'P';
                c.bytes(200, png ? "image/png" : "image/jpeg", account.image);
            }
        } else if (c.is("GET", "legal/terms/*/*")) {
            for (JsonNode version : state.seed().path("legal").path("termsVersions")) {
                if (version.asText().equals(c.arg(0))) {
                    html(c, "Terms and conditions " + c.arg(0), "Version " + c.arg(0) + ", language " + c.arg(1) + ".");
                }
            }
        } else if (c.is("GET", "legal/privacy/*")) {
            html(c, "Privacy policy", "Language " + c.arg(0) + ".");
        } else if (c.is("GET", "legal/community/*")) {
            JsonNode community = state.seedItem("communities", c.arg(0));
            if (community != null) {
                html(c, community.path("name").asText(), community.path("description").asText());
            }
        } else if (c.is("GET", "nudge/*")) {
            JsonNode nudge = state.seedItem("nudges", c.arg(0));
            if (nudge != null) {
                html(c, nudge.path("title").asText(), nudge.path("text").asText());
            }
        } else if (c.is("GET", "dashboard/*")) {
            for (Account account : state.accounts()) {
                if (c.arg(0).equals(account.dashboardToken)) {
                    html(c, "Dashboard", "Account " + account.vid + ": " + account.bookmarks.size() + " bookmarks, "
                            + account.places.size() + " places, " + account.waypoints.size() + " waypoints.");
                }
            }
        }
    }

    private static void html(Call c, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
        c.bytes(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A barcode of the text's bits, 2 px a bit, framed by a quiet zone. */
    private static byte[] barcode(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int width = 20 + bytes.length * 16;
        return png(width, 48, (x, y) -> {
            int bit = (x - 10) / 2;
            boolean inside = x >= 10 && x < width - 10 && y >= 4 && y < 44;
            return inside && ((bytes[bit / 8] >> (7 - bit % 8)) & 1) == 1 ? 0x000000 : 0xFFFFFF;
        });
    }

    /** An RGB PNG whose pixel colours (0xRRGGBB) the function gives. */
    private static byte[] png(int width, int height, IntBinaryOperator pixel) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    int rgb = pixel.applyAsInt(x, y);
                    deflate.write(rgb >> 16);
                    deflate.write(rgb >> 8);
                    deflate.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
