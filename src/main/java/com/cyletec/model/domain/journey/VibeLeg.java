/*
 * Models one immutable journey leg: departure and arrival POIs, planned and optional actual times
 * with optional time zones, distance, polyline, and optional transit, shared-mobility, traffic,
 * frequency, environment and attribute data. Instances come from the Builder, the deprecated
 * epoch-millisecond constructors, JSON mapping through the annotated fields, or an Android Parcel.
 * Every path except the Parcel one passes through the private all-fields constructor, which drops
 * an actual time equal to its planned time and copies the congestion list and attribute map.
 * writeToParcel and the Parcel constructor must use the same field order. Getters and equals
 * resolve actual-else-planned times and a system-zone fallback.
 */
package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.JsonMapAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.StringGsonAdapter;
import com.cyletec.internal.NullForEmptyListAdapter;
import com.cyletec.internal.ZoneIdAdapter;
import com.cyletec.model.api.Updater;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.UserActivity;
import com.cyletec.model.domain.mobility.SharedMobilityDetails;
import com.cyletec.model.domain.mobility.TrafficCongestion;
import com.cyletec.model.domain.mobility.TrafficSeverity;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineActivityType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * A leg is constituted by one or more direct traveling paths between two locations using the same
 * means of transportation.
 *
 * <p>Each leg identifies a single travel, from departure location and time to arrival location and time
 * with a particular means of transportation. Multiple legs are grouped into travel routes.
 * This means that the same origin and destination of a journey may have several planned legs (one for each available route).</p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE, defaultImpl = VibeLeg.class)
@Immutable
public class VibeLeg implements Parcelable, TimelineActivity, UserActivity {
    // ID
    @JsonProperty("id")
    @JsonAdapter(StringGsonAdapter.class)
    @SerializedName("id")
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private final String id;
    /**
     * sourceName and sourceId are set together by Builder.withSource and may both be null; equals
     * and hashCode treat them null-safely.
     */
    @JsonProperty("sourceName")
    @SerializedName("sourceName")
    private final String sourceName;
    @JsonProperty("sourceId")
    @SerializedName("sourceId")
    private final String sourceId;

    // Transit Mode
    @JsonProperty("transitMode")
    @SerializedName("transitMode")
    private final ModeOfTransport transitMode;

    // Departure POI
    @JsonProperty("departurePoi")
    @SerializedName("departurePoi")
    private final Poi departurePoi;
    /**
     * Planned departure, serialized under the key departureTimestampPlanned for both Jackson and
     * Gson. It must be non-null: the private constructor calls equals on it, writeToParcel uses
     * the non-null instant writer, and the resolving getters fall back to it.
     */
    @JsonProperty("departureTimestampPlanned")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("departureTimestampPlanned")
    private final Instant departureTimePlanned;
    /**
     * Actual departure, or null when it is unknown or equal to the planned time; getDepartureTime
     * and getDepartureTimestamp then fall back to departureTimePlanned.
     */
    @JsonProperty("departureTimestampActual")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("departureTimestampActual")
    private final Instant departureTimeActual;
    /**
     * Optional zone at the departure POI. When it is null, getDepartureTimezoneId reports
     * ZoneId.systemDefault() while the deprecated getDepartureTimezone reports null.
     */
    @JsonProperty("departureTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    @SerializedName("departureTimezone")
    private final ZoneId departureTimezoneId;

    // Arrival POI
    @JsonProperty("arrivalPoi")
    @SerializedName("arrivalPoi")
    private final Poi arrivalPoi;
    /**
     * The arrival fields follow the same rules as the departure fields: planned time required,
     * actual time null when unknown or equal to planned, zone optional with a system-zone
     * fallback.
     */
    @JsonProperty("arrivalTimestampPlanned")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("arrivalTimestampPlanned")
    private final Instant arrivalTimePlanned;
    @JsonProperty("arrivalTimestampActual")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("arrivalTimestampActual")
    private final Instant arrivalTimeActual;
    @JsonProperty("arrivalTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    @SerializedName("arrivalTimezone")
    private final ZoneId arrivalTimezoneId;

    // Leg Details
    @JsonProperty("distance")
    @SerializedName("distance")
    private final Integer distance;
    /**
     * The deprecated constructor and the Builder replace a null polyline with an empty string, and
     * the Parcel constructor requires it to be non-null.
     */
    @JsonProperty("polyline")
    @SerializedName("polyline")
    private final String polyline;
    @JsonProperty("transitDetails")
    @SerializedName("transitDetails")
    private final VibeTransitDetails transitDetails;
    @JsonProperty("sharedMobilityDetails")
    @SerializedName("sharedMobilityDetails")
    private final SharedMobilityDetails sharedMobilityDetails;
    /**
     * Written to a Parcel by its ordinal, so it must be non-null whenever the leg is parcelled;
     * the Builder and the JSON placeholder both start it at Confidence.UNKNOWN.
     */
    @JsonProperty("confidence")
    @SerializedName("confidence")
    private final Confidence confidence;
    /**
     * Also parcelled by ordinal and defaulted to UNKNOWN. The deprecated constructors always pass
     * UNKNOWN, so only the Builder or JSON can set another severity.
     */
    @JsonProperty("trafficSeverity")
    @SerializedName("trafficSeverity")
    private final TrafficSeverity trafficSeverity;
    /**
     * The leg owns this list and fills it only inside constructors. Callers receive an
     * unmodifiable view, and a null input list simply leaves it empty. The attributes map below
     * follows the same ownership rule.
     */
    @JsonProperty("trafficCongestions")
    @JsonAdapter(NullForEmptyListAdapter.class)
    @SerializedName("trafficCongestions")
    private final List<TrafficCongestion> trafficCongestions = new ArrayList<>();
    /**
     * Null when no delay is known; the Builder sets it only through the withTrafficDelay
     * overloads.
     */
    @JsonProperty("trafficDelay")
    @SerializedName("trafficDelay")
    private final Long trafficDelay;
    @JsonProperty("frequencyInfo")
    @SerializedName("frequencyInfo")
    private final VibeFrequencyInfo frequencyInfo;
    @JsonProperty("environmentImpact")
    @SerializedName("environmentImpact")
    private final EnvironmentImpact environmentImpact;

    // Extra
    @JsonProperty("attributes")
    @JsonAdapter(JsonMapAdapter.class)
    @SerializedName("attributes")
    private final Map<String, String> attributes = new HashMap<>();

    /**
     * Android Parcelable factory. createFromParcel hands the parcel to the private reading
     * constructor, and newArray allocates a typed array for bulk unparcelling.
     */
    public static final Creator<VibeLeg> CREATOR = new Creator<>() {
        @Override
        public VibeLeg createFromParcel(Parcel source) {
            return new VibeLeg(source);
        }

        @Override
        public VibeLeg[] newArray(int size) {
            return new VibeLeg[size];
        }
    };

    // Required for Jackson JSON de-serialization
    private VibeLeg() {
        // Seeds every field with placeholder values (empty id and polyline, UNKNOWN enums, POIs at
        // GeoCoordinates.MISSING, EPOCH planned times), so a property absent from the JSON keeps a
        // non-null value. The actual times are passed as null, so the equal-to-planned check
        // stores null for them.
        this(
                "", null, null, ModeOfTransport.UNKNOWN,
                new Poi.Builder().withCoordinates(GeoCoordinates.MISSING).build(), Instant.EPOCH, null, null,
                new Poi.Builder().withCoordinates(GeoCoordinates.MISSING).build(), Instant.EPOCH, null, null,
                null, "", null, null, Confidence.UNKNOWN, TrafficSeverity.UNKNOWN,
                null, null, null, null, null
        );
    }

    /**
     * Create {@link VibeLeg}.
     * <p>
     * {@code departureTimePlanned} and {@code departureTimeActual} time stamps are used to determine
     * {@link VibeLeg#getDepartureTime()}. {@code departureTimezone} is used to determine the time zone at the
     * departure POI. If {@code departureTimezone} is empty the current system time zone is used.
     * <p>
     * {@code arrivalTimePlanned} and {@code arrivalTimeActual} timestamps are used to determine
     * {@link VibeLeg#getArrivalTime()}. {@code arrivalTimezone} is used to determine the time zone at the
     * arrival POI. If {@code arrivalTimezone} is empty, the current system time zone is used.
     *
     * @param id unique leg identifier
     * @param departurePoi departure POI
     * @param departureTimePlanned leg departure time epoch UTC in milliseconds according to plan.
     * Expected to be lower than arrivalTimePlanned.
     * @param departureTimeActual leg departure time epoch UTC in milliseconds, actual departure time, or
     * {@code null} to use planned departure time
     * @param departureTimezone Timezone identifier at {@code departurePoi}
     * @param arrivalPoi arrival POI
     * @param arrivalTimePlanned leg arrival time epoch UTC in milliseconds according to plan. Expected to
     * be higher than {@link VibeLeg#getDepartureTimestampPlanned()}
     * @param arrivalTimeActual leg arrival time epoch UTC in milliseconds, actual arrival, or {@code null} to
     * use planned arrival time
     * @param arrivalTimezone Timezone identifier at {@code arrivalPoi}
     * @param distance distance in meters
     * @param polyline array of lat/lon triples, separated by commas; {@code null} is stored as empty
     * @param details transit details
     * @param sharedMobilityDetails shared mobility details
     * @param attributes Optional attributes as per provider.
     * @param confidence confidence description
     * @param congestions trafficCongestions along leg route
     * @param trafficDelay traffic delay over leg route
     * @param frequencyInfo frequency information
     * @deprecated Use {@link VibeLeg.Builder} instead.
     */
    @Deprecated(forRemoval = true)
    public VibeLeg(String id,
            String sourceName, String sourceId,
            ModeOfTransport transitMode, Poi departurePoi, long departureTimePlanned,
            Long departureTimeActual, String departureTimezone,
            Poi arrivalPoi, long arrivalTimePlanned, Long arrivalTimeActual,
            String arrivalTimezone,
            Integer distance, String polyline, VibeTransitDetails details,
            SharedMobilityDetails sharedMobilityDetails,
            Map<String, String> attributes, Confidence confidence,
            List<TrafficCongestion> congestions, Long trafficDelay,
            VibeFrequencyInfo frequencyInfo) {
        // Delegates to the long-based constructor with a null environment impact, so the same
        // conversions and defaults apply.
        this(id, sourceName, sourceId, transitMode, departurePoi, departureTimePlanned, departureTimeActual,
                departureTimezone, arrivalPoi, arrivalTimePlanned, arrivalTimeActual, arrivalTimezone,
                distance, polyline, details, sharedMobilityDetails, attributes, confidence, congestions, trafficDelay,
                frequencyInfo, null);
    }

    /**
     * @deprecated Use {@link VibeLeg.Builder} instead.
     */
    @Deprecated(forRemoval = true)
    public VibeLeg(final String id,
            final String sourceName,
            final String sourceId,
            final ModeOfTransport transitMode,

            final Poi departureLocation,
            final long departureTimestampPlanned,
            final Long departureTimestampActual,
            final String departureTimezoneId,

            final Poi arrivalLocation,
            final long arrivalTimestampPlanned,
            final Long arrivalTimestampActual,
            final String arrivalTimezoneId,

            final Integer distance,
            final String polyline,
            final VibeTransitDetails details,
            final SharedMobilityDetails sharedMobilityDetails,
            final Map<String, String> attributes,
            final Confidence confidence,
            final List<TrafficCongestion> congestions,
            final Long trafficDelay,
            final VibeFrequencyInfo frequencyInfo,
            final EnvironmentImpact environmentImpact) {
        // Converts epoch milliseconds to Instant and zone strings through ZoneId.of, which throws
        // DateTimeException for an unknown id. Null actual times and null zones stay null, a null
        // polyline becomes an empty string, and trafficSeverity is fixed at UNKNOWN. Attributes
        // move to the last argument of the private constructor.
        this(
                id,
                sourceName,
                sourceId,
                transitMode,
                departureLocation,
                Instant.ofEpochMilli(departureTimestampPlanned),
                departureTimestampActual == null ? null : Instant.ofEpochMilli(departureTimestampActual),
                departureTimezoneId == null ? null : ZoneId.of(departureTimezoneId),
                arrivalLocation,
                Instant.ofEpochMilli(arrivalTimestampPlanned),
                arrivalTimestampActual == null ? null : Instant.ofEpochMilli(arrivalTimestampActual),
                arrivalTimezoneId == null ? null : ZoneId.of(arrivalTimezoneId),
                distance,
                Objects.requireNonNullElse(polyline, ""),
                details,
                sharedMobilityDetails,
                confidence,
                TrafficSeverity.UNKNOWN,
                congestions,
                trafficDelay,
                frequencyInfo,
                environmentImpact,
                attributes
        );
    }

    /**
     * Single assignment point for every construction path except the Parcel one. Both planned
     * instants must be non-null because equals is called on them.
     */
    private VibeLeg(final String id,
            final String sourceName,
            final String sourceId,
            final ModeOfTransport transitMode,

            final Poi departureLocation,
            final Instant departureTimestampPlanned,
            final Instant departureTimestampActual,
            final ZoneId departureTimezoneId,

            final Poi arrivalLocation,
            final Instant arrivalTimestampPlanned,
            final Instant arrivalTimestampActual,
            final ZoneId arrivalTimezoneId,

            final Integer distance,
            final String polyline,
            final VibeTransitDetails details,
            final SharedMobilityDetails sharedMobilityDetails,
            final Confidence confidence,
            final TrafficSeverity trafficSeverity,
            final List<TrafficCongestion> congestions,
            final Long trafficDelay,
            final VibeFrequencyInfo frequencyInfo,
            final EnvironmentImpact environmentImpact,
            Map<String, String> attributes) {
        super();
        this.id = id;
        this.sourceName = sourceName;
        this.sourceId = sourceId;

        this.transitMode = transitMode;

        this.departurePoi = departureLocation;
        this.departureTimePlanned = departureTimestampPlanned;
        // Stores null when the actual time equals the planned time, so a null actual consistently
        // means "as planned". Example: planned 60000 ms and actual 60000 ms store null and
        // getActualDepartureTime returns null; with actual 90000 ms the value is kept and
        // getDepartureTimestamp returns 90000.
        this.departureTimeActual = departureTimestampPlanned.equals(departureTimestampActual) ? null : departureTimestampActual;
        this.departureTimezoneId = departureTimezoneId;

        this.arrivalPoi = arrivalLocation;
        this.arrivalTimePlanned = arrivalTimestampPlanned;
        // Applies the same normalization to arrival: an actual arrival equal to the planned
        // arrival is stored as null.
        this.arrivalTimeActual = arrivalTimestampPlanned.equals(arrivalTimestampActual) ? null : arrivalTimestampActual;
        this.arrivalTimezoneId = arrivalTimezoneId;

        this.distance = distance;
        this.polyline = polyline;

        this.transitDetails = details;
        this.sharedMobilityDetails = sharedMobilityDetails;
        this.confidence = confidence;
        this.trafficSeverity = trafficSeverity;
        // Copies the elements into the leg's own list, so later changes to the caller's list
        // cannot reach this leg.
        if (congestions != null) {
            this.trafficCongestions.addAll(congestions);
        }
        this.trafficDelay = trafficDelay;

        this.frequencyInfo = frequencyInfo;
        this.environmentImpact = environmentImpact;

        // Copies the entries into the leg's own HashMap; null leaves the map empty.
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to either method must
     * be mirrored in the other, otherwise every later field is misread. No equal-to-planned
     * normalization runs here, because the written values were already normalized.
     */
    private VibeLeg(Parcel source) {
        // requireNonNull throws NullPointerException if the parcel carried a null id; the polyline
        // read below is guarded the same way.
        id = Objects.requireNonNull(source.readString());
        sourceName = source.readString();
        sourceId = source.readString();

        // Enums travel as ordinals, so inserting or reordering constants in ModeOfTransport,
        // Confidence or TrafficSeverity changes how written parcels decode.
        transitMode = ParcelUtils.readEnum(source, ModeOfTransport.values());

        // Reads the Poi by class, matching the writeParcelable call in writeToParcel; the result
        // must be non-null.
        departurePoi = Objects.requireNonNull(ParcelUtils.readParcelableByClass(source, Poi.class));
        departureTimePlanned = ParcelUtils.readInstantNonNull(source);
        departureTimeActual = ParcelUtils.readInstant(source);
        // Zones travel as their string id. A null string restores a null zone, which the getters
        // later map to the system default.
        final var readDepartureTimeZoneId = source.readString();
        departureTimezoneId = readDepartureTimeZoneId == null ? null : ZoneId.of(readDepartureTimeZoneId);

        arrivalPoi = Objects.requireNonNull(ParcelUtils.readParcelableByClass(source, Poi.class));
        arrivalTimePlanned = ParcelUtils.readInstantNonNull(source);
        arrivalTimeActual = ParcelUtils.readInstant(source);
        final var readArrivalTimeZoneId = source.readString();
        arrivalTimezoneId = readArrivalTimeZoneId == null ? null : ZoneId.of(readArrivalTimeZoneId);

        distance = ParcelUtils.readInteger(source);
        polyline = Objects.requireNonNull(source.readString());
        transitDetails = ParcelUtils.readParcelable(source, VibeTransitDetails.CREATOR);
        sharedMobilityDetails = ParcelUtils.readParcelable(source, SharedMobilityDetails.CREATOR);
        confidence = ParcelUtils.readEnum(source, Confidence.values());
        trafficSeverity = ParcelUtils.readEnum(source, TrafficSeverity.values());
        // Fills the final list created at the field declaration instead of assigning a new one;
        // attributes below are read into their map the same way.
        source.readTypedList(trafficCongestions, TrafficCongestion.CREATOR);
        trafficDelay = ParcelUtils.readLong(source);
        frequencyInfo = ParcelUtils.readParcelable(source, VibeFrequencyInfo.CREATOR);
        environmentImpact = ParcelUtils.readParcelable(source, EnvironmentImpact.CREATOR);

        // Reads the attribute count that writeToParcel writes first, then that many key/value
        // string pairs. A count of 0 leaves the map empty.
        IntStream.range(0, source.readInt())
                .forEach(index -> {
                    final var key = source.readString();
                    final var value = source.readString();

                    attributes.put(key, value);
                });
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sourceName);
        dest.writeString(sourceId);

        // Requires non-null transitMode, confidence and trafficSeverity, since ordinal() is called
        // on each of them.
        dest.writeInt(transitMode.ordinal());

        dest.writeParcelable(departurePoi, flags);
        ParcelUtils.writeInstantNonNull(dest, departureTimePlanned);
        ParcelUtils.writeInstant(dest, departureTimeActual);
        // A null zone is written as a null string rather than the system default, so the
        // difference between "unset" and an explicit zone survives parcelling.
        dest.writeString(departureTimezoneId == null ? null : departureTimezoneId.getId());

        dest.writeParcelable(arrivalPoi, flags);
        ParcelUtils.writeInstantNonNull(dest, arrivalTimePlanned);
        ParcelUtils.writeInstant(dest, arrivalTimeActual);
        dest.writeString(arrivalTimezoneId == null ? null : arrivalTimezoneId.getId());

        ParcelUtils.writeInteger(dest, distance);
        dest.writeString(polyline);
        ParcelUtils.writeParcelable(dest, flags, transitDetails);
        ParcelUtils.writeParcelable(dest, flags, sharedMobilityDetails);
        dest.writeInt(confidence.ordinal());
        dest.writeInt(trafficSeverity.ordinal());
        // The congestion list is never null because it is a final field initialized at
        // declaration, so writeTypedList always has a list to write.
        dest.writeTypedList(trafficCongestions);
        ParcelUtils.writeLong(dest, trafficDelay);
        ParcelUtils.writeParcelable(dest, flags, frequencyInfo);
        ParcelUtils.writeParcelable(dest, flags, environmentImpact);

        // Writes the size first so the reader knows how many key/value pairs follow.
        dest.writeInt(attributes.size());
        attributes.forEach((key, value) -> {
            dest.writeString(key);
            dest.writeString(value);
        });
    }

    @Deprecated(forRemoval = true)
    public long getArrivalTimestamp() {
        // Returns the resolved arrival (actual if set, else planned) as epoch milliseconds.
        return Objects.requireNonNullElse(arrivalTimeActual, arrivalTimePlanned).toEpochMilli();
    }

    /**
     * Planned arrival in epoch milliseconds; any actual time is ignored.
     */
    @Deprecated(forRemoval = true)
    public long getArrivalTimestampPlanned() {
        return arrivalTimePlanned.toEpochMilli();
    }

    /**
     * Null both when no actual arrival is known and when it matched the plan, because equal values
     * are stored as null.
     */
    @Deprecated(forRemoval = true)
    public Long getArrivalTimestampActual() {
        return arrivalTimeActual == null ? null : arrivalTimeActual.toEpochMilli();
    }

    /**
     * Get actual arrival time. If this method returns null, actual means same as planned
     *
     * @return {@code Instant actual arrival time or null.}
     */
    public Instant getActualArrivalTime() {
        return arrivalTimeActual;
    }

    @Deprecated(forRemoval = true)
    public String getArrivalTimezone() {
        // Unlike getArrivalTimezoneId, this returns null when no zone was set instead of falling
        // back to the system default.
        return arrivalTimezoneId == null ? null : arrivalTimezoneId.getId();
    }

    public ZoneId getArrivalTimezoneId() {
        // Falls back to the JVM default zone when none was set, so the result for such a leg
        // follows changes to that default.
        return arrivalTimezoneId == null ? ZoneId.systemDefault() : arrivalTimezoneId;
    }

    @Deprecated(forRemoval = true)
    public long getDepartureTimestamp() {
        // Returns the resolved departure (actual if set, else planned) as epoch milliseconds.
        return Objects.requireNonNullElse(departureTimeActual, departureTimePlanned).toEpochMilli();
    }

    @Deprecated(forRemoval = true)
    public long getDepartureTimestampPlanned() {
        // Planned departure in epoch milliseconds; any actual time is ignored.
        return departureTimePlanned.toEpochMilli();
    }

    @Deprecated(forRemoval = true)
    public Long getDepartureTimestampActual() {
        // Null both when no actual departure is known and when it matched the plan.
        return departureTimeActual == null ? null : departureTimeActual.toEpochMilli();
    }

    /**
     * Get actual departure time. If this method returns null, actual means same as planned
     *
     * @return {@code Instant actual departure time or null.}
     */
    public Instant getActualDepartureTime() {
        return departureTimeActual;
    }

    @Deprecated(forRemoval = true)
    public String getDepartureTimezone() {
        // Returns null rather than the system default when no zone was set.
        return departureTimezoneId == null ? null : departureTimezoneId.getId();
    }

    public ZoneId getDepartureTimezoneId() {
        // Uses the same JVM-default fallback as getArrivalTimezoneId.
        return departureTimezoneId == null ? ZoneId.systemDefault() : departureTimezoneId;
    }

    public String getId() {
        return id;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getPolyline() {
        // Non-null for legs from the Builder or the deprecated constructors, since a null shape
        // becomes an empty string there.
        return polyline;
    }

    public ModeOfTransport getTransitMode() {
        return transitMode;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public VibeTransitDetails getTransitDetails() {
        return transitDetails;
    }

    public SharedMobilityDetails getSharedMobilityDetails() {
        return sharedMobilityDetails;
    }

    public Confidence getConfidence() {
        return confidence;
    }

    public Poi getDeparturePoi() {
        return departurePoi;
    }

    /**
     * Get arrivalPoi POI
     *
     * @return {@link Poi} providing a consistent real- or POI-location.
     */
    public Poi getArrivalPoi() {
        return arrivalPoi;
    }

    /**
     * Actual departure time if known, else planned, in the system time zone.
     */
    public LocalDateTime getDepartureTime() {
        // Example: with planned 1000 ms and a null actual, the result is the planned instant; with
        // actual 4000 ms, it is 4000 ms. The conversion always uses the system zone and ignores
        // departureTimezoneId.
        final var departureTime = Objects.requireNonNullElse(departureTimeActual, departureTimePlanned);
        return LocalDateTime.ofInstant(departureTime, ZoneId.systemDefault());
    }

    /**
     * Get planned departure time.
     *
     * @return {@code Instant planned departure time.}
     */
    public Instant getPlannedDepartureTime() {
        return departureTimePlanned;
    }

    /**
     * Get planned arrival time.
     *
     * @return {@code Instant planned arrival time.}
     */
    public Instant getPlannedArrivalTime() {
        return arrivalTimePlanned;
    }

    /**
     * Actual arrival time if known, else planned, in the system time zone.
     */
    public LocalDateTime getArrivalTime() {
        final var arrivalTime = Objects.requireNonNullElse(arrivalTimeActual, arrivalTimePlanned);
        // Like getDepartureTime, this converts in the system zone and ignores arrivalTimezoneId.
        return LocalDateTime.ofInstant(arrivalTime, ZoneId.systemDefault());
    }

    /**
     * Get associated trafficDelay information
     *
     * @return {@code Long trafficDelay, or {@code null} if unknown}
     */
    public Long getTrafficDelay() {
        return trafficDelay;
    }

    /**
     * Traffic delay severity.
     *
     * @return TrafficSeverity
     */
    public TrafficSeverity getTrafficSeverity() {
        return trafficSeverity;
    }

    /**
     * Get congestions along leg
     *
     * @return {@code List<TrafficCongestion>, possibly empty}
     */
    public List<TrafficCongestion> getTrafficCongestions() {
        // Read-only view of the leg's own list; attempts to modify it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(trafficCongestions);
    }

    /**
     * Get associated frequency information
     *
     * @return {@code FrequencyInfo frequencyInfo, or {@code null} if unknown}
     */
    public VibeFrequencyInfo getFrequencyInfo() {
        return frequencyInfo;
    }

    /**
     * Get associated environment impact
     * @return {@code Environment impact, or {@code null} if unknown}
     */
    public EnvironmentImpact getEnvironmentImpact() {
        return environmentImpact;
    }

    public Map<String, String> getAttributes() {
        // Read-only view of the leg's own map; attempts to modify it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(attributes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof VibeLeg)) {
            return false;
        }

        final var leg = (VibeLeg) obj;

        // Compares the resolved times from getDepartureTime and getArrivalTime together with the
        // planned instants, not the raw actual fields. Time zones are compared through the
        // fallback getters, so a null zone equals an explicit ZoneId.systemDefault(). The id, the
        // POIs and the planned times are dereferenced directly and must be non-null.
        return id.equals(leg.id) &&
                Objects.equals(sourceName, leg.sourceName) &&
                Objects.equals(sourceId, leg.sourceId) &&
                transitMode == leg.transitMode &&

                departurePoi.equals(leg.departurePoi) &&
                getDepartureTime().equals(leg.getDepartureTime()) &&
                departureTimePlanned.equals(leg.departureTimePlanned) &&
                getDepartureTimezoneId().equals(leg.getDepartureTimezoneId()) &&

                arrivalPoi.equals(leg.arrivalPoi) &&
                getArrivalTime().equals(leg.getArrivalTime()) &&
                arrivalTimePlanned.equals(leg.arrivalTimePlanned) &&
                getArrivalTimezoneId().equals(leg.getArrivalTimezoneId()) &&

                Objects.equals(distance, leg.distance) &&
                Objects.equals(polyline, leg.polyline) &&
                Objects.equals(transitDetails, leg.transitDetails) &&
                Objects.equals(sharedMobilityDetails, leg.sharedMobilityDetails) &&
                confidence == leg.confidence &&
                trafficSeverity == leg.trafficSeverity &&
                trafficCongestions.equals(leg.trafficCongestions) &&
                Objects.equals(trafficDelay, leg.trafficDelay) &&
                Objects.equals(frequencyInfo, leg.frequencyInfo) &&
                Objects.equals(environmentImpact, leg.environmentImpact) &&

                attributes.equals(leg.attributes);
    }

    @Override
    public int hashCode() {
        // Hashes the same resolved times and fallback zones that equals compares, so equal legs
        // produce equal hashes.
        return Objects.hash(
                id, sourceName, sourceId, transitMode,

                departurePoi, departureTimePlanned, getDepartureTime(), getDepartureTimezoneId(),
                arrivalPoi, arrivalTimePlanned, getArrivalTime(), getArrivalTimezoneId(),

                distance, polyline, transitDetails, sharedMobilityDetails, confidence, trafficSeverity,
                trafficCongestions, trafficDelay, frequencyInfo, environmentImpact,

                attributes
        );
    }

    @Override
    public TimelineActivityType getTimelineActivityType() {
        // Every leg reports JOURNEY_LEG as its timeline activity type.
        return TimelineActivityType.JOURNEY_LEG;
    }


    /**
     * Collects leg values through chained with... calls; build validates them and passes them to
     * the private constructor. build does not reset state, so each call reads whatever the builder
     * currently holds.
     */
    public static class Builder {

        private Instant departureTimePlanned;
        private Instant arrivalTimePlanned;

        /**
         * id, polyline and the enum fields start non-null, so a leg built without setting them can
         * still be parcelled and read back.
         */
        private String id = "";
        private String sourceName;
        private String sourceId;
        private ModeOfTransport modeOfTransport = ModeOfTransport.UNKNOWN;

        /**
         * Has no default: build throws until both departure and arrival are set.
         */
        private Poi departure;
        private Instant departureTimeActual;
        private ZoneId departureTimezoneId;

        private Poi arrival;
        private Instant arrivalTimeActual;
        private ZoneId arrivalTimezoneId;

        private Integer distance;
        private String polyline = "";

        private VibeTransitDetails transitDetails;
        private SharedMobilityDetails sharedMobilityDetails;
        private Confidence confidence = Confidence.UNKNOWN;

        private TrafficSeverity trafficSeverity = TrafficSeverity.UNKNOWN;
        /**
         * Stays null unless the three-argument withTrafficDelay is called; the private constructor
         * treats null as an empty list.
         */
        private List<TrafficCongestion> congestions;
        private Long trafficDelay;

        private VibeFrequencyInfo frequencyInfo;
        private EnvironmentImpact environmentImpact;

        /**
         * Stays null unless withCustomAttributes is called; the private constructor treats null as
         * an empty map.
         */
        private Map<String, String> attributes;

        public Builder() {
            // EPOCH serves as the "not set" marker. Because build rejects it, a leg cannot be
            // planned at exactly the epoch instant.
            departureTimePlanned = arrivalTimePlanned = Instant.EPOCH;
        }

        public VibeLeg build() {
            // Places are checked before times, so a builder missing both reports the places
            // message.
            if (departure == null || arrival == null) {
                throw new IllegalArgumentException("Departure and arrival places must both be provided");
            }

            // Example: calling only withDepartureAt(Instant.ofEpochMilli(1000)) leaves
            // arrivalTimePlanned at EPOCH, so build throws here.
            if (departureTimePlanned.equals(Instant.EPOCH) || arrivalTimePlanned.equals(Instant.EPOCH)) {
                throw new IllegalArgumentException("Departure and arrival times must both be provided");
            }

            return new VibeLeg(
                    id,
                    sourceName,
                    sourceId,
                    modeOfTransport,

                    departure,
                    departureTimePlanned,
                    departureTimeActual,
                    departureTimezoneId,

                    arrival,
                    arrivalTimePlanned,
                    arrivalTimeActual,
                    arrivalTimezoneId,

                    distance,
                    polyline,
                    transitDetails,
                    sharedMobilityDetails,
                    confidence,
                    trafficSeverity,
                    congestions,
                    trafficDelay,
                    frequencyInfo,
                    environmentImpact,
                    attributes
            );
        }

        /**
         * Replaces the default empty id.
         */
        public Builder withId(final String id) {
            this.id = id;
            return this;
        }

        /**
         * Sets both source values together; either may be null.
         */
        public Builder withSource(final String sourceName, final String sourceId) {
            this.sourceName = sourceName;
            this.sourceId = sourceId;
            return this;
        }

        public Builder withModeOfTransport(final ModeOfTransport modeOfTransport) {
            this.modeOfTransport = modeOfTransport;
            return this;
        }

        public Builder withDepartureFrom(final Poi departure) {
            this.departure = departure;
            return this;
        }

        /**
         * Runs the updater against a fresh Poi.Builder and stores the built result, so the caller
         * never calls build on it.
         */
        public Builder withDepartureFromPoi(Updater<Poi.Builder> updater) {
            final var builder = new Poi.Builder();
            updater.update(builder);
            return withDepartureFrom(builder.build());
        }

        /**
         * Same pattern with Stop.Builder; the built Stop is stored as the departure Poi.
         */
        public Builder withDepartureFromStop(Updater<Stop.Builder> updater) {
            final var builder = new Stop.Builder();
            updater.update(builder);
            return withDepartureFrom(builder.build());
        }

        /**
         * Takes the zone from the ZonedDateTime and the planned instant from its toInstant. Any
         * actual time already set stays unchanged.
         */
        public Builder withDepartureAt(final ZonedDateTime departureTime) {
            departureTimezoneId = departureTime.getZone();
            return withDepartureAt(departureTime.toInstant());
        }

        public Builder withDepartureAt(final Instant departureTime) {
            departureTimePlanned = departureTime;
            return this;
        }

        /**
         * Sets the actual time, then delegates to set the planned time. Passing null clears an
         * actual time set earlier.
         */
        public Builder withDepartureAt(final Instant departureTimePlanned,
                final Instant departureTimeActual) {
            this.departureTimeActual = departureTimeActual;
            return withDepartureAt(departureTimePlanned);
        }

        /**
         * Sets the zone, then delegates through the two-argument overload. A null zone clears one
         * set earlier, and the getters then fall back to the system zone.
         */
        public Builder withDepartureAt(final Instant departureTimePlanned,
                final Instant departureTimeActual, final ZoneId departureTimezoneId) {
            this.departureTimezoneId = departureTimezoneId;
            return withDepartureAt(departureTimePlanned, departureTimeActual);
        }

        public Builder withArrivalTo(final Poi arrival) {
            this.arrival = arrival;
            return this;
        }

        public Builder withArrivalToPoi(Updater<Poi.Builder> updater) {
            final var builder = new Poi.Builder();
            updater.update(builder);
            return withArrivalTo(builder.build());
        }

        public Builder withArrivalToStop(Updater<Stop.Builder> updater) {
            final var builder = new Stop.Builder();
            updater.update(builder);
            return withArrivalTo(builder.build());
        }

        /**
         * The arrival overloads mirror the departure ones: the zone comes from the ZonedDateTime,
         * and each wider overload delegates to the narrower one.
         */
        public Builder withArrivalAt(final ZonedDateTime arrivalTime) {
            arrivalTimezoneId = arrivalTime.getZone();
            return withArrivalAt(arrivalTime.toInstant());
        }

        public Builder withArrivalAt(final Instant arrivalTime) {
            arrivalTimePlanned = arrivalTime;
            return this;
        }

        public Builder withArrivalAt(final Instant arrivalTimePlanned,
                final Instant arrivalTimeActual) {
            this.arrivalTimeActual = arrivalTimeActual;
            return withArrivalAt(arrivalTimePlanned);
        }

        public Builder withArrivalAt(final Instant arrivalTimePlanned,
                final Instant arrivalTimeActual, final ZoneId arrivalTimezoneId) {
            this.arrivalTimezoneId = arrivalTimezoneId;
            return withArrivalAt(arrivalTimePlanned, arrivalTimeActual);
        }

        public Builder withShape(final String shape) {
            // A null shape becomes an empty string, matching the deprecated constructor.
            polyline = Objects.requireNonNullElse(shape, "");
            return this;
        }

        public Builder withShape(final String shape, int distance) {
            // The int is boxed into distance, so this builder path always yields a non-null
            // distance.
            this.distance = distance;
            return withShape(shape);
        }

        public Builder withTransitDetails(final VibeTransitDetails transitDetails) {
            this.transitDetails = transitDetails;
            return this;
        }

        public Builder withSharedMobilityDetails(final SharedMobilityDetails sharedMobilityDetails) {
            this.sharedMobilityDetails = sharedMobilityDetails;
            return this;
        }

        public Builder withConfidence(final Confidence confidence) {
            this.confidence = confidence;
            return this;
        }

        /**
         * Stores the delay only; severity and congestions keep their current values.
         */
        public Builder withTrafficDelay(long trafficDelay) {
            this.trafficDelay = trafficDelay;
            return this;
        }

        public Builder withTrafficDelay(long trafficDelay, final TrafficSeverity trafficSeverity) {
            this.trafficSeverity = trafficSeverity;
            return withTrafficDelay(trafficDelay);
        }

        public Builder withTrafficDelay(long trafficDelay, final TrafficSeverity trafficSeverity,
                final List<TrafficCongestion> congestions) {
            // List.copyOf throws NullPointerException for a null list or a null element, and the
            // copy keeps later caller changes out of the builder.
            this.congestions = List.copyOf(congestions);
            return withTrafficDelay(trafficDelay, trafficSeverity);
        }

        public Builder withFrequencyInfo(final VibeFrequencyInfo frequencyInfo) {
            this.frequencyInfo = frequencyInfo;
            return this;
        }

        public Builder withEnvironmentImpact(final EnvironmentImpact environmentImpact) {
            this.environmentImpact = environmentImpact;
            return this;
        }

        public Builder withCustomAttributes(final Map<String, String> attributes) {
            // Map.copyOf rejects a null map, key or value with NullPointerException; the leg then
            // copies this map again into its own HashMap.
            this.attributes = Map.copyOf(attributes);
            return this;
        }
    }
}
