/*
 * Holds one immutable location reading: coordinates, accuracy and a timestamp. The EMPTY instance
 * has no coordinates, and hasCoordinates lets callers detect that without a null check.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
public class LocationFix {

  /**
   * Has null coordinates, zero accuracy and a zero timestamp, so hasCoordinates returns false for
   * it.
   */
  public static final LocationFix EMPTY = new LocationFix();
  private final GeoCoordinates coordinates;
  private final float accuracy;
  private final long timestamp;

  private LocationFix() {
    this.coordinates = null;
    this.accuracy = 0.0f;
    this.timestamp = 0;
  }

  public LocationFix(long timestamp, GeoCoordinates coordinates, float accuracy) {
    this.coordinates = coordinates;
    this.accuracy = accuracy;
    this.timestamp = timestamp;
  }

  public final GeoCoordinates getCoordinates() {
    return this.coordinates;
  }

  public final float getAccuracy() {
    return this.accuracy;
  }

  public final long getTimestamp() {
    return this.timestamp;
  }

  public final boolean hasCoordinates() {
    return this.coordinates != null;
  }

  /**
   * Equality uses only the coordinates and the accuracy. Two fixes taken at different times at the
   * same spot with the same accuracy compare equal, and hashCode agrees with this.
   */
  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    LocationFix fix = (LocationFix) other;
    // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
    if (!Objects.equals(this.coordinates, fix.coordinates) || Float.compare(fix.accuracy, this.accuracy) != 0) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(this.coordinates, this.accuracy);
  }
}
