/*
 * Stand-in for the SDK's backend, which cannot be had: its endpoints around movement.
 */
package stubs.backend;

import static stubs.backend.BackendServer.MAPPER;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.obj;

import ch.hsr.geohash.GeoHash;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendState.Account;

/**
 * Endpoints of the stand-in for the SDK's backend (not the real thing) around movement: reverse
 * geocoding, routing, sensing and SDK events. Routing is plain: journeys go straight from origin to
 * destination at a speed of their mode, and departures follow the seed lines' fixed intervals.
 */
final class MobilityHandlers {

    private static final long MINUTE = 60_000L;

    /** Travel speeds in m/s by mode of transport. */
    private static final Map<String, Double> SPEEDS = Map.of("WALKING", 1.4, "CYCLING", 4.5, "SCOOTER", 5.0,
            "DRIVING", 11.0, "BUS", 8.0, "LIGHTRAIL", 8.0, "METRO", 10.0, "TRAIN", 16.0, "FERRY", 7.0);

    private final BackendState state;

    MobilityHandlers(BackendState state) {
        this.state = state;
    }

    boolean serve(Call c) throws IOException {
        switch (c.service) {
            case "geocoding_app":
                if (c.is("GET", "v1/reverse-geocode")) {
                    return c.ok(reverseGeocode(Double.parseDouble(c.query.get("lat")), Double.parseDouble(c.query.get("lon"))));
                }
                return false;
            case "routing":
            case "routing_app":
                return serveRouting(c);
            case "sensing":
                return serveSensing(c, c.account);
            case "metrics":
            case "metrics_app":
                if (c.is("POST", "v1/sdk-events")) {
                    for (JsonNode event : c.json()) {
                        ObjectNode kept = ((ObjectNode) event.deepCopy()).put("deviceId", c.header("x-vibe-device-id"))
                                .put("vid", c.account == null ? null : c.account.vid);
                        state.sdkEvents.add(kept);
                    }
                    return c.ok(null);
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The address of a seed place or stop within 250 m; elsewhere the coordinates name the street,
     * with the locality of the nearest seed entry within 20 km.
     */
    private ObjectNode reverseGeocode(double lat, double lon) {
        JsonNode nearest = null;
        double best = Double.MAX_VALUE;
        for (String list : List.of("places", "stops")) {
            for (JsonNode item : state.seedList(list)) {
                double distance = BackendState.distance(lat, lon, item.path("lat").asDouble(), item.path("lon").asDouble());
                if (distance < best && item.has("address")) {
                    best = distance;
                    nearest = item;
                }
            }
        }
        if (nearest != null && best <= 250) {
            ObjectNode address = nearest.get("address").deepCopy();
            return address.has("street") ? address : address.put("street", nearest.path("name").asText());
        }
        ObjectNode address = nearest != null && best <= 20_000 ? nearest.get("address").deepCopy() : obj();
        address.remove(List.of("street", "streetNumber", "floor"));
        return address.put("street", String.format(Locale.ROOT, "%.5f, %.5f", lat, lon));
    }

    // Routing.

    private boolean serveRouting(Call c) throws IOException {
        if (c.is("GET", "v2/pois")) {
            Map<String, String> q = c.query;
            String types = q.getOrDefault("poiType", "all");
            List<ObjectNode> pois = new ArrayList<>();
            for (JsonNode stop : state.seedList("stops")) {
                double lat = stop.path("lat").asDouble();
                double lon = stop.path("lon").asDouble();
                boolean inBox = !q.containsKey("minLat") || (lat >= Double.parseDouble(q.get("minLat"))
                        && lat <= Double.parseDouble(q.get("maxLat")) && lon >= Double.parseDouble(q.get("minLon"))
                        && lon <= Double.parseDouble(q.get("maxLon")));
                if (inBox && (types.equals("all") || List.of(types.split(",")).contains("STOP")) && matches(stop, q.get("query"))) {
                    pois.add(stopJson(stop));
                }
            }
            ObjectNode data = obj();
            data.putArray("pois").addAll(nearest(pois, q.get("userLat"), q.get("userLon"), q.get("limit")));
            return c.ok(data);
        }
        if (c.is("GET", "v1/stops")) {
            List<ObjectNode> stops = new ArrayList<>();
            for (JsonNode stop : state.seedList("stops")) {
                if (matches(stop, c.query.get("query"))) {
                    stops.add(stopJson(stop));
                }
            }
            return c.ok(arr().addAll(nearest(stops, c.query.get("nearbyLat"), c.query.get("nearbyLon"), c.query.get("limit"))));
        }
        if (c.is("GET", "v1/departures")) {
            return c.ok(departures(c.query));
        }
        if (c.is("GET", "v2/departures")) {
            ObjectNode board = obj();
            board.set("departures", departures(c.query));
            board.putArray("serviceMessages");
            return c.ok(board);
        }
        if (c.is("GET", "v1/transport-trips/*")) {
            ObjectNode trip = trip(c.arg(0));
            return trip == null ? c.fail(404, "not_found", "no trip " + c.arg(0)) : c.ok(trip);
        }
        if (c.is("GET", "v1/journey")) {
            ObjectNode request = obj();
            c.query.forEach(request::put);
            ArrayNode modes = request.putArray("modeList");
            for (String mode : c.query.getOrDefault("mode", "").split(",")) {
                if (!mode.isBlank() && !mode.equals("all")) {
                    modes.add(mode);
                }
            }
            ObjectNode answer = obj().put("success", true);
            if (endpoint(request, "from") == null || endpoint(request, "to") == null) {
                answer.put("statusCode", endpoint(request, "from") == null ? "INVALID_DEPARTURE_POI" : "INVALID_ARRIVAL_POI");
                answer.putArray("data");
            } else {
                ArrayNode journeys = journeys(request, false);
                answer.put("statusCode", journeys.isEmpty() ? "ZERO_RESULTS" : "OK");
                answer.set("data", journeys);
            }
            return c.reply(200, answer);
        }
        if (c.is("POST", "v2/journey")) {
            JsonNode request = c.json();
            if (endpoint(request, "from") == null || endpoint(request, "to") == null) {
                return c.fail(400, "invalid_poi", "origin and destination need an id or coordinates");
            }
            ObjectNode data = obj();
            data.set("outboundJourneys", journeys(request, false));
            boolean roundTrip = request.path("returnDepartureTime").asLong() > 0 || request.path("returnArrivalTime").asLong() > 0;
            data.set("returnJourneys", roundTrip ? journeys(request, true) : arr());
            data.putArray("journeyNudges");
            data.put("searchId", UUID.randomUUID().toString()).put("searchExpiry", System.currentTimeMillis() + 15 * MINUTE);
            return c.ok(data);
        }
        return false;
    }

    private static boolean matches(JsonNode stop, String query) {
        return query == null || stop.path("name").asText().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** Sorted by distance to the point when there is one, cut to the limit. */
    private static List<ObjectNode> nearest(List<ObjectNode> items, String lat, String lon, String limit) {
        if (lat != null && lon != null) {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lon);
            items.sort(Comparator.comparingDouble(p -> BackendState.distance(la, lo, p.get("lat").asDouble(), p.get("lon").asDouble())));
        }
        int max = limit == null ? items.size() : Math.min(Integer.parseInt(limit), items.size());
        return items.subList(0, Math.max(max, 0));
    }

    /** A seed stop as a Poi; its source is the seed's stop list. */
    private static ObjectNode stopJson(JsonNode stop) {
        ObjectNode json = obj().put("type", "STOP").put("id", stop.path("id").asText()).put("name", stop.path("name").asText())
                .put("lat", stop.path("lat").asDouble()).put("lon", stop.path("lon").asDouble())
                .put("sourceName", "stops").put("sourceId", stop.path("id").asText());
        if (stop.has("uic")) {
            json.put("uic", stop.get("uic").asText());
        }
        json.set("supportedTransitModes", stop.path("modes").deepCopy());
        if (stop.has("address")) {
            json.set("address", stop.get("address").deepCopy());
        }
        return json;
    }

    /**
     * Origin, via or destination of a search: a seed stop by id or UIC code, else a point of the
     * given coordinates; null when neither resolves.
     */
    private ObjectNode endpoint(JsonNode request, String prefix) {
        for (JsonNode stop : state.seedList("stops")) {
            String id = request.path(prefix + "Id").asText(null);
            String uic = request.path(prefix + "UIC").asText(null);
            if ((id != null && id.equals(stop.path("id").asText())) || (uic != null && uic.equals(stop.path("uic").asText(null)))) {
                return stopJson(stop);
            }
        }
        if (!request.hasNonNull(prefix + "Lat") || !request.hasNonNull(prefix + "Lon")) {
            return null;
        }
        double lat = request.get(prefix + "Lat").asDouble();
        double lon = request.get(prefix + "Lon").asDouble();
        ObjectNode poi = obj().put("type", "POI").put("name", request.path(prefix + "Name")
                .asText(String.format(Locale.ROOT, "%.5f, %.5f", lat, lon))).put("lat", lat).put("lon", lon);
        if (request.hasNonNull(prefix + "Id")) {
            poi.put("id", request.get(prefix + "Id").asText());
        }
        return poi;
    }

    /**
     * One journey per mode (walking, cycling and driving when none is asked for), straight from
     * origin over the via point to destination; the duration is distance over the mode's speed.
     */
    private ArrayNode journeys(JsonNode request, boolean back) {
        List<ObjectNode> points = new ArrayList<>();
        points.add(endpoint(request, back ? "to" : "from"));
        if (endpoint(request, "via") != null) {
            points.add(endpoint(request, "via"));
        }
        points.add(endpoint(request, back ? "from" : "to"));
        Set<String> modes = new LinkedHashSet<>();
        request.path("modeList").forEach(mode -> modes.add(mode.asText().toUpperCase(Locale.ROOT)));
        if (modes.isEmpty()) {
            modes.addAll(List.of("WALKING", "CYCLING", "DRIVING"));
        }
        long departAfter = request.path(back ? "returnDepartureTime" : "departureTime").asLong();
        long arriveBy = request.path(back ? "returnArrivalTime" : "arrivalTime").asLong();
        int limit = request.path("limit").asInt(5);
        ArrayNode journeys = arr();
        for (String mode : modes) {
            if (journeys.size() >= limit) {
                break;
            }
            double speed = SPEEDS.getOrDefault(mode, 8.0);
            long[] durations = new long[points.size() - 1];
            long total = 0;
            for (int i = 0; i < durations.length; i++) {
                durations[i] = (long) Math.ceil(distance(points.get(i), points.get(i + 1)) / speed) * 1000;
                total += durations[i];
            }
            long time = departAfter > 0 ? departAfter : arriveBy > 0 ? arriveBy - total : System.currentTimeMillis();
            String journeyId = UUID.nameUUIDFromBytes((points + mode + time).getBytes()).toString();
            ObjectNode journey = obj().put("id", journeyId);
            journey.set("departurePoi", points.get(0));
            journey.put("departureTimestampPlanned", time).put("departureTimezone", zone());
            ArrayNode legs = journey.putArray("legs");
            for (int i = 0; i < durations.length; i++) {
                ObjectNode leg = legs.addObject().put("id", journeyId + "-" + i).put("transitMode", mode);
                leg.set("departurePoi", points.get(i));
                leg.put("departureTimestampPlanned", time).put("departureTimezone", zone());
                time += durations[i];
                leg.set("arrivalPoi", points.get(i + 1));
                leg.put("arrivalTimestampPlanned", time).put("arrivalTimezone", zone()).put("distance", Math.round(distance(points.get(i), points.get(i + 1))))
                        .put("polyline", polyline(List.of(points.get(i), points.get(i + 1)))).put("confidence", "CERTAIN");
            }
            journey.set("arrivalPoi", points.get(points.size() - 1));
            journey.put("arrivalTimestampPlanned", time).put("arrivalTimezone", zone()).put("confidence", "CERTAIN");
            journeys.add(journey);
        }
        return journeys;
    }

    /** The seed's time zone, the zone of every stop and place. */
    private String zone() {
        return state.seed().path("timezone").asText("UTC");
    }

    private static double distance(JsonNode a, JsonNode b) {
        return BackendState.distance(a.get("lat").asDouble(), a.get("lon").asDouble(), b.get("lat").asDouble(), b.get("lon").asDouble());
    }

    /** Google's encoded polyline of the points. */
    private static String polyline(List<? extends JsonNode> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (JsonNode point : points) {
            long lat = Math.round(point.get("lat").asDouble() * 1e5);
            long lon = Math.round(point.get("lon").asDouble() * 1e5);
            for (long delta : new long[] {lat - lastLat, lon - lastLon}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return encoded.toString();
    }

    /**
     * The next departures of the seed lines at the stops asked for (by id, name or around a
     * point). A line's trips leave its first stop every interval, counted from the epoch, and
     * reach its k-th stop k times the minutes between stops later; a trip's id is "LINE@start".
     */
    private ArrayNode departures(Map<String, String> q) {
        long after = q.containsKey("departureTime") ? Long.parseLong(q.get("departureTime")) : System.currentTimeMillis();
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        List<ObjectNode> departures = new ArrayList<>();
        for (JsonNode stop : state.seedList("stops")) {
            String id = stop.path("id").asText();
            boolean wanted = id.equals(q.get("fromId")) || stop.path("uic").asText("").equals(q.get("fromId"))
                    || stop.path("name").asText().equalsIgnoreCase(q.getOrDefault("fromName", ""))
                    || (q.containsKey("lat") && BackendState.distance(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")),
                    stop.path("lat").asDouble(), stop.path("lon").asDouble()) <= Double.parseDouble(q.getOrDefault("radius", "500")));
            if (!wanted) {
                continue;
            }
            for (JsonNode line : state.seedList("lines")) {
                List<String> stops = new ArrayList<>();
                line.path("stops").forEach(s -> stops.add(s.asText()));
                int index = stops.indexOf(id);
                if (index < 0 || index == stops.size() - 1) {
                    continue;
                }
                long interval = line.path("intervalMinutes").asLong(10) * MINUTE;
                long offset = index * line.path("minutesBetweenStops").asLong(2) * MINUTE;
                long start = Math.floorDiv(after - offset + interval - 1, interval) * interval;
                for (int n = 0; n < limit; n++, start += interval) {
                    ObjectNode departure = obj().put("id", line.path("id").asText() + "@" + start);
                    departure.set("departurePoi", stopJson(stop));
                    departure.put("departureTimestampPlanned", start + offset).put("departureTimezone", zone())
                            .put("transitMode", line.path("mode").asText());
                    departure.set("transitDetails", transitDetails(line, stops));
                    departures.add(departure);
                }
            }
        }
        departures.sort(Comparator.comparingLong(d -> d.get("departureTimestampPlanned").asLong()));
        return arr().addAll(departures.subList(0, Math.min(limit, departures.size())));
    }

    private ObjectNode transitDetails(JsonNode line, List<String> stops) {
        JsonNode last = state.seedItem("stops", stops.get(stops.size() - 1));
        return obj().put("serviceName", line.path("name").asText()).put("serviceShortName", line.path("name").asText())
                .put("headsign", last.path("name").asText()).put("operatorName", line.path("operator").asText())
                .put("color", line.path("color").asText("#000000")).put("textColor", "#FFFFFF");
    }

    /** The trip "LINE@start" of a seed line, or null when there is no such trip. */
    private ObjectNode trip(String tripId) {
        int at = tripId.lastIndexOf('@');
        JsonNode line = at < 0 ? null : state.seedItem("lines", tripId.substring(0, at));
        long start;
        try {
            start = at < 0 ? -1 : Long.parseLong(tripId.substring(at + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        if (line == null || start % (line.path("intervalMinutes").asLong(10) * MINUTE) != 0) {
            return null;
        }
        List<String> stops = new ArrayList<>();
        line.path("stops").forEach(s -> stops.add(s.asText()));
        ObjectNode trip = obj();
        ArrayNode stopList = trip.putArray("stopList");
        List<JsonNode> points = new ArrayList<>();
        for (int k = 0; k < stops.size(); k++) {
            JsonNode stop = state.seedItem("stops", stops.get(k));
            long time = start + k * line.path("minutesBetweenStops").asLong(2) * MINUTE;
            ObjectNode tripStop = stopList.addObject().put("stopIndex", k);
            tripStop.set("stop", stopJson(stop));
            if (k > 0) {
                tripStop.put("arrivalTimestampPlanned", time).put("arrivalTimezone", zone());
            }
            if (k < stops.size() - 1) {
                tripStop.put("departureTimestampPlanned", time).put("departureTimezone", zone());
            }
            tripStop.put("headsign", transitDetails(line, stops).get("headsign").asText()).put("status", "PLANNED");
            points.add(stop);
        }
        ObjectNode service = transitDetails(line, stops).put("serviceId", line.path("id").asText())
                .put("transitMode", line.path("mode").asText()).put("stopIndexFrom", 0).put("stopIndexTo", stops.size() - 1);
        service.remove("textColor");
        trip.putArray("serviceDetails").add(service);
        trip.putArray("serviceMessages");
        trip.put("polyline", polyline(points)).put("cancelled", false);
        return trip;
    }

    // Sensing.

    private boolean serveSensing(Call c, Account account) throws IOException {
        JsonNode sensing = state.seed().path("sensing");
        if (c.is("GET", "v2/still-sailing")) {
            String condition = c.header("If-None-Match");
            state.sensingConfigConditions.add(condition == null ? "" : condition);
            return c.withETag(sensingConfig());
        }
        if (c.is("GET", "v1/sensing-region")) {
            Set<String> geohashes = new LinkedHashSet<>();
            int length = sensing.path("geohashLength").asInt(5);
            for (JsonNode stop : state.seedList("stops")) {
                geohashes.add(geohash(stop, length));
            }
            for (JsonNode place : account.places.values()) {
                geohashes.add(geohash(place, length));
            }
            ObjectNode answer = obj().put("success", true);
            ArrayNode list = answer.putObject("responsePayload").putArray("geohashes");
            geohashes.forEach(list::add);
            return c.reply(200, answer);
        }
        if (c.is("GET", "v1/transit-nodes")) {
            String geohash = c.query.getOrDefault("geohash", "");
            ObjectNode answer = obj().put("success", true);
            ArrayNode zones = answer.putArray("responsePayload");
            for (JsonNode stop : state.seedList("stops")) {
                if (geohash.isEmpty() || !geohash(stop, geohash.length()).equals(geohash)) {
                    continue;
                }
                ObjectNode zone = zones.addObject().put("id", stop.path("id").asText())
                        .put("latitude", stop.path("lat").asDouble()).put("longitude", stop.path("lon").asDouble())
                        .put("radius", 150.0f);
                ArrayNode nodes = zone.putArray("connectedNodes");
                ArrayNode hashes = zone.putArray("connectedGeohashes");
                Set<String> seen = new LinkedHashSet<>();
                for (JsonNode line : state.seedList("lines")) {
                    List<String> stops = new ArrayList<>();
                    line.path("stops").forEach(s -> stops.add(s.asText()));
                    if (stops.contains(stop.path("id").asText())) {
                        seen.addAll(stops);
                    }
                }
                seen.remove(stop.path("id").asText());
                Set<String> otherHashes = new LinkedHashSet<>();
                for (String other : seen) {
                    nodes.add(other);
                    otherHashes.add(geohash(state.seedItem("stops", other), geohash.length()));
                }
                otherHashes.forEach(hashes::add);
            }
            return c.reply(200, answer);
        }
        if (c.is("POST", "v2/sensor-data")) {
            state.sensorUploads.add(c.json());
            return c.reply(200, obj().put("config", BackendServer.etag(sensingConfig())));
        }
        return false;
    }

    /** The body of v2/still-sailing: modification times, sensors and config from the seed. */
    private byte[] sensingConfig() throws IOException {
        JsonNode sensing = state.seed().path("sensing");
        String modified = Instant.ofEpochMilli(state.startedAt).toString();
        ObjectNode body = obj();
        body.putObject("data").put("transitNodesModified", modified).put("sensingRegionModified", modified);
        body.set("sensors", sensing.path("sensors").deepCopy());
        body.set("config", sensing.path("config").deepCopy());
        return MAPPER.writeValueAsBytes(body);
    }

    private static String geohash(JsonNode point, int length) {
        return GeoHash.withCharacterPrecision(point.path("lat").asDouble(), point.path("lon").asDouble(), length).toBase32();
    }
}
