/*
 * Holds one snapshot of a car park's availability: an Availability value, optional space counts,
 * an update timestamp, a maximum stay and a map of attribute texts. The numeric values may each be
 * null, while the default constructor and the shared UNKNOWN instance set availability to
 * Availability.UNKNOWN. The attribute map is copied into a ConcurrentHashMap at construction and
 * is handed out only as a read-only view. writeToParcel and the Parcel constructor share one field
 * order, which ends with the attribute count followed by that many key/value string pairs.
 */
package com.cyletec.model.domain.parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Parking status containing details about the parking availability.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class ParkingStatus implements Parcelable {
  /**
   * Shared instance with Availability.UNKNOWN, null counts and no attributes; the default
   * ParkingDetails constructor uses it as its status.
   */
  public static final ParkingStatus UNKNOWN = new ParkingStatus();

  public static final Creator<ParkingStatus> CREATOR = new Creator<>() {
    @Override
    public ParkingStatus createFromParcel(final Parcel source) {
      return new ParkingStatus(source);
    }

    @Override
    public ParkingStatus[] newArray(final int size) {
      return new ParkingStatus[size];
    }
  };

  /** Availability of the car park */
  @SerializedName("availability")
  @JsonProperty("availability")
  private final Availability availability;

  /** Number of parking spots still available for a car park */
  @SerializedName("numSpacesAvailable")
  @JsonProperty("numSpacesAvailable")
  private final Integer numSpacesAvailable;

  /** Total number of parking spots listed for a car park */
  @SerializedName("numSpacesTotal")
  @JsonProperty("numSpacesTotal")
  private final Integer numSpacesTotal;

  /** The last time when the status has been updated */
  @SerializedName("lastUpdatedTimestamp")
  @JsonProperty("lastUpdatedTimestamp")
  private final Long lastUpdatedTimestamp;

  /** The maximal duration that a vehicle is allowed to stay in the car park */
  @SerializedName("maxDuration")
  @JsonProperty("maxDuration")
  private final Integer maxDuration;

  /** A mapping of attribute keys to attribute texts */
  @SerializedName("attributes")
  @JsonProperty("attributes")
  private final Map<String, String> attributes = new ConcurrentHashMap<>();

  /** Creates a status with unknown availability and no further details. */
  @SuppressWarnings("unused")
  private ParkingStatus() {
    this(Availability.UNKNOWN, null, null, null, null, null);
  }

  protected ParkingStatus(final Availability availability, final Integer numSpacesAvailable,
                          final Integer numSpacesTotal,
                          final Long lastUpdatedTimestamp, final Integer maxDuration,
                          final Map<String, String> attributes) {
    this.availability = availability;
    this.numSpacesAvailable = numSpacesAvailable;
    this.numSpacesTotal = numSpacesTotal;
    this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    this.maxDuration = maxDuration;
    // A null map leaves the attributes empty. Entries are copied, so later changes to the caller's
    // map do not reach this status, and a null key or value in it makes ConcurrentHashMap throw
    // NullPointerException.
    if (attributes != null) {
      this.attributes.putAll(attributes);
    }
  }

  private ParkingStatus(final Parcel source) {
    // Availability travels as its ordinal, so reordering the enum constants changes which value
    // existing parcelled data is read back as.
    this.availability = ParcelUtils.readEnum(source, Availability.values());
    this.numSpacesAvailable = ParcelUtils.readInteger(source);
    this.numSpacesTotal = ParcelUtils.readInteger(source);
    this.lastUpdatedTimestamp = ParcelUtils.readLong(source);
    this.maxDuration = ParcelUtils.readInteger(source);
    // Reads the attribute entries as key/value pairs, preceded by their count
    IntStream.range(0, source.readInt()).forEach(i -> {
      final var key = source.readString();
      final var value = source.readString();
      // The map rejects nulls, so a null string read for a key or a value throws
      // NullPointerException.
      this.attributes.put(key, value);
    });
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ParkingStatus parkingStatus = (ParkingStatus) o;
    // availability is an enum, so identity comparison is enough; the nullable boxed values go
    // through Objects.equals.
    return availability == parkingStatus.availability
        && Objects.equals(this.numSpacesAvailable, parkingStatus.numSpacesAvailable)
        && Objects.equals(this.numSpacesTotal, parkingStatus.numSpacesTotal)
        && Objects.equals(this.lastUpdatedTimestamp, parkingStatus.lastUpdatedTimestamp)
        && Objects.equals(this.maxDuration, parkingStatus.maxDuration) && attributes.equals(parkingStatus.attributes);
  }

  public Map<String, String> getAttributes() {
    // Read-only view over the internal map; callers cannot add or remove attributes through it.
    return Collections.unmodifiableMap(this.attributes);
  }

  public Availability getAvailability() {
    return this.availability;
  }

  public Long getLastUpdatedTimestamp() {
    return this.lastUpdatedTimestamp;
  }

  public Integer getMaxDuration() {
    return this.maxDuration;
  }

  public Integer getNumSpacesAvailable() {
    return this.numSpacesAvailable;
  }

  public Integer getNumSpacesTotal() {
    return this.numSpacesTotal;
  }

  @Override
  public int hashCode() {
    return Objects.hash(availability, numSpacesAvailable, numSpacesTotal, lastUpdatedTimestamp, maxDuration,
        attributes);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // availability must be non-null here, because its ordinal is taken directly.
    dest.writeInt(this.availability.ordinal());
    ParcelUtils.writeInteger(dest, this.numSpacesAvailable);
    ParcelUtils.writeInteger(dest, this.numSpacesTotal);
    ParcelUtils.writeLong(dest, this.lastUpdatedTimestamp);
    ParcelUtils.writeInteger(dest, this.maxDuration);
    // The count goes first so the reader knows how many pairs to read. Map iteration order does
    // not matter, because the reader puts the pairs back into a map. For {"zone": "A"} this writes
    // 1, then "zone", then "A".
    dest.writeInt(this.attributes.size());
    this.attributes.forEach((key, value) -> {
      dest.writeString(key);
      dest.writeString(value);
    });
  }
}
