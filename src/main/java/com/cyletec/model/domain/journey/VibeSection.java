package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.ZoneIdAdapter;
import com.cyletec.model.api.Updater;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.Stop;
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
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * One section of a vibe, with its departure and arrival places, times, time zones and platforms.
 * Not all data may be set.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class VibeSection implements Parcelable {
    public static final Creator<VibeSection> CREATOR = new Creator<>() {
        @Override
        public VibeSection createFromParcel(final Parcel source) {
            return new VibeSection(source);
        }

        @Override
        public VibeSection[] newArray(final int size) {
            return new VibeSection[size];
        }
    };

    /**
     * The planned arrival time as {@link Instant}. Use {@link #getArrivalTime()} instead.
     */
    @JsonProperty("arrivalTimestampPlanned")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    @SerializedName(value = "arrivalTimestampPlanned")
    @JsonAdapter(InstantAdapter.class)
    private final Instant arrivalPlanned;

    /**
     * The planned departure time as {@link Instant}. Use {@link #getDepartureTime()} instead.
     */
    @JsonProperty("departureTimestampPlanned")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    @SerializedName(value = "departureTimestampPlanned")
    @JsonAdapter(InstantAdapter.class)
    private final Instant departurePlanned;

    /**
     * The zone identifier for this section's departure location.
     */
    @JsonProperty("departureTimezone")
    @SerializedName("departureTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    private final ZoneId departureTimezone;

    /**
     * The zone identifier for this section's arrival location.
     */
    @JsonProperty("arrivalTimezone")
    @SerializedName("arrivalTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    private final ZoneId arrivalTimezone;

    /**
     * The actual arrival time as {@link Instant}. Use {@link #getArrivalTime()} instead.
     */
    @JsonProperty("arrivalTimestampActual")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    @SerializedName("arrivalTimestampActual")
    @JsonAdapter(InstantAdapter.class)
    private final Instant arrivalActual;

    /**
     * The actual departure time as {@link Instant}. Use {@link #getDepartureTime()} instead.
     */
    @JsonProperty("departureTimestampActual")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    @SerializedName("departureTimestampActual")
    @JsonAdapter(InstantAdapter.class)
    private final Instant departureActual;

    /**
     * The POI at the vibe's arrival.
     */
    @JsonProperty("arrivalPoi")
    @SerializedName("arrivalPoi")
    private final Poi arrivalPoi;

    /**
     * The POI of the vibe's departure.
     */
    @JsonProperty("departurePoi")
    @SerializedName("departurePoi")
    private final Poi departurePoi;

    /**
     * Planned departure platform.
     */
    @JsonProperty("departurePlatformPlanned")
    @SerializedName("departurePlatformPlanned")
    private final String departurePlatformPlanned;

    /**
     * Planned arrival platform.
     */
    @JsonProperty("arrivalPlatformPlanned")
    @SerializedName("arrivalPlatformPlanned")
    private final String arrivalPlatformPlanned;

    /**
     * Actual departure platform.
     */
    @JsonProperty("departurePlatformActual")
    @SerializedName("departurePlatformActual")
    private final String departurePlatformActual;

    /**
     * Actual arrival platform.
     */
    @JsonProperty("arrivalPlatformActual")
    @SerializedName("arrivalPlatformActual")
    private final String arrivalPlatformActual;

    /**
     * Constructor for deserialization from JSON.
     */
    private VibeSection() {
        // The JSON constructor fills in placeholders: POIs with missing coordinates and EPOCH
        // planned times. This keeps departurePoi, arrivalPoi and both planned instants non-null,
        // since equals, writeToParcel and the planned-timestamp getters dereference them without
        // checks. Keys absent from the JSON leave these placeholders in place.
        this(new Poi.Builder().withCoordinates(GeoCoordinates.MISSING).build(),
                Instant.EPOCH,
                null,
                null,
                null,
                null,
                new Poi.Builder().withCoordinates(GeoCoordinates.MISSING).build(),
                Instant.EPOCH,
                null,
                null,
                null,
                null);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: departure block, then
     * arrival block, each as POI, planned, actual, zone, planned platform, actual platform.
     * Reordering either side without the other misreads every later field.
     */
    private VibeSection(final Parcel in) {
        // Throws NullPointerException if the parcel holds no departure POI, because the rest of
        // the class assumes it is non-null.
        departurePoi = Objects.requireNonNull(ParcelUtils.readParcelableByClass(in, Poi.class));
        departurePlanned = ParcelUtils.readInstantNonNull(in);
        departureActual = ParcelUtils.readInstant(in);
        String timezoneIdString = in.readString();
        // A null string means no zone was written. A non-null id that ZoneId.of does not recognise
        // throws DateTimeException here.
        departureTimezone = timezoneIdString == null ? null : ZoneId.of(timezoneIdString);
        departurePlatformPlanned = in.readString();
        departurePlatformActual = in.readString();
        // As with the departure POI, a missing arrival POI fails fast with NullPointerException.
        arrivalPoi = Objects.requireNonNull(ParcelUtils.readParcelableByClass(in, Poi.class));
        arrivalPlanned = ParcelUtils.readInstantNonNull(in);
        arrivalActual = ParcelUtils.readInstant(in);
        // The local is reused for the arrival zone id; null maps back to a null ZoneId, as on the
        // departure side.
        timezoneIdString = in.readString();
        arrivalTimezone = timezoneIdString == null ? null : ZoneId.of(timezoneIdString);
        arrivalPlatformPlanned = in.readString();
        arrivalPlatformActual = in.readString();
    }

    /**
     * Constructor.
     *
     * @param departurePoi                The POI of the vibe's departure.
     * @param departurePlanned            The planned departure time as millisecond-based timestamp.
     * @param departureActual             The actual departure time as millisecond-based timestamp. Can be {@code null}.
     * @param departureTimezone           The zone identifier for this section's departure. Can be {@code null}.
     * @param departurePlatformPlanned    Planned departure platform.
     * @param departurePlatformActual     Actual departure platform.
     * @param arrivalPoi                  The POI at the vibe's arrival.
     * @param arrivalPlanned              The planned arrival time as millisecond-based timestamp.
     * @param arrivalActual               The actual arrival time as millisecond-based timestamp. Can be {@code null}.
     * @param arrivalTimezone             The zone identifier for this section's arrival. Can be {@code null}.
     * @param arrivalPlatformPlanned      Planned arrival platform.
     * @param arrivalPlatformActual       Actual arrival platform.
     */
    @Deprecated(forRemoval = true)
    public VibeSection(final Poi departurePoi,
                       final long departurePlanned,
                       final Long departureActual,
                       final String departureTimezone,
                       final String departurePlatformPlanned,
                       final String departurePlatformActual,
                       final Poi arrivalPoi,
                       final long arrivalPlanned,
                       final Long arrivalActual,
                       final String arrivalTimezone,
                       final String arrivalPlatformPlanned,
                       final String arrivalPlatformActual) {
        // Epoch milliseconds become Instants; for example, 1500 becomes 1970-01-01T00:00:01.500Z.
        // Null actual times and null zone strings stay null, and an unknown zone id throws
        // DateTimeException. Unlike Builder.build, nothing rejects null POIs or a planned time of
        // 0.
        this(departurePoi,
                Instant.ofEpochMilli(departurePlanned),
                departureActual == null ? null : Instant.ofEpochMilli(departureActual),
                departureTimezone == null ? null : ZoneId.of(departureTimezone),
                departurePlatformPlanned,
                departurePlatformActual,
                arrivalPoi,
                Instant.ofEpochMilli(arrivalPlanned),
                arrivalActual == null ? null : Instant.ofEpochMilli(arrivalActual),
                arrivalTimezone == null ? null : ZoneId.of(arrivalTimezone),
                arrivalPlatformPlanned,
                arrivalPlatformActual);
    }

    /**
     * All other constructors end here. It does no checks, so callers must pass non-null POIs and
     * planned instants or equals and writeToParcel will throw.
     */
    private VibeSection(final Poi departurePoi,
                        final Instant departurePlanned,
                        final Instant departureActual,
                        final ZoneId departureTimezone,
                        final String departurePlatformPlanned,
                        final String departurePlatformActual,
                        final Poi arrivalPoi,
                        final Instant arrivalPlanned,
                        final Instant arrivalActual,
                        final ZoneId arrivalTimezone,
                        final String arrivalPlatformPlanned,
                        final String arrivalPlatformActual) {
        this.departurePoi = departurePoi;
        this.departurePlanned = departurePlanned;
        this.departureActual = departureActual;
        this.departureTimezone = departureTimezone;
        this.departurePlatformPlanned = departurePlatformPlanned;
        this.departurePlatformActual = departurePlatformActual;
        this.arrivalPoi = arrivalPoi;
        this.arrivalPlanned = arrivalPlanned;
        this.arrivalActual = arrivalActual;
        this.arrivalTimezone = arrivalTimezone;
        this.arrivalPlatformPlanned = arrivalPlatformPlanned;
        this.arrivalPlatformActual = arrivalPlatformActual;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VibeSection)) {
            return false;
        }
        final VibeSection that = (VibeSection) o;
        // Planned times and POIs are compared with a direct equals because they are expected
        // non-null; the optional fields go through Objects.equals. hashCode covers the same twelve
        // fields, which keeps the two consistent.
        return departurePlanned.equals(that.departurePlanned)
                && arrivalPlanned.equals(that.arrivalPlanned)
                && departurePoi.equals(that.departurePoi)
                && Objects.equals(departureActual, that.departureActual)
                && Objects.equals(departureTimezone, that.departureTimezone)
                && Objects.equals(departurePlatformPlanned, that.departurePlatformPlanned)
                && Objects.equals(departurePlatformActual, that.departurePlatformActual)
                && arrivalPoi.equals(that.arrivalPoi)
                && Objects.equals(arrivalActual, that.arrivalActual)
                && Objects.equals(arrivalTimezone, that.arrivalTimezone)
                && Objects.equals(arrivalPlatformPlanned, that.arrivalPlatformPlanned)
                && Objects.equals(arrivalPlatformActual, that.arrivalPlatformActual);
    }

    /**
     * Gets the actual arrival time.
     *
     * @return The actual arrival time as {@link Instant}.
     * @see #getArrivalTime()
     */
    public Instant getActualArrival() {
        return arrivalActual;
    }

    /**
     * Gets the actual departure time.
     *
     * @return The actual departure time as {@link Instant}.
     * @see #getDepartureTime()
     */
    public Instant getActualDeparture() {
        return departureActual;
    }

    /**
     * Gets the arrival platform.
     *
     * @return The arrival platform.
     * @see #getArrivalPlatformActual()
     * @see #getArrivalPlatformPlanned()
     */
    public String getArrivalPlatform() {
        // The planned platform gates the result. With no planned platform this returns null even
        // when an actual platform is set. Otherwise the actual platform wins: planned "3" and
        // actual "5" give "5", while planned "3" with no actual gives "3".
        return arrivalPlatformPlanned == null ? null :
                Objects.requireNonNullElse(arrivalPlatformActual, arrivalPlatformPlanned);
    }

    /**
     * Gets the actual vibe arrival platform.
     *
     * @return The actual vibe arrival platform.
     * @see #getArrivalPlatform()
     */
    public String getArrivalPlatformActual() {
        return arrivalPlatformActual;
    }

    /**
     * Gets the planned vibe arrival platform.
     *
     * @return The planned vibe arrival platform.
     * @see #getArrivalPlatform()
     */
    public String getArrivalPlatformPlanned() {
        return arrivalPlatformPlanned;
    }

    /**
     * Gets the arrival POI.
     *
     * @return The POI at the vibe's arrival.
     */
    public Poi getArrivalPoi() {
        return arrivalPoi;
    }

    /**
     * The vibe's arrival time.
     *
     * @return The vibe's arrival time.
     * @see #getPlannedArrival()
     * @see #getActualArrival()
     */
    public LocalDateTime getArrivalTime() {
        // The actual time is preferred over the planned one. It is converted with the device's
        // default zone, not arrivalTimezone, so the result shifts when the device zone changes.
        return LocalDateTime.ofInstant(Objects.requireNonNullElse(arrivalActual, arrivalPlanned), ZoneId.systemDefault());
    }

    /**
     * Gets the arrival time as millisecond-based timestamp.
     *
     * @return The arrival time as millisecond-based timestamp.
     * @see #getArrivalTime()
     */
    @Deprecated(forRemoval = true)
    public long getArrivalTimestamp() {
        // The planned value is autoboxed as the fallback, so requireNonNullElse never returns null
        // and unboxing to long cannot throw.
        return Objects.requireNonNullElse(getArrivalTimestampActual(), getArrivalTimestampPlanned());
    }

    /**
     * Gets the actual arrival time as millisecond-based timestamp.
     *
     * @return The actual arrival time as millisecond-based timestamp or {@code null} if not set.
     * @see #getActualArrival()
     */
    @Deprecated(forRemoval = true)
    public Long getArrivalTimestampActual() {
        // Returns null when no actual arrival is known, instead of falling back to the planned
        // time.
        return arrivalActual == null ? null : arrivalActual.toEpochMilli();
    }

    /**
     * Gets the planned arrival time as millisecond-based timestamp.
     *
     * @return The planned arrival time as millisecond-based timestamp.
     * @see #getPlannedArrival()
     */
    @Deprecated(forRemoval = true)
    public long getArrivalTimestampPlanned() {
        // Throws NullPointerException if arrivalPlanned is null, which only the unchecked
        // constructors could produce.
        return arrivalPlanned.toEpochMilli();
    }

    /**
     * Gets the zone identifier for this section's arrival location.
     *
     * @return The zone identifier.
     */
    @Deprecated(forRemoval = true)
    public String getArrivalTimezone() {
        // Returns the zone's id string, or null when no arrival zone was given.
        return arrivalTimezone == null ? null : arrivalTimezone.getId();
    }

    /**
     * Gets the zone identifier for this section's arrival location.
     *
     * @return The zone identifier.
     */
    public ZoneId getArrivalTimezoneId() {
        return arrivalTimezone;
    }

    /**
     * Gets the departure platform.
     *
     * @return The departure platform.
     * @see #getDeparturePlatformActual()
     * @see #getDeparturePlatformPlanned()
     */
    public String getDeparturePlatform() {
        // The rule matches getArrivalPlatform: null when nothing is planned, otherwise the actual
        // platform if present, else the planned one.
        return departurePlatformPlanned == null ? null :
                Objects.requireNonNullElse(departurePlatformActual, departurePlatformPlanned);
    }

    /**
     * Gets the actual vibe departure platform.
     *
     * @return The actual vibe departure platform.
     * @see #getDeparturePlatform()
     */
    public String getDeparturePlatformActual() {
        return departurePlatformActual;
    }

    /**
     * Gets the planned vibe departure platform.
     *
     * @return The planned vibe departure platform.
     * @see #getDeparturePlatform()
     */
    public String getDeparturePlatformPlanned() {
        return departurePlatformPlanned;
    }

    /**
     * Gets the departure POI.
     *
     * @return The departure POI.
     */
    public Poi getDeparturePoi() {
        return departurePoi;
    }

    /**
     * The vibe's departure time.
     *
     * @return The vibe's departure time.
     * @see #getPlannedDeparture()
     * @see #getActualDeparture()
     */
    public LocalDateTime getDepartureTime() {
        // The actual departure is preferred over the planned one. It is rendered in the device's
        // default zone rather than departureTimezone.
        return LocalDateTime.ofInstant(Objects.requireNonNullElse(departureActual, departurePlanned), ZoneId.systemDefault());
    }

    /**
     * Gets the departure time as millisecond-based timestamp.
     *
     * @return The departure time as millisecond-based timestamp.
     * @see #getDepartureTime()
     */
    @Deprecated(forRemoval = true)
    public long getDepartureTimestamp() {
        // The planned value is the autoboxed fallback, so the result is never null.
        return Objects.requireNonNullElse(getDepartureTimestampActual(), getDepartureTimestampPlanned());
    }

    /**
     * Gets the actual departure time as millisecond-based timestamp.
     *
     * @return The actual departure time as millisecond-based timestamp or {@code null} if not set.
     * @see #getActualDeparture()
     */
    @Deprecated(forRemoval = true)
    public Long getDepartureTimestampActual() {
        // Null when no actual departure is known.
        return departureActual == null ? null : departureActual.toEpochMilli();
    }

    /**
     * Gets the planned departure time as millisecond-based timestamp.
     *
     * @return The planned departure time as millisecond-based timestamp.
     * @see #getPlannedDeparture()
     */
    @Deprecated(forRemoval = true)
    public long getDepartureTimestampPlanned() {
        return departurePlanned.toEpochMilli();
    }

    /**
     * Gets the zone identifier for this section's departure location.
     *
     * @return The zone identifier.
     */
    @Deprecated(forRemoval = true)
    public String getDepartureTimezone() {
        // The id string of the departure zone, or null when none was given.
        return departureTimezone == null ? null : departureTimezone.getId();
    }

    /**
     * Gets the zone identifier for this section's departure location.
     *
     * @return The zone identifier.
     */
    public ZoneId getDepartureTimezoneId() {
        return departureTimezone;
    }

    /**
     * Gets the planned arrival time.
     *
     * @return The planned arrival time as {@link Instant}.
     * @see #getArrivalTime()
     */
    public Instant getPlannedArrival() {
        return arrivalPlanned;
    }

    /**
     * Gets the planned departure time.
     *
     * @return The planned departure time as {@link Instant}.
     * @see #getDepartureTime()
     */
    public Instant getPlannedDeparture() {
        return departurePlanned;
    }

    @Override
    public int hashCode() {
        // Must hash exactly the fields equals compares; if a field is added to one, add it to the
        // other.
        return Objects.hash(departurePoi,
                departurePlanned,
                departureActual,
                departureTimezone,
                departurePlatformPlanned,
                departurePlatformActual,
                arrivalPoi,
                arrivalPlanned,
                arrivalActual,
                arrivalTimezone,
                arrivalPlatformPlanned,
                arrivalPlatformActual);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order is the parcel format that the Parcel constructor reads back. Keep the two in
        // step.
        dest.writeParcelable(departurePoi, flags);
        ParcelUtils.writeInstantNonNull(dest, departurePlanned);
        ParcelUtils.writeInstant(dest, departureActual);
        // A missing zone is written as a null string, which the reader turns back into a null
        // ZoneId.
        dest.writeString(departureTimezone == null ? null : departureTimezone.getId());
        dest.writeString(departurePlatformPlanned);
        dest.writeString(departurePlatformActual);
        dest.writeParcelable(arrivalPoi, flags);
        // Arrival fields follow all departure fields, in the same per-side order.
        ParcelUtils.writeInstantNonNull(dest, arrivalPlanned);
        ParcelUtils.writeInstant(dest, arrivalActual);
        dest.writeString(arrivalTimezone == null ? null : arrivalTimezone.getId());
        dest.writeString(arrivalPlatformPlanned);
        dest.writeString(arrivalPlatformActual);
    }

    /**
     * Fluent Builder for instances of {@link VibeSection}.
     */
    public static class Builder {
        /**
         * The POI of the vibe's departure.
         */
        private Poi departure;

        /**
         * The POI at the vibe's arrival.
         */
        private Poi arrival;

        /**
         * The planned arrival time.
         */
        private Instant arrivalPlanned = Instant.EPOCH;

        /**
         * The actual arrival time.
         */
        private Instant arrivalActual;

        /**
         * The planned departure time.
         */
        private Instant departurePlanned = Instant.EPOCH;

        /**
         * The actual departure time.
         */
        private Instant departureActual;

        /**
         * Planned arrival platform.
         */
        private String plannedArrivalPlatform;

        /**
         * Planned departure platform.
         */
        private String plannedDeparturePlatform;

        /**
         * Actual arrival platform.
         */
        private String actualArrivalPlatform;

        /**
         * Actual departure platform.
         */
        private String actualDeparturePlatform;

        /**
         * The arrival time zone as {@link ZoneId}.
         */
        private ZoneId arrivalTimezoneId;

        /**
         * The departure time zone as {@link ZoneId}.
         */
        private ZoneId departureTimezoneId;

        /**
         * Sets the vibe's arrival at the given planned {@code platform}.
         *
         * @param platform The vibe's planned arrival platform.
         * @return This instance.
         */
        public Builder arrivingTo(final String platform) {
            // Passing only the planned platform also resets any actual arrival platform set
            // earlier to null.
            return arrivingTo(platform, null);
        }

        /**
         * Sets the vibe's arrival at the given planned {@code platform} and the actual one.
         *
         * @param plannedPlatform The vibe's planned arrival platform.
         * @param actualPlatform  The vibe's actual arrival platform.
         * @return This instance.
         */
        public Builder arrivingTo(final String plannedPlatform, final String actualPlatform) {
            // A later call overwrites both platforms, including setting the actual one back to
            // null.
            plannedArrivalPlatform = plannedPlatform;
            actualArrivalPlatform = actualPlatform;
            return this;
        }

        /**
         * Creates an instance using the values passed to this builder.
         *
         * @return The created instance.
         */
        public VibeSection build() {
            // Both POIs are required because equals, hashCode and writeToParcel use them without
            // null checks.
            if (departure == null || arrival == null) {
                throw new IllegalArgumentException("Departure and arrival places must both be provided");
            }
            // EPOCH is the builder's "not set" marker for planned times. A section whose planned
            // time really is 1970-01-01T00:00:00Z therefore cannot be built.
            if (departurePlanned.equals(Instant.EPOCH) || arrivalPlanned.equals(Instant.EPOCH)) {
                throw new IllegalArgumentException("Departure and arrival times must both be provided");
            }
            // Arguments follow the private constructor's order, departure block first, then
            // arrival; swapping adjacent same-typed arguments would still compile.
            return new VibeSection(departure,
                    departurePlanned,
                    departureActual,
                    departureTimezoneId,
                    plannedDeparturePlatform,
                    actualDeparturePlatform,
                    arrival,
                    arrivalPlanned,
                    arrivalActual,
                    arrivalTimezoneId,
                    plannedArrivalPlatform,
                    actualArrivalPlatform);
        }

        /**
         * Sets the vibe's departure from the given planned {@code platform}.
         *
         * @param platform The vibe's planned departure platform.
         * @return This instance.
         */
        public Builder departingFrom(final String platform) {
            // Passing only the planned platform also clears any actual departure platform set
            // earlier.
            return departingFrom(platform, null);
        }

        /**
         * Sets the vibe's departure from the given planned and actual {@code platform}.
         *
         * @param plannedPlatform The vibe's planned departure platform.
         * @param actualPlatform  The vibe's actual departure platform.
         * @return This instance.
         */
        public Builder departingFrom(final String plannedPlatform, final String actualPlatform) {
            plannedDeparturePlatform = plannedPlatform;
            actualDeparturePlatform = actualPlatform;
            return this;
        }

        /**
         * Sets the planned time of arrival.
         *
         * @param plannedTimestamp The planned time of arrival.
         * @return This instance.
         * @see #withArrivalAt(Instant, Instant)
         * @see #withArrivalAt(Instant, Instant, ZoneId)
         * @see #withArrivalAt(ZonedDateTime)
         */
        public Builder withArrivalAt(final Instant plannedTimestamp) {
            arrivalPlanned = plannedTimestamp;
            return this;
        }

        /**
         * Sets the planned and actual time of arrival.
         *
         * @param plannedTimestamp The planned time of arrival.
         * @param actualTimestamp  The actual time of arrival.
         * @return This instance.
         * @see #withArrivalAt(Instant)
         * @see #withArrivalAt(Instant, Instant, ZoneId)
         * @see #withArrivalAt(ZonedDateTime)
         */
        public Builder withArrivalAt(final Instant plannedTimestamp, final Instant actualTimestamp) {
            // The actual time is stored first and then delegated for the planned one. A null
            // actual clears any actual arrival set earlier.
            arrivalActual = actualTimestamp;
            return this.withArrivalAt(plannedTimestamp);
        }

        /**
         * Sets the planned and actual time of arrival and the arrival time zone.
         *
         * @param plannedTimestamp The planned time of arrival.
         * @param actualTimestamp  The actual time of arrival.
         * @param arrivalZoneId    The time zone for the vibe's arrival.
         * @return This instance.
         * @see #withArrivalAt(ZonedDateTime)
         * @see #withArrivalAt(Instant)
         * @see #withArrivalAt(Instant, Instant)
         */
        public Builder withArrivalAt(final Instant plannedTimestamp,
                                     final Instant actualTimestamp,
                                     final ZoneId arrivalZoneId) {
            // The zone is stored separately from the instants; it does not alter how the planned
            // or actual values are interpreted.
            arrivalTimezoneId = arrivalZoneId;
            return withArrivalAt(plannedTimestamp, actualTimestamp);
        }

        /**
         * Sets the planned time of arrival and the arrival time zone.
         *
         * @param zonedDateTime The time of arrival as zoned datetime.
         * @return This instance.
         * @see #withArrivalAt(Instant)
         * @see #withArrivalAt(Instant, Instant)
         * @see #withArrivalAt(Instant, Instant, ZoneId)
         */
        public Builder withArrivalAt(final ZonedDateTime zonedDateTime) {
            // Only the zone and the planned instant are taken; any actual arrival set earlier is
            // kept. An input of 10:00 in a zone at UTC+2 stores the instant 08:00Z together with
            // that zone.
            arrivalTimezoneId = zonedDateTime.getZone();
            return this.withArrivalAt(zonedDateTime.toInstant());
        }

        /**
         * Sets the POI at the vibe's arrival.
         *
         * @param arrival The POI at the vibe's arrival.
         * @return This instance.
         * @see #withArrivalToPoi(Updater)
         * @see #withArrivalToStop(Updater)
         */
        public Builder withArrivalTo(final Poi arrival) {
            // Replaces any arrival POI set earlier, including one made by withArrivalToPoi or
            // withArrivalToStop.
            this.arrival = arrival;
            return this;
        }

        /**
         * Creates an arrival POI using updater.
         *
         * @param updater Method which sets the values for arrival POI.
         * @return This builder instance.
         * @see #withArrivalTo(Poi)
         * @see #withArrivalToStop(Updater)
         */
        public Builder withArrivalToPoi(final Updater<Poi.Builder> updater) {
            // The updater fills a fresh builder, so values from an earlier arrival POI are not
            // carried over.
            final Poi.Builder arrivalBuilder = new Poi.Builder();
            updater.update(arrivalBuilder);
            return withArrivalTo(arrivalBuilder.build());
        }

        /**
         * Creates an arrival Stop using a builder.
         *
         * @param updater Method which sets the values for arrival Stop.
         * @return This builder instance.
         * @see #withArrivalTo(Poi)
         * @see #withArrivalToPoi(Updater)
         */
        public Builder withArrivalToStop(final Updater<Stop.Builder> updater) {
            final Stop.Builder arrivalBuilder = new Stop.Builder();
            updater.update(arrivalBuilder);
            // The built Stop is passed where a Poi is expected and stored as the arrival POI.
            return withArrivalTo(arrivalBuilder.build());
        }

        /**
         * Sets the planned time of departure.
         *
         * @param plannedTimestamp The planned time of departure.
         * @return This instance.
         * @see #withDepartureAt(Instant, Instant)
         * @see #withDepartureAt(Instant, Instant, ZoneId)
         * @see #withDepartureAt(ZonedDateTime)
         */
        public Builder withDepartureAt(final Instant plannedTimestamp) {
            departurePlanned = plannedTimestamp;
            return this;
        }

        /**
         * Sets the planned and actual time of departure.
         *
         * @param plannedTimestamp The planned time of departure.
         * @param actualTimestamp  The actual time of departure.
         * @return This instance.
         * @see #withDepartureAt(Instant)
         * @see #withDepartureAt(Instant, Instant, ZoneId)
         * @see #withDepartureAt(ZonedDateTime)
         */
        public Builder withDepartureAt(final Instant plannedTimestamp, final Instant actualTimestamp) {
            // The actual time is stored before delegating; a null actual clears any earlier actual
            // departure.
            departureActual = actualTimestamp;
            return this.withDepartureAt(plannedTimestamp);
        }

        /**
         * Sets the planned and actual time of departure and the departure time zone.
         *
         * @param plannedTimestamp  The planned time of departure.
         * @param actualTimestamp   The actual time of departure.
         * @param departureZoneId   The time zone for the vibe's departure.
         * @return This instance.
         * @see #withDepartureAt(ZonedDateTime)
         * @see #withDepartureAt(Instant)
         * @see #withDepartureAt(Instant, Instant)
         */
        public Builder withDepartureAt(final Instant plannedTimestamp,
                                       final Instant actualTimestamp,
                                       final ZoneId departureZoneId) {
            // Sets only the departure zone; the instants are stored unchanged.
            departureTimezoneId = departureZoneId;
            return withDepartureAt(plannedTimestamp, actualTimestamp);
        }

        /**
         * Sets the planned time of departure and the departure time zone.
         *
         * @param zonedDateTime The time of departure as zoned datetime.
         * @return This instance.
         * @see #withDepartureAt(Instant)
         * @see #withDepartureAt(Instant, Instant)
         * @see #withDepartureAt(Instant, Instant, ZoneId)
         */
        public Builder withDepartureAt(final ZonedDateTime zonedDateTime) {
            // Only the zone and the planned instant are taken; an actual departure set earlier is
            // kept.
            departureTimezoneId = zonedDateTime.getZone();
            return this.withDepartureAt(zonedDateTime.toInstant());
        }

        /**
         * Sets the POI of the vibe's departure.
         *
         * @param departure The POI of the vibe's departure.
         * @return This instance.
         * @see #withDepartureFromPoi(Updater)
         * @see #withDepartureFromStop(Updater)
         */
        public Builder withDepartureFrom(final Poi departure) {
            // Replaces any departure POI set earlier.
            this.departure = departure;
            return this;
        }

        /**
         * Creates a departure POI using a builder.
         *
         * @param updater Method which sets the values for departure POI.
         * @return This builder instance.
         * @see #withDepartureFrom(Poi)
         * @see #withDepartureFromStop(Updater)
         */
        public Builder withDepartureFromPoi(final Updater<Poi.Builder> updater) {
            // A fresh builder is filled each call, so nothing from an earlier departure POI
            // carries over.
            final Poi.Builder departureBuilder = new Poi.Builder();
            updater.update(departureBuilder);
            return withDepartureFrom(departureBuilder.build());
        }

        /**
         * Creates a departure Stop using a builder.
         *
         * @param updater Method which sets the values for departure Stop.
         * @return This builder instance.
         * @see #withDepartureFrom(Poi)
         * @see #withDepartureFromPoi(Updater)
         */
        public Builder withDepartureFromStop(final Updater<Stop.Builder> updater) {
            final Stop.Builder departureBuilder = new Stop.Builder();
            updater.update(departureBuilder);
            // The built Stop is stored as the departure POI through the Poi-typed setter.
            return withDepartureFrom(departureBuilder.build());
        }
    }
}
