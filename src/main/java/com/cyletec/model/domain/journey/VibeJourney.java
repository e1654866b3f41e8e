package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.Identified;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.JsonMapAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.NullForEmptyListAdapter;
import com.cyletec.internal.ZoneIdAdapter;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.VibeDataModelAttribute;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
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
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class VibeJourney implements Identified, Parcelable {
    /**
     * Represents a builder for {@link VibeJourney}.
     */
    public static class Builder {
        private Poi departure;
        private Poi arrival;
        /**
         * Defaults used when the matching setter is never called: empty id, EPOCH (meaning
         * "unset") for planned times, UNKNOWN confidence. Actual times and timezones stay null.
         */
        private String id = "";
        private Instant departureTimePlanned = Instant.EPOCH;
        private Instant departureTimeActual;
        private ZoneId departureTimezoneId;
        private Instant arrivalTimePlanned = Instant.EPOCH;
        private Instant arrivalTimeActual;
        private ZoneId arrivalTimezoneId;
        private VibeFrequencyInfo frequencyInfo;
        private Confidence confidence = Confidence.UNKNOWN;
        private boolean intermodal;
        private List<VibeLeg> legs;
        private List<VibeFare> fares;
        private Map<String, String> attributes;

        /**
         * Sets the intermodal status of this vibe journey.
         *
         * @param intermodal The intermodal status of this vibe journey
         * @return The builder
         */
        public Builder asIntermodal(final boolean intermodal) {
            this.intermodal = intermodal;
            return this;
        }

        /**
         * Builds a new vibe journey instance.
         *
         * @return The vibe journey
         */
        public VibeJourney build() {
            // A missing departure or arrival POI is taken from the legs: departure from the first
            // leg, arrival from the last. Only the missing one is replaced. Without legs, both
            // POIs are required.
            if (departure == null || arrival == null) {
                if (legs == null || legs.isEmpty()) {
                    throw new IllegalArgumentException("Departure and arrival places must both be provided");
                }
                // requireNonNullElseGet evaluates the supplier only when the POI is null, so an
                // explicitly set POI is never overwritten by a leg's POI.
                departure = Objects.requireNonNullElseGet(departure, () -> legs.get(0).getDeparturePoi());
                // listIterator(size).previous() yields the last leg. The size check above
                // guarantees it exists.
                arrival = Objects.requireNonNullElseGet(arrival, () -> legs.listIterator(legs.size())
                    .previous().getArrivalPoi());
            }
            // Instant.EPOCH marks a planned time as unset, so a real planned time of exactly the
            // epoch is also treated as unset and replaced from the legs. When both times are set,
            // the legs are not consulted at all, even if they disagree.
            if (departureTimePlanned.equals(Instant.EPOCH) || arrivalTimePlanned.equals(Instant.EPOCH)) {
                if (legs == null || legs.isEmpty()) {
                    throw new IllegalArgumentException("Departure and arrival times must both be provided");
                }
                // unset times are taken from the first and last leg
                if (departureTimePlanned.equals(Instant.EPOCH)) {
                    // The leg's planned time is passed through the system default zone before
                    // becoming the journey's planned Instant.
                    departureTimePlanned = legs.get(0).getPlannedDepartureTime().atZone(ZoneId.systemDefault())
                        .toInstant();
                }
                if (arrivalTimePlanned.equals(Instant.EPOCH)) {
                    arrivalTimePlanned = legs.listIterator(legs.size()).previous().getPlannedArrivalTime()
                        .atZone(ZoneId.systemDefault())
                        .toInstant();
                }
            }
            // With no legs, the journey is wrapped in a single synthesized leg built from the
            // journey's own POIs, times, timezones, confidence and frequency info. Both times must
            // be set by now, because the check above throws when they are unset and no legs exist.
            // So every built journey has at least one leg.
            if (legs == null || legs.isEmpty()) {
                final VibeLeg.Builder legBuilder = new VibeLeg.Builder().withDepartureFrom(departure)
                    .withDepartureAt(departureTimePlanned, departureTimeActual, departureTimezoneId)
                    .withArrivalTo(arrival)
                    .withArrivalAt(arrivalTimePlanned, arrivalTimeActual, arrivalTimezoneId)
                    .withConfidence(confidence);
                if (frequencyInfo != null) {
                    legBuilder.withFrequencyInfo(frequencyInfo);
                }
                // List.of gives an immutable single-element list. The constructor copies it into
                // its own list anyway.
                legs = List.of(legBuilder.build());
            }
            return new VibeJourney(id, departure, departureTimePlanned, departureTimeActual, departureTimezoneId,
                arrival, arrivalTimePlanned, arrivalTimeActual, arrivalTimezoneId, frequencyInfo, confidence,
                intermodal, legs, fares, attributes);
        }

        /**
         * Sets the expected arrival time for this vibe journey.
         *
         * @param planned The expected/planned arrival time of the vibe journey
         * @return The builder
         */
        public Builder withArrivalAt(final Instant planned) {
            // Only the planned time is replaced. An actual time or timezone set by an earlier call
            // is kept.
            this.arrivalTimePlanned = planned;
            return this;
        }

        /**
         * Sets the expected and actual arrival time for this vibe journey.
         *
         * @param planned The expected/planned arrival time of the vibe journey
         * @param actual  The most recently predicted arrival time of the vibe journey
         * @return The builder
         */
        public Builder withArrivalAt(final Instant planned, final Instant actual) {
            // The actual time is stored before delegating, so the delegated call sets only the
            // planned time. A null actual clears a previously set one.
            this.arrivalTimeActual = actual;
            return this.withArrivalAt(planned);
        }

        /**
         * Sets the expected and actual arrival time for this vibe journey.
         *
         * @param planned  The expected/planned arrival time of the vibe journey
         * @param actual   The most recently predicted arrival time of the vibe journey
         * @param timezone The arrival timezone of the vibe journey
         * @return The builder
         */
        public Builder withArrivalAt(final Instant planned, final Instant actual, final ZoneId timezone) {
            this.arrivalTimezoneId = timezone;
            return this.withArrivalAt(planned, actual);
        }

        /**
         * Sets the expected arrival time and the arrival timezone for this vibe journey.
         *
         * @param planned  The expected/planned arrival time of the vibe journey
         * @return The builder
         */
        public Builder withArrivalAt(final ZonedDateTime planned) {
            // The zone of the given ZonedDateTime becomes the arrival timezone. Any actual arrival
            // time set earlier is left untouched.
            this.arrivalTimezoneId = planned.getZone();
            return this.withArrivalAt(planned.toInstant());
        }

        /**
         * Sets the arrival point of interest (POI) for this vibe journey.
         *
         * @param arrival The place where this vibe journey will arrive at
         * @return The builder
         */
        public Builder withArrivalTo(final Poi arrival) {
            this.arrival = arrival;
            return this;
        }

        /**
         * Sets the confidence for this vibe journey.
         *
         * @param confidence The computed confidence of the vibe journey
         * @return The builder
         */
        public Builder withConfidence(final Confidence confidence) {
            this.confidence = confidence;
            return this;
        }

        /**
         * Sets custom attributes for this vibe journey.
         *
         * @param attributes The custom attributes
         * @return The builder
         */
        public Builder withCustomAttributes(final Map<String, String> attributes) {
            // Map.copyOf takes a snapshot, so later changes to the caller's map do not reach the
            // journey. It throws NullPointerException on a null map or on null keys or values.
            this.attributes = Map.copyOf(attributes);
            return this;
        }

        /**
         * Sets the departure time for this vibe journey.
         *
         * @param planned The departure/planned time of the vibe journey
         * @return The builder
         */
        public Builder withDepartureAt(final Instant planned) {
            this.departureTimePlanned = planned;
            return this;
        }

        /**
         * Sets the expected and actual departure times for this vibe journey.
         *
         * @param planned The planned departure/departure time of the vibe journey
         * @param actual  The most recently predicted departure time of the vibe journey
         * @return The builder
         */
        public Builder withDepartureAt(final Instant planned, final Instant actual) {
            this.departureTimeActual = actual;
            return this.withDepartureAt(planned);
        }

        /**
         * Sets the expected and actual departure times for this vibe journey.
         *
         * @param planned  The departure/planned time of the vibe journey
         * @param actual   The most recently predicted departure time of the vibe journey
         * @param timezone The origin timezone of the vibe journey
         * @return The builder
         */
        public Builder withDepartureAt(final Instant planned, final Instant actual, final ZoneId timezone) {
            this.departureTimezoneId = timezone;
            return this.withDepartureAt(planned, actual);
        }

        /**
         * Sets the expected departure time and the departure timezone for this vibe journey.
         *
         * @param planned  The departure/planned time of the vibe journey
         * @return The builder
         */
        public Builder withDepartureAt(final ZonedDateTime planned) {
            // The zone of the given ZonedDateTime becomes the departure timezone. Any actual
            // departure time set earlier is left untouched.
            this.departureTimezoneId = planned.getZone();
            return this.withDepartureAt(planned.toInstant());
        }

        /**
         * Sets the departure point of interest (POI) for this vibe journey.
         *
         * @param departure The place where this vibe journey will depart from
         * @return The builder
         */
        public Builder withDepartureFrom(final Poi departure) {
            this.departure = departure;
            return this;
        }

        /**
         * Sets the fare information for this vibe journey.
         *
         * @param fares The fare information
         * @return The builder
         */
        public Builder withFares(final List<VibeFare> fares) {
            // List.copyOf takes a snapshot and throws NullPointerException for a null list or null
            // elements.
            this.fares = List.copyOf(fares);
            return this;
        }

        /**
         * Sets the frequency information for this vibe journey.
         *
         * @param frequencyInfo The frequency information
         * @return The builder
         */
        public Builder withFrequencyInfo(final VibeFrequencyInfo frequencyInfo) {
            this.frequencyInfo = frequencyInfo;
            return this;
        }

        /**
         * Sets the identifier for this vibe journey.
         *
         * @param id The unique identifier for this vibe journey
         * @return The builder
         */
        public Builder withId(final String id) {
            this.id = id;
            return this;
        }

        /**
         * Sets the legs for this vibe journey.
         *
         * @param legs The legs for this vibe journey
         * @return The builder
         */
        public Builder withLegs(final List<VibeLeg> legs) {
            // List.copyOf takes a snapshot and throws NullPointerException for a null list or null
            // elements. An empty list here makes build() behave as if no legs were given.
            this.legs = List.copyOf(legs);
            return this;
        }
    }

    /**
     * Parcelable factory. createFromParcel reads fields in exactly the order writeToParcel writes
     * them.
     */
    public static final Creator<VibeJourney> CREATOR = new Creator<>() {
        @Override
        public VibeJourney createFromParcel(final Parcel source) {
            return new VibeJourney(source);
        }

        @Override
        public VibeJourney[] newArray(final int size) {
            return new VibeJourney[size];
        }
    };
    /**
     * These collections are created empty here and only filled afterwards. The Parcel constructor
     * reads into them with readTypedList and put, and the main constructor copies into them. So
     * they are never null, even when the input collections are null.
     */
    @SerializedName("legs")
    @JsonProperty("legs")
    private final List<VibeLeg> legs = new ArrayList<>();
    @SerializedName("fares")
    @JsonProperty("fares")
    @JsonAdapter(NullForEmptyListAdapter.class)
    private final List<VibeFare> fares = new ArrayList<>();
    @SerializedName("attributes")
    @JsonProperty("attributes")
    @JsonAdapter(JsonMapAdapter.class)
    private final Map<String, String> attributes = new HashMap<>();
    @SerializedName("id")
    @JsonProperty("id")
    private final String id;
    @SerializedName("departurePoi")
    @JsonProperty("departurePoi")
    private final Poi departurePoi;
    @SerializedName("departureTimestampPlanned")
    @JsonProperty("departureTimestampPlanned")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    private final Instant departureTimePlanned;
    @SerializedName("departureTimestampActual")
    @JsonProperty("departureTimestampActual")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    private final Instant departureTimeActual;
    @SerializedName("departureTimezone")
    @JsonProperty("departureTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    private final ZoneId departureTimezoneId;
    @SerializedName("arrivalPoi")
    @JsonProperty("arrivalPoi")
    private final Poi arrivalPoi;
    @SerializedName("arrivalTimestampPlanned")
    @JsonProperty("arrivalTimestampPlanned")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    private final Instant arrivalTimePlanned;
    @SerializedName("arrivalTimestampActual")
    @JsonProperty("arrivalTimestampActual")
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonAdapter(InstantAdapter.class)
    private final Instant arrivalTimeActual;
    @SerializedName("arrivalTimezone")
    @JsonProperty("arrivalTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    private final ZoneId arrivalTimezoneId;
    @SerializedName("frequencyInfo")
    @JsonProperty("frequencyInfo")
    private final VibeFrequencyInfo frequencyInfo;
    @SerializedName("confidence")
    @JsonProperty("confidence")
    private final Confidence confidence;
    @SerializedName("intermodal")
    @JsonProperty("intermodal")
    private final boolean intermodal;

    /**
     * Placeholder values: empty id, POIs at GeoCoordinates.MISSING, EPOCH planned times, UNKNOWN
     * confidence, no legs, fares or attributes.
     */
    private VibeJourney() {
        this("",
            ((Poi.Builder) new Poi.Builder().withCoordinates(GeoCoordinates.MISSING)).build(),
            Instant.EPOCH,
            null,
            null,
            ((Poi.Builder) new Poi.Builder().withCoordinates(GeoCoordinates.MISSING)).build(),
            Instant.EPOCH,
            null,
            null,
            null,
            Confidence.UNKNOWN,
            false,
            null,
            null,
            null);
    }

    /**
     * Must read the fields in the same order and with the same encodings as writeToParcel. Any
     * change to one side has to be mirrored in the other, or later fields are read from the wrong
     * offsets.
     */
    private VibeJourney(final Parcel in) {
        // id, both POIs and both planned times are required in the parcel. A null here throws
        // NullPointerException instead of producing a half-filled journey.
        this.id = Objects.requireNonNull(in.readString());
        this.departurePoi = Objects.requireNonNull(ParcelUtils.readParcelableByClass(in, Poi.class));
        this.departureTimePlanned = ParcelUtils.readInstantNonNull(in);
        this.departureTimeActual = ParcelUtils.readInstant(in);
        final String departureTimezone = in.readString();
        // A null timezone string stands for "no timezone". ZoneId.of throws for an id it cannot
        // resolve.
        this.departureTimezoneId = departureTimezone == null ? null : ZoneId.of(departureTimezone);
        this.arrivalPoi = Objects.requireNonNull(ParcelUtils.readParcelableByClass(in, Poi.class));
        this.arrivalTimePlanned = ParcelUtils.readInstantNonNull(in);
        this.arrivalTimeActual = ParcelUtils.readInstant(in);
        final String arrivalTimezone = in.readString();
        this.arrivalTimezoneId = arrivalTimezone != null ? ZoneId.of(arrivalTimezone) : null;
        this.frequencyInfo = ParcelUtils.readParcelable(in, VibeFrequencyInfo.CREATOR);
        // Confidence is stored by ordinal, so reordering the Confidence constants changes which
        // value a parcel decodes to.
        this.confidence = ParcelUtils.readEnum(in, Confidence.values());
        this.intermodal = ParcelUtils.readBoolean(in);
        in.readTypedList(legs, VibeLeg.CREATOR);
        in.readTypedList(fares, VibeFare.CREATOR);
        // Attributes are a count followed by that many key/value string pairs. A repeated key
        // keeps the last value read.
        IntStream.range(0, in.readInt()).forEach(n -> {
            final String key = in.readString();
            final String value = in.readString();
            attributes.put(key, value);
        });
    }

    /**
     * Constructs a vibe journey instance.
     *
     * @param id                     An identifying string for this journey
     * @param departurePoi           The departure POI for this journey
     * @param departureTimePlanned   The planned departure time for this journey, in epoch milliseconds
     * @param departureTimeActual    The actual departure time, in epoch milliseconds, if any
     * @param departureTimezoneId    The departure timezone for this journey, if any
     * @param arrivalPoi             The arrival POI for this journey
     * @param arrivalTimePlanned     The planned arrival time for this journey, in epoch milliseconds
     * @param arrivalTimeActual      The actual arrival time, in epoch milliseconds, if any
     * @param arrivalTimezoneId      The arrival timezone for this journey, if any
     * @param confidence             The calculated confidence for this journey
     * @param frequencyInfo          The frequency information
     * @param legs                   A list of legs for this journey
     * @param attributes             A set of key-value-pairs representing arbitrary additional
     *                               data on this journey
     * @param fares                  A list of fares for this journey
     * @param intermodal             Whether this journey is intermodal
     * @deprecated for removal - please use {@link Builder}
     */
    @Deprecated(forRemoval = true)
    public VibeJourney(final String id,
        final Poi departurePoi,
        final long departureTimePlanned,
        final Long departureTimeActual,
        final String departureTimezoneId,
        final Poi arrivalPoi,
        final long arrivalTimePlanned,
        final Long arrivalTimeActual,
        final String arrivalTimezoneId,
        final Confidence confidence,
        final VibeFrequencyInfo frequencyInfo,
        final List<VibeLeg> legs,
        final Map<String, String> attributes,
        final List<VibeFare> fares,
        final boolean intermodal) {
        // Times are epoch milliseconds, for example 0 → 1970-01-01T00:00Z. Null actual times and
        // timezone ids stay null. A timezone id that ZoneId.of cannot resolve throws.
        this(id,
            departurePoi,
            Instant.ofEpochMilli(departureTimePlanned),
            (departureTimeActual == null) ? null : Instant.ofEpochMilli(departureTimeActual),
            (departureTimezoneId == null) ? null : ZoneId.of(departureTimezoneId),
            arrivalPoi,
            Instant.ofEpochMilli(arrivalTimePlanned),
            (arrivalTimeActual == null) ? null : Instant.ofEpochMilli(arrivalTimeActual),
            (arrivalTimezoneId != null) ? ZoneId.of(arrivalTimezoneId) : null,
            frequencyInfo,
            confidence,
            intermodal,
            legs,
            fares,
            attributes);
    }

    /**
     * Constructs a vibe journey instance.
     *
     * @param id                   An identifying string for this journey
     * @param departurePoi         The departure POI for this journey
     * @param departureTimePlanned The planned departure time for this journey
     * @param departureTimeActual  The actual departure time for this journey; dropped if equal to the
     *                             planned departure time
     * @param departureTimezoneId  The departure timezone for this journey, if any
     * @param arrivalPoi           The arrival POI for this journey
     * @param arrivalTimePlanned   The planned arrival time for this journey
     * @param arrivalTimeActual    The actual arrival time for this journey; dropped if equal to the
     *                             planned arrival time
     * @param arrivalTimezoneId    The arrival timezone for this journey, if any
     * @param frequencyInfo        The frequency information
     * @param confidence           The calculated confidence for this journey
     * @param intermodal           Whether this journey is intermodal
     * @param legs                 A list of legs for this journey
     * @param fares                A list of fares for this journey
     * @param attributes           A set of key-value-pairs representing arbitrary additional data
     *                             on this journey
     */
    private VibeJourney(final String id,
        final Poi departurePoi,
        final Instant departureTimePlanned,
        final Instant departureTimeActual,
        final ZoneId departureTimezoneId,
        final Poi arrivalPoi,
        final Instant arrivalTimePlanned,
        final Instant arrivalTimeActual,
        final ZoneId arrivalTimezoneId,
        final VibeFrequencyInfo frequencyInfo,
        final Confidence confidence,
        final boolean intermodal,
        final List<VibeLeg> legs,
        final List<VibeFare> fares,
        final Map<String, String> attributes) {
        this.id = id;
        this.departurePoi = departurePoi;
        this.departureTimePlanned = departureTimePlanned;
        // An actual time equal to the planned one is stored as null, so "on time" and "no actual
        // time" are indistinguishable afterwards. getActualDepartureTime then returns null, while
        // getDepartureTime still yields the planned value.
        this.departureTimeActual = departureTimePlanned.equals(departureTimeActual) ? null : departureTimeActual;
        this.departureTimezoneId = departureTimezoneId;
        this.arrivalPoi = arrivalPoi;
        this.arrivalTimePlanned = arrivalTimePlanned;
        this.arrivalTimeActual = arrivalTimePlanned.equals(arrivalTimeActual) ? null : arrivalTimeActual;
        this.arrivalTimezoneId = arrivalTimezoneId;
        this.frequencyInfo = frequencyInfo;
        this.confidence = confidence;
        this.intermodal = intermodal;
        // Null legs, fares or attributes leave the empty collections from the field initializers.
        // Non-null ones are copied, so the caller's collections are not shared.
        if (legs != null) {
            this.legs.addAll(legs);
        }
        if (fares != null) {
            this.fares.addAll(fares);
        }
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Determines whether two vibe journeys are equal.
     *
     * @param obj The object to compare
     * @return Whether or not the given object is equal
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VibeJourney)) {
            return false;
        }
        final VibeJourney that = (VibeJourney) obj;
        // Times are compared through the getters, which fall back from actual to planned and from
        // a null zone to the system default. So a null timezone equals an explicit system default
        // zone, and an unset actual time equals one matching the planned time. hashCode uses the
        // same getters to stay consistent.
        return id.equals(that.id)
            && departurePoi.equals(that.departurePoi)
            && getDepartureTime().equals(that.getDepartureTime())
            && getDepartureTimezoneId().equals(that.getDepartureTimezoneId())
            && departureTimePlanned.equals(that.departureTimePlanned)
            && arrivalPoi.equals(that.arrivalPoi)
            && getArrivalTime().equals(that.getArrivalTime())
            && getArrivalTimezoneId().equals(that.getArrivalTimezoneId())
            && arrivalTimePlanned.equals(that.arrivalTimePlanned)
            && Objects.equals(frequencyInfo, that.frequencyInfo)
            && confidence.equals(that.confidence)
            && intermodal == that.intermodal
            && legs.equals(that.legs)
            && fares.equals(that.fares)
            && attributes.equals(that.attributes);
    }

    /**
     * Returns the actual arrival time of this vibe journey.
     *
     * @return The actual arrival time
     */
    public Instant getActualArrivalTime() {
        return arrivalTimeActual;
    }

    /**
     * Returns the actual departure time of this vibe journey.
     *
     * @return The actual departure time
     */
    public Instant getActualDepartureTime() {
        return departureTimeActual;
    }

    /**
     * Returns the POI of the arrival of this vibe journey.
     *
     * @return The arrival POI
     */
    public Poi getArrivalPoi() {
        return arrivalPoi;
    }

    /**
     * Returns the actual arrival time or, if absent, the planned arrival time of this vibe journey.
     *
     * @return An arrival time
     */
    public LocalDateTime getArrivalTime() {
        // The result is the actual time, or the planned time when there is no actual time,
        // expressed in the system default zone rather than in the arrival timezone.
        return LocalDateTime.ofInstant(Objects.requireNonNullElse(arrivalTimeActual, arrivalTimePlanned),
            ZoneId.systemDefault());
    }

    /**
     * Returns the actual arrival time or, if absent, the planned arrival time of this vibe journey.
     *
     * @return The arrival time
     * @deprecated for removal - please use {@link #getArrivalTime()}
     */
    @Deprecated(forRemoval = true)
    public long getArrivalTimestamp() {
        // Returns the effective arrival (actual if set, else planned) as epoch milliseconds.
        return Objects.requireNonNullElse(arrivalTimeActual, arrivalTimePlanned).toEpochMilli();
    }

    /**
     * Returns the actual arrival time of this vibe journey.
     *
     * @return The actual arrival time
     * @deprecated for removal - please use {@link #getActualArrivalTime()}
     */
    @Deprecated(forRemoval = true)
    public Long getArrivalTimestampActual() {
        return (arrivalTimeActual == null) ? null : arrivalTimeActual.toEpochMilli();
    }

    /**
     * Returns the planned arrival time of this vibe journey.
     *
     * @return The planned arrival time
     * @deprecated for removal - please use {@link #getPlannedArrivalTime()}
     */
    @Deprecated(forRemoval = true)
    public long getArrivalTimestampPlanned() {
        return arrivalTimePlanned.toEpochMilli();
    }

    /**
     * Returns the arrival timezone ID of this vibe journey.
     *
     * @return The arrival timezone ID
     * @deprecated for removal - please use {@link #getArrivalTimezoneId()}
     */
    @Deprecated(forRemoval = true)
    public String getArrivalTimezone() {
        return (arrivalTimezoneId == null) ? null : arrivalTimezoneId.getId();
    }

    /**
     * Returns the arrival timezone ID of this vibe journey.
     *
     * @return The arrival timezone ID, or {@link ZoneId#systemDefault()} if unavailable
     */
    public ZoneId getArrivalTimezoneId() {
        // Never returns null. The system default zone stands in when no arrival timezone was set.
        return (arrivalTimezoneId == null) ? ZoneId.systemDefault() : arrivalTimezoneId;
    }

    /**
     * Returns additional attributes of this vibe journey.
     *
     * @return A key-value mapping representing additional attributes
     */
    public Map<String, String> getAttributes() {
        // Read-only view of the internal map, not a copy.
        return Collections.unmodifiableMap(attributes);
    }

    /**
     * Returns the bookmark ID of this vibe journey, if existing.
     *
     * @return The bookmark ID, if existing, or {@code null}
     * @deprecated for removal - please use {@link #getAttributes()} and {@link
     * VibeDataModelAttribute#BOOKMARK_ID}
     */
    @Deprecated(forRemoval = true)
    public String getBookmarkId() {
        // The key is the string form of BOOKMARK_ID as produced by EnumJson. Returns null when no
        // such attribute exists.
        return attributes.get(EnumJson.enumToString(VibeDataModelAttribute.BOOKMARK_ID));
    }

    /**
     * Returns the confidence of this vibe journey.
     *
     * @return The confidence
     */
    public Confidence getConfidence() {
        return confidence;
    }

    /**
     * Returns the POI indicating the departure point of this vibe journey.
     *
     * @return The departure POI
     */
    public Poi getDeparturePoi() {
        return departurePoi;
    }

    /**
     * Returns the actual departure time or, if absent, the planned departure time of this vibe journey.
     *
     * @return A departure time
     */
    public LocalDateTime getDepartureTime() {
        // The result is the actual time, or the planned time when there is no actual time,
        // expressed in the system default zone rather than in the departure timezone.
        return LocalDateTime.ofInstant(Objects.requireNonNullElse(departureTimeActual, departureTimePlanned),
            ZoneId.systemDefault());
    }

    /**
     * Returns the actual departure time or, if absent, the planned departure time of this vibe journey.
     *
     * @return The departure time
     * @deprecated for removal - please use {@link #getDepartureTime()}
     */
    @Deprecated(forRemoval = true)
    public long getDepartureTimestamp() {
        return Objects.requireNonNullElse(departureTimeActual, departureTimePlanned).toEpochMilli();
    }

    /**
     * Returns the actual departure time of this vibe journey.
     *
     * @return The actual departure time
     * @deprecated for removal - please use {@link #getActualDepartureTime()}
     */
    @Deprecated(forRemoval = true)
    public Long getDepartureTimestampActual() {
        return (departureTimeActual == null) ? null : departureTimeActual.toEpochMilli();
    }

    /**
     * Returns the planned departure time of this vibe journey.
     *
     * @return The planned departure time
     * @deprecated for removal - please use {@link #getPlannedDepartureTime()}
     */
    @Deprecated(forRemoval = true)
    public long getDepartureTimestampPlanned() {
        return departureTimePlanned.toEpochMilli();
    }

    /**
     * Returns the departure timezone ID of this vibe journey.
     *
     * @return The departure timezone ID
     * @deprecated for removal - please use {@link #getDepartureTimezoneId()}
     */
    @Deprecated(forRemoval = true)
    public String getDepartureTimezone() {
        return (departureTimezoneId == null) ? null : departureTimezoneId.getId();
    }

    /**
     * Returns the departure timezone ID of this vibe journey.
     *
     * @return The departure timezone ID, or {@link ZoneId#systemDefault()} if unavailable
     */
    public ZoneId getDepartureTimezoneId() {
        // Never returns null. The system default zone stands in when no departure timezone was
        // set.
        return (departureTimezoneId == null) ? ZoneId.systemDefault() : departureTimezoneId;
    }

    /**
     * Returns a list of fares for this vibe journey.
     *
     * @return An unmodifiable fare list
     */
    public List<VibeFare> getFares() {
        return Collections.unmodifiableList(fares);
    }

    /**
     * Returns the frequency information for this vibe journey.
     *
     * @return The frequency information
     */
    public VibeFrequencyInfo getFrequencyInfo() {
        return frequencyInfo;
    }

    /**
     * Returns a list of legs for this vibe journey that are simplified based on
     * the logic:
     * <ul>
     *   <li>Keep the first and the last element</li>
     *   <li>Between the first and last element, a list of legs that have a transit
     *   mode of any type other than Walking</li>
     * </ul>
     * <p></p>
     * Example: Given the list of VibeLeg {V1, V2, V3, V4}:
     * <ul>
     *   <li>If the transit mode of V1 = Walking, V2 or V3 = Walking, V4
     *   = Walking, then the guidance legs = {V1, V4}</li>
     *   <li>If the transit mode of V1 = Walking, V2 = Subway, V3 = Walking, V4
     *   = Walking, then the guidance legs = {V1, V2, V4}</li>
     * </ul>
     *
     * @return An unmodifiable leg list
     */
    public List<VibeLeg> getGuidanceLegs() {
        // With two or fewer legs, all legs are returned, since both would be kept as first and
        // last anyway. This also avoids adding a single leg twice.
        if (legs.size() <= 2) {
            return getLegs();
        }
        final VibeLeg firstLeg = legs.get(0);
        final VibeLeg lastLeg = legs.get(legs.size() - 1);
        final List<VibeLeg> guidanceLegs = new ArrayList<>();
        guidanceLegs.add(firstLeg);
        // Only the inner legs are filtered. The first and last legs are always kept, whatever
        // their mode. Example: walk, bus, walk, walk gives walk, bus, walk.
        for (int i = 1; i < legs.size() - 1; i++) {
            final VibeLeg currentLeg = legs.get(i);
            if (currentLeg.getTransitMode() != ModeOfTransport.WALKING) {
                guidanceLegs.add(currentLeg);
            }
        }
        guidanceLegs.add(lastLeg);
        return Collections.unmodifiableList(guidanceLegs);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns a particular leg of this vibe journey specified through its identifier, if existing.
     *
     * @param id The identifier of the particular vibe leg
     * @return The aforementioned leg, if existing, or {@code null} otherwise
     */
    public VibeLeg getLegWithId(final String id) {
        // Returns the first leg with a matching id. A null id argument throws
        // NullPointerException, while legs with a null id simply do not match.
        return legs.stream().filter(leg -> id.equals(leg.getId())).findFirst().orElse(null);
    }

    /**
     * Returns a list of legs for this vibe journey.
     *
     * @return An unmodifiable leg list
     */
    public List<VibeLeg> getLegs() {
        return Collections.unmodifiableList(legs);
    }

    /**
     * Returns the planned arrival time of this vibe journey.
     *
     * @return The planned arrival time
     */
    public Instant getPlannedArrivalTime() {
        return arrivalTimePlanned;
    }

    /**
     * Returns the planned departure time of this vibe journey.
     *
     * @return The planned departure time
     */
    public Instant getPlannedDepartureTime() {
        return departureTimePlanned;
    }

    /**
     * Returns the legs of this vibe journey whose transit mode is not walking.
     *
     * @return List of VibeLeg
     */
    public List<VibeLeg> getTransitLegs() {
        // Unlike getGuidanceLegs, this also drops walking first and last legs. Each call builds a
        // new list that is not backed by the journey.
        return legs.stream().filter(e -> ModeOfTransport.WALKING != e.getTransitMode()).collect(Collectors.toList());
    }

    /**
     * Returns whether or not the vibe journey has at least one cancelled leg.
     */
    public boolean hasCancelledLegs() {
        // A leg without transit details counts as not cancelled.
        return legs.stream().anyMatch(e -> e.getTransitDetails() != null && e.getTransitDetails().isCancelled());

    }

    @Override
    public int hashCode() {
        // Uses the same effective times and defaulted timezones as equals, so journeys that are
        // equal also hash the same.
        return Objects.hash(
            id,
            departurePoi,
            getDepartureTime(),
            departureTimePlanned,
            getDepartureTimezoneId(),
            arrivalPoi,
            getArrivalTime(),
            arrivalTimePlanned,
            getArrivalTimezoneId(),
            frequencyInfo,
            confidence,
            intermodal,
            legs,
            fares,
            attributes);
    }

    /**
     * Returns whether this vibe journey is intermodal.
     */
    public boolean isIntermodal() {
        return intermodal;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The field order and encodings here define the parcel format read by the Parcel
        // constructor. Null timezones are written as null strings.
        parcel.writeString(id);
        parcel.writeParcelable(departurePoi, flags);
        ParcelUtils.writeInstantNonNull(parcel, departureTimePlanned);
        ParcelUtils.writeInstant(parcel, departureTimeActual);
        parcel.writeString(Optional.ofNullable(departureTimezoneId).map(ZoneId::getId).orElse(null));
        parcel.writeParcelable(arrivalPoi, flags);
        ParcelUtils.writeInstantNonNull(parcel, arrivalTimePlanned);
        ParcelUtils.writeInstant(parcel, arrivalTimeActual);
        parcel.writeString(Optional.ofNullable(arrivalTimezoneId).map(ZoneId::getId).orElse(null));
        ParcelUtils.writeParcelable(parcel, flags, frequencyInfo);
        parcel.writeInt(confidence.ordinal());
        ParcelUtils.writeBoolean(parcel, intermodal);
        parcel.writeTypedList(legs);
        parcel.writeTypedList(fares);
        // The count is written first, so the reader knows how many key/value pairs follow.
        parcel.writeInt(attributes.size());
        attributes.forEach((k, v) -> {
            parcel.writeString(k);
            parcel.writeString(v);
        });
    }
}
