package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.journey.VibeTransitOccupancy;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/** A stop event during a transit journey. */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TripStop implements Parcelable {
  /**
   * Not final because it is the one field assigned after construction, by Builder.build() and by
   * the Parcel constructor. equals and hashCode leave it out, so stops differing only in index
   * compare equal.
   */
  @JsonProperty("stopIndex")
  private int stopIndex;
  @JsonProperty("stop")
  private final Stop stop;
  @JsonProperty("arrivalTimestampPlanned")
  @JsonDeserialize(using = InstantDeserializer.class)
  @JsonSerialize(using = InstantSerializer.class)
  private final Instant arrivalPlanned;
  @JsonProperty("arrivalTimestampActual")
  @JsonDeserialize(using = InstantDeserializer.class)
  @JsonSerialize(using = InstantSerializer.class)
  private final Instant arrivalActual;
  @JsonProperty("arrivalTimezone")
  private final ZoneId arrivalTimezone;
  @JsonProperty("arrivalPlatformPlanned")
  private final String arrivalPlatformPlanned;
  @JsonProperty("arrivalPlatformActual")
  private final String arrivalPlatformActual;
  @JsonProperty("departureTimestampPlanned")
  @JsonDeserialize(using = InstantDeserializer.class)
  @JsonSerialize(using = InstantSerializer.class)
  private final Instant departurePlanned;
  @JsonProperty("departureTimestampActual")
  @JsonDeserialize(using = InstantDeserializer.class)
  @JsonSerialize(using = InstantSerializer.class)
  private final Instant departureActual;
  @JsonProperty("departureTimezone")
  private final ZoneId departureTimezone;
  @JsonProperty("departurePlatformPlanned")
  private final String departurePlatformPlanned;
  @JsonProperty("departurePlatformActual")
  private final String departurePlatformActual;
  @JsonProperty("firstClassOccupancy")
  private final VibeTransitOccupancy firstClassOccupancy;
  @JsonProperty("secondClassOccupancy")
  private final VibeTransitOccupancy secondClassOccupancy;
  @JsonProperty("headsign")
  private final String headsign;
  @JsonProperty("status")
  private final TripStopStatus status;

  /**
   * No-arg constructor for Jackson; JSON properties replace these values. Its defaults (UNKNOWN
   * occupancies, UNPLANNED status, index 0) are what NON_DEFAULT omits on write, so they must stay
   * in step with the Builder defaults or round trips change.
   */
  private TripStop() {
    this(
        new Stop.Builder().withCoordinates(GeoCoordinates.MISSING).build(),
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        VibeTransitOccupancy.UNKNOWN,
        VibeTransitOccupancy.UNKNOWN,
        null,
        TripStopStatus.UNPLANNED);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; any field added, removed or moved
   * must change both methods together.
   */
  private TripStop(Parcel in) {
    stopIndex = in.readInt();
    // The stop is written without a null marker, so this read assumes one is always present.
    stop = ParcelUtils.readParcelableNonNull(in, Stop.CREATOR);
    arrivalPlanned = ParcelUtils.readInstant(in);
    arrivalActual = ParcelUtils.readInstant(in);
    String nullableArrivalTimezone = in.readString();
    // Timezones travel as their ID string, null kept as null; an offset zone such as "+02:00"
    // round-trips through ZoneId.of as well.
    arrivalTimezone = nullableArrivalTimezone == null ? null : ZoneId.of(nullableArrivalTimezone);
    arrivalPlatformPlanned = in.readString();
    arrivalPlatformActual = in.readString();
    departurePlanned = ParcelUtils.readInstant(in);
    departureActual = ParcelUtils.readInstant(in);
    String nullableDepartureTimezone = in.readString();
    departureTimezone = nullableDepartureTimezone == null ? null : ZoneId.of(nullableDepartureTimezone);
    departurePlatformPlanned = in.readString();
    departurePlatformActual = in.readString();
    // Enums travel as ordinals, so both sides must share the same constant order.
    firstClassOccupancy = ParcelUtils.readEnum(in, VibeTransitOccupancy.values());
    secondClassOccupancy = ParcelUtils.readEnum(in, VibeTransitOccupancy.values());
    headsign = in.readString();
    status = ParcelUtils.readEnum(in, TripStopStatus.values());
  }

  /**
   * Takes no stopIndex; callers assign the field after construction.
   */
  private TripStop(
      Stop stop,
      Instant arrivalPlanned,
      Instant arrivalActual,
      ZoneId arrivalTimezone,
      String arrivalPlatformPlanned,
      String arrivalPlatformActual,
      Instant departurePlanned,
      Instant departureActual,
      ZoneId departureTimezone,
      String departurePlatformPlanned,
      String departurePlatformActual,
      VibeTransitOccupancy firstClassOccupancy,
      VibeTransitOccupancy secondClassOccupancy,
      String headsign,
      TripStopStatus status) {
    this.stop = stop;
    this.arrivalPlanned = arrivalPlanned;
    this.arrivalActual = arrivalActual;
    this.arrivalTimezone = arrivalTimezone;
    this.arrivalPlatformPlanned = arrivalPlatformPlanned;
    this.arrivalPlatformActual = arrivalPlatformActual;
    this.departurePlanned = departurePlanned;
    this.departureActual = departureActual;
    this.departureTimezone = departureTimezone;
    this.departurePlatformPlanned = departurePlatformPlanned;
    this.departurePlatformActual = departurePlatformActual;
    this.firstClassOccupancy = firstClassOccupancy;
    this.secondClassOccupancy = secondClassOccupancy;
    this.headsign = headsign;
    this.status = status;
  }

  /**
   * Get the actual arrival if available.
   *
   * @return the Instant at which the transit vehicle arrived or null if unknown.
   */
  public Instant getArrivalActual() {
    return arrivalActual;
  }

  /**
   * Get the planned arrival.
   *
   * @return the Instant at which the transit vehicle is expected to arrive.
   */
  public Instant getArrivalPlanned() {
    return arrivalPlanned;
  }

  /**
   * Get the arrival platform.
   *
   * @return the arrival platform as provided by the real-time data if available,
   * the planned one otherwise or null if there is no planned arrival platform.
   */
  public String getArrivalPlatform() {
    // With no planned platform this returns null even when an actual one exists. Planned "3",
    // actual "4" gives "4"; planned "3", actual null gives "3"; planned null, actual "4" gives
    // null.
    if (arrivalPlatformPlanned == null) {
      return null;
    }

    return Objects.requireNonNullElse(arrivalPlatformActual, arrivalPlatformPlanned);
  }

  /**
   * Get the actual arrival platform if available.
   *
   * @return the arrival platform as provided by the real-time data or null if unknown.
   */
  public String getArrivalPlatformActual() {
    return arrivalPlatformActual;
  }

  /**
   * Get the planned arrival platform.
   *
   * @return the arrival platform as provided by the planned schedule or null if unknown or the
   * vehicle doesn't arrive at this stop.
   */
  public String getArrivalPlatformPlanned() {
    return arrivalPlatformPlanned;
  }

  /**
   * Get the arrival time in the device's local time.
   *
   * @return the LocalDateTime at which the transit vehicle arrives at this stop according to
   * real-time data, if available, or the planned schedule otherwise, or null if there isn't one.
   */
  public LocalDateTime getArrivalTime() {
    // Null only when there is no planned arrival; an actual arrival without a planned one is not
    // returned.
    if (arrivalPlanned == null) {
      return null;
    }

    // Converts to the device zone, not arrivalTimezone, so the result follows the device setting:
    // an instant at 12:00 UTC reads 14:00 on a device at UTC+2.
    return LocalDateTime.ofInstant(
      Objects.requireNonNullElse(arrivalActual, arrivalPlanned),
      ZoneId.systemDefault());
  }

  /**
   * Get the arrival time's timezone.
   *
   * @return the ZoneId in which the transit vehicle arrives at this stop.
   */
  public ZoneId getArrivalTimezone() {
    return arrivalTimezone;
  }

  /**
   * Get the actual departure if available.
   *
   * @return the Instant at which the transit vehicle departed or null if unknown.
   */
  public Instant getDepartureActual() {
    return departureActual;
  }

  /**
   * Get the planned departure.
   *
   * @return the Instant at which the transit vehicle is expected to depart.
   */
  public Instant getDeparturePlanned() {
    return departurePlanned;
  }

  /**
   * Get the departure platform.
   *
   * @return the departure platform as provided by the real-time data if available,
   * the planned one otherwise or null if there is no planned departure platform.
   */
  public String getDeparturePlatform() {
    // Same rule as getArrivalPlatform: the actual platform only counts when a planned one exists.
    if (departurePlatformPlanned == null) {
      return null;
    }

    return Objects.requireNonNullElse(departurePlatformActual, departurePlatformPlanned);
  }

  /**
   * Get the actual departure platform if available.
   *
   * @return the departure platform as provided by the real-time data or null if unknown.
   */
  public String getDeparturePlatformActual() {
    return departurePlatformActual;
  }

  /**
   * Get the planned departure platform.
   *
   * @return the departure platform as provided by the planned schedule or null if unknown or the
   * vehicle doesn't depart from this stop.
   */
  public String getDeparturePlatformPlanned() {
    return departurePlatformPlanned;
  }

  /**
   * Get the departure time in the device's local time.
   *
   * @return the LocalDateTime at which the transit vehicle departs from this stop according to
   * real-time data, if available, or the planned schedule otherwise, or null if there isn't one.
   */
  public LocalDateTime getDepartureTime() {
    // Null only when there is no planned departure, whatever departureActual holds.
    if (departurePlanned == null) {
      return null;
    }

    // Device zone, not departureTimezone, as in getArrivalTime.
    return LocalDateTime.ofInstant(
      Objects.requireNonNullElse(departureActual, departurePlanned),
      ZoneId.systemDefault());
  }

  /**
   * Get the departure time's timezone.
   *
   * @return the ZoneId in which the transit vehicle departs from this stop.
   */
  public ZoneId getDepartureTimezone() {
    return departureTimezone;
  }

  /**
   * Get the first class occupancy.
   *
   * @return the VibeTransitOccupancy
   */
  public VibeTransitOccupancy getFirstClassOccupancy() {
    return firstClassOccupancy;
  }

  /**
   * Get the headsign.
   *
   * @return the String headsign or null if unknown.
   */
  public String getHeadsign() {
    return headsign;
  }

  /**
   * Get the second class occupancy.
   *
   * @return the VibeTransitOccupancy
   */
  public VibeTransitOccupancy getSecondClassOccupancy() {
    return secondClassOccupancy;
  }

  /**
   * Get the real-time status.
   *
   * @return the TripStopStatus
   */
  public TripStopStatus getStatus() {
    return status;
  }

  /**
   * Get the stop for this trip stop.
   *
   * @return the Stop
   */
  public Stop getStop() {
    return stop;
  }

  /**
   * Returns the index of the stop in the trip.
   *
   * @return the sequential index of the stop in the trip.
   */
  public int getStopIndex() {
    return stopIndex;
  }

  @Override
  public boolean equals(Object o) {
    // Compares every field except stopIndex; enums compare by identity.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TripStop tripStop = (TripStop) o;
    // stop is dereferenced directly, so it must be non-null.
    return stop.equals(tripStop.stop)
        && Objects.equals(arrivalPlanned, tripStop.arrivalPlanned)
        && Objects.equals(arrivalActual, tripStop.arrivalActual)
        && Objects.equals(arrivalTimezone, tripStop.arrivalTimezone)
        && Objects.equals(arrivalPlatformPlanned, tripStop.arrivalPlatformPlanned)
        && Objects.equals(arrivalPlatformActual, tripStop.arrivalPlatformActual)
        && Objects.equals(departurePlanned, tripStop.departurePlanned)
        && Objects.equals(departureActual, tripStop.departureActual)
        && Objects.equals(departureTimezone, tripStop.departureTimezone)
        && Objects.equals(departurePlatformPlanned, tripStop.departurePlatformPlanned)
        && Objects.equals(departurePlatformActual, tripStop.departurePlatformActual)
        && firstClassOccupancy == tripStop.firstClassOccupancy
        && secondClassOccupancy == tripStop.secondClassOccupancy
        && Objects.equals(headsign, tripStop.headsign)
        && status == tripStop.status;
  }

  @Override
  public int hashCode() {
    // Must list the same fields as equals, again without stopIndex.
    return Objects.hash(
        stop,
        arrivalPlanned,
        arrivalActual,
        arrivalTimezone,
        arrivalPlatformPlanned,
        arrivalPlatformActual,
        departurePlanned,
        departureActual,
        departureTimezone,
        departurePlatformPlanned,
        departurePlatformActual,
        firstClassOccupancy,
        secondClassOccupancy,
        headsign,
        status);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is the read order of the Parcel constructor.
    dest.writeInt(stopIndex);
    // No null marker is written here, so stop must be non-null.
    stop.writeToParcel(dest, flags);
    ParcelUtils.writeInstant(dest, arrivalPlanned);
    ParcelUtils.writeInstant(dest, arrivalActual);
    dest.writeString(arrivalTimezone == null ? null : arrivalTimezone.getId());
    dest.writeString(arrivalPlatformPlanned);
    dest.writeString(arrivalPlatformActual);
    ParcelUtils.writeInstant(dest, departurePlanned);
    ParcelUtils.writeInstant(dest, departureActual);
    dest.writeString(departureTimezone == null ? null : departureTimezone.getId());
    dest.writeString(departurePlatformPlanned);
    dest.writeString(departurePlatformActual);
    // Occupancies and status are written by ordinal and must be non-null; the Builder defaults
    // keep them so unless null is passed explicitly.
    dest.writeInt(firstClassOccupancy.ordinal());
    dest.writeInt(secondClassOccupancy.ordinal());
    dest.writeString(headsign);
    dest.writeInt(status.ordinal());
  }

  public static final Creator<TripStop> CREATOR =
      new Creator<TripStop>() {
        @Override
        public TripStop createFromParcel(Parcel in) {
          return new TripStop(in);
        }

        @Override
        public TripStop[] newArray(int size) {
          return new TripStop[size];
        }
      };

  /**
   * Instantiate a TripStop.Builder.
   *
   * <ul>
   *   <li>Must at least contain a {@link Stop stop}.
   *   <li>Must at least have either a planned arrival time or a planned departure time.
   *   <li>Must at least have either a planned arrival platform or a planned departure platform.
   * </ul>
   */
  public static class Builder {
    /**
     * Required by the constructor but not null-checked; a null stop fails later in equals and
     * writeToParcel.
     */
    private final Stop stop;

    private Instant arrivalPlanned;
    private Instant arrivalActual;
    private ZoneId arrivalTimezoneId;
    private String actualArrivalPlatform;
    private String plannedArrivalPlatform;

    private Instant departurePlanned;
    private Instant departureActual;
    private ZoneId departureTimezoneId;
    private String actualDeparturePlatform;
    private String plannedDeparturePlatform;

    private int stopIndex;

    /**
     * Same defaults as the no-arg constructor, so Builder and JSON instances agree on absent
     * values.
     */
    private VibeTransitOccupancy firstClassOccupancy = VibeTransitOccupancy.UNKNOWN;
    private VibeTransitOccupancy secondClassOccupancy = VibeTransitOccupancy.UNKNOWN;

    private String headSign;

    private TripStopStatus status = TripStopStatus.UNPLANNED;

    public Builder(Stop stop) {
      this.stop = stop;
    }

    /**
     * Set planned arrival platform.
     *
     * @param plannedArrivalPlatform the planned arrival platform
     * @return the Builder instance for chaining
     */
    public Builder arrivingTo(String plannedArrivalPlatform) {
      return arrivingTo(plannedArrivalPlatform, null);
    }

    /**
     * Set planned and actual arrival platform. The actual arrival platform is ignored by
     * {@link TripStop#getArrivalPlatform()} if there is no planned arrival platform.
     *
     * @param plannedArrivalPlatform the planned arrival platform
     * @param actualArrivalPlatform  the actual arrival platform
     * @return the Builder instance for chaining
     */
    public Builder arrivingTo(String plannedArrivalPlatform, String actualArrivalPlatform) {
      // Both are overwritten on every call, so the one-argument form clears any actual platform
      // set earlier.
      this.plannedArrivalPlatform = plannedArrivalPlatform;
      this.actualArrivalPlatform = actualArrivalPlatform;
      return this;
    }

    public TripStop build() {
      // The time check runs first, so a stop lacking both times and platforms reports the time
      // error.
      assertHasOneArrivalOrDeparture();
      assertHasOneArrivalOrDeparturePlatform();

      TripStop tripStop = new TripStop(
          stop,
          arrivalPlanned,
          arrivalActual,
          arrivalTimezoneId,
          plannedArrivalPlatform,
          actualArrivalPlatform,
          departurePlanned,
          departureActual,
          departureTimezoneId,
          plannedDeparturePlatform,
          actualDeparturePlatform,
          firstClassOccupancy,
          secondClassOccupancy,
          headSign,
          status);
      // Set here because the constructor has no index parameter.
      tripStop.stopIndex = stopIndex;
      return tripStop;
    }

    /**
     * Set planned departure platform.
     *
     * @param plannedDeparturePlatform the planned departure platform
     * @return the Builder instance for chaining
     */
    public Builder departingFrom(String plannedDeparturePlatform) {
      return departingFrom(plannedDeparturePlatform, null);
    }

    /**
     * Set planned and actual departure platform. The actual departure platform is ignored by
     * {@link TripStop#getDeparturePlatform()} if there is no planned departure platform.
     *
     * @param plannedDeparturePlatform the planned departure platform
     * @param actualDeparturePlatform  the actual departure platform
     * @return the Builder instance for chaining
     */
    public Builder departingFrom(String plannedDeparturePlatform, String actualDeparturePlatform) {
      // Both are overwritten on every call, so the one-argument form clears any actual platform
      // set earlier.
      this.plannedDeparturePlatform = plannedDeparturePlatform;
      this.actualDeparturePlatform = actualDeparturePlatform;
      return this;
    }

    /**
     * Set planned arrival time.
     *
     * @param arrivalPlanned the Instant of the planned arrival
     * @return the Builder instance for chaining
     */
    public Builder withArrivalAt(Instant arrivalPlanned) {
      // Leaves arrivalActual and the timezone as they were; only the overloads taking them
      // overwrite them.
      this.arrivalPlanned = arrivalPlanned;
      return this;
    }

    /**
     * Set planned and actual arrival time.
     *
     * @param arrivalPlanned the Instant of the planned arrival
     * @param arrivalActual  the Instant of the actual arrival
     * @return the Builder instance for chaining
     */
    public Builder withArrivalAt(Instant arrivalPlanned, Instant arrivalActual) {
      // Overwrites the actual time even with null before setting the planned one.
      this.arrivalActual = arrivalActual;
      return withArrivalAt(arrivalPlanned);
    }

    /**
     * Set planned and actual arrival time with the timezone they happen in.
     *
     * @param arrivalPlanned    the Instant of the planned arrival
     * @param arrivalActual     the Instant of the actual arrival
     * @param arrivalTimezoneId the ZoneId of the timezone where the arrival happens
     * @return the Builder instance for chaining
     */
    public Builder withArrivalAt(Instant arrivalPlanned, Instant arrivalActual, ZoneId arrivalTimezoneId) {
      // The three-argument form sets the zone, then chains through the shorter overloads.
      this.arrivalTimezoneId = arrivalTimezoneId;
      return withArrivalAt(arrivalPlanned, arrivalActual);
    }

    /**
     * Set planned arrival time from zoned date time.
     *
     * @param at the planned arrival time
     * @return the Builder instance for chaining
     */
    public Builder withArrivalAt(ZonedDateTime at) {
      // Keeps the zone of the argument and sets only the planned instant; any actual arrival set
      // earlier stays.
      arrivalTimezoneId = at.getZone();
      return withArrivalAt(at.toInstant());
    }

    /**
     * Set planned departure time.
     *
     * @param departurePlanned the Instant of the planned departure
     * @return the Builder instance for chaining
     */
    public Builder withDepartureAt(Instant departurePlanned) {
      // Leaves departureActual and the timezone as they were.
      this.departurePlanned = departurePlanned;
      return this;
    }

    /**
     * Set planned and actual departure time.
     *
     * @param departurePlanned the Instant of the planned departure
     * @param departureActual  the Instant of the actual departure
     * @return the Builder instance for chaining
     */
    public Builder withDepartureAt(Instant departurePlanned, Instant departureActual) {
      // Overwrites the actual time even with null before setting the planned one.
      this.departureActual = departureActual;
      return withDepartureAt(departurePlanned);
    }

    /**
     * Set planned and actual departure time with the timezone they happen in.
     *
     * @param departurePlanned    the Instant of the planned departure
     * @param departureActual     the Instant of the actual departure
     * @param departureTimezoneId the ZoneId of the timezone where the departure happens
     * @return the Builder instance for chaining
     */
    public Builder withDepartureAt(Instant departurePlanned, Instant departureActual, ZoneId departureTimezoneId) {
      this.departureTimezoneId = departureTimezoneId;
      return withDepartureAt(departurePlanned, departureActual);
    }

    /**
     * Set planned departure time from zoned date time.
     *
     * @param at the planned departure time
     * @return the Builder instance for chaining
     */
    public Builder withDepartureAt(ZonedDateTime at) {
      // Keeps the zone of the argument; any actual departure set earlier stays.
      departureTimezoneId = at.getZone();
      return withDepartureAt(at.toInstant());
    }

    /**
     * Set headsign.
     *
     * @param headSign the headsign to use
     * @return the Builder instance for chaining
     */
    public Builder withHeadSign(String headSign) {
      this.headSign = headSign;
      return this;
    }

    /**
     * Set the sequential index of the stop in the trip.
     *
     * @param stopIndex the sequential index
     * @return the Builder instance for chaining
     */
    public Builder withIndex(int stopIndex) {
      // Stored as given; no range or uniqueness check is made.
      this.stopIndex = stopIndex;
      return this;
    }

    /**
     * Set first and second class occupancy.
     *
     * @param firstClassOccupancy  the first class occupancy
     * @param secondClassOccupancy the second class occupancy
     * @return the Builder instance for chaining
     */
    public Builder withOccupancy(
        VibeTransitOccupancy firstClassOccupancy, VibeTransitOccupancy secondClassOccupancy) {
      this.firstClassOccupancy = firstClassOccupancy;
      this.secondClassOccupancy = secondClassOccupancy;
      return this;
    }

    /**
     * Set realtime status.
     *
     * @param status the real-time status
     * @return the Builder instance for chaining
     */
    public Builder withStatus(TripStopStatus status) {
      this.status = status;
      return this;
    }

    private void assertHasOneArrivalOrDeparture() {
      // Only planned times count; an actual time alone does not satisfy this check.
      if (arrivalPlanned == null && departurePlanned == null) {
        throw new IllegalArgumentException(
            "Valid trip stop must have either a departure and/or an arrival time");
      }
    }

    private void assertHasOneArrivalOrDeparturePlatform() {
      // Only planned platforms count, so a stop known only by its times cannot be built.
      if (plannedArrivalPlatform == null && plannedDeparturePlatform == null) {
        throw new IllegalArgumentException(
            "Valid trip stop must have either a departure and/or an arrival platform");
      }
    }
  }
}
