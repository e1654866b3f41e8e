/*
 * Wraps a single detection radius around a place's central coordinates and carries it across
 * Android parcels and JSON. The parcel round trip writes and reads exactly one double, and
 * equality and hashing both depend on that value alone.
 */
package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Details about the detection of a place.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class PlaceDetectionDetails implements Parcelable {

  /**
   * Parcelable creation helper.
   */
  public static final Parcelable.Creator<PlaceDetectionDetails> CREATOR = new Parcelable.Creator<PlaceDetectionDetails>() {

    @Override
    public PlaceDetectionDetails createFromParcel(Parcel parcel) {
      return new PlaceDetectionDetails(parcel);
    }

    @Override
    public PlaceDetectionDetails[] newArray(int size) {
      return new PlaceDetectionDetails[size];
    }
  };

  /**
   * Radius around central coordinates.
   */
  @JsonProperty("radius")
  private final double radius;

  @SuppressWarnings("unused")
  private PlaceDetectionDetails() {
    // With no value given, the radius defaults to 0.0.
    this(0.0);
  }

  /**
   * Creates a {@link PlaceDetectionDetails}.
   *
   * @param radius the detection radius
   */
  public PlaceDetectionDetails(double radius) {
    this.radius = radius;
  }

  private PlaceDetectionDetails(final Parcel parcel) {
    // Reads the one double that writeToParcel writes, so both must change together.
    this.radius = parcel.readDouble();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (!(other instanceof PlaceDetectionDetails)) {
      return false;
    }

    final PlaceDetectionDetails that = (PlaceDetectionDetails) other;
    // Double.compare makes NaN equal to NaN and treats 0.0 and -0.0 as different, unlike the ==
    // operator.
    return Double.compare(that.radius, radius) == 0;
  }

  /**
   * @return the radius around the central coordinates.
   */
  public double getRadius() {
    return radius;
  }

  @Override
  public int hashCode() {
    // Boxes radius as a Double, whose hash agrees with Double.compare, so equal objects always
    // hash alike.
    return Objects.hash(radius);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(radius);
  }

}
