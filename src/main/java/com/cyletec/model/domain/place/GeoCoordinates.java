package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Encapsulate GPS location informations {@link #lat latitude and longitude}.
 * <p>
 * This class is {@link Immutable immutable}.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public final class GeoCoordinates implements Parcelable {

  public static final double MAX_LATITUDE = 90.0;
  public static final double MAX_LONGITUDE = 180.0;

  public static final double MIN_LATITUDE = -90.0;
  public static final double MIN_LONGITUDE = -180.0;

  /**
   * Built without validation, since NaN would fail the range check. Double.compare treats NaN as
   * equal to NaN, so MISSING equals any other NaN/NaN instance.
   */
  public static final GeoCoordinates MISSING = new GeoCoordinates(Double.NaN, Double.NaN, false);

  /**
   * Parcelable creation helper.
   */
  public static final Parcelable.Creator<GeoCoordinates> CREATOR = new Parcelable.Creator<GeoCoordinates>() {

    @Override
    public GeoCoordinates createFromParcel(Parcel parcel) {
      return new GeoCoordinates(parcel);
    }

    @Override
    public GeoCoordinates[] newArray(int size) {
      return new GeoCoordinates[size];
    }
  };

  /**
   * Latitude in signed degree format.
   */
  @SerializedName(value = "lat", alternate = {"latitude"})
  @JsonProperty("lat")
  @JsonAlias("latitude")
  private final double lat;

  /**
   * Longitude in signed degree format.
   */
  @SerializedName(value = "lon", alternate = {"longitude", "lng"})
  @JsonProperty("lon")
  @JsonAlias({"longitude", "lng"})
  private final double lon;

  /**
   * Creates a {@link GeoCoordinates}.
   *
   * @param lat the latitude in signed degree format. In the range [-90.0, 90.0].
   * @param lon the longitude in signed degree format. In the range [-180.0, 180.0].
   * @throws IllegalArgumentException if one of the parameter is invalid.
   */
  @JsonCreator
  public GeoCoordinates(@JsonProperty(value = "lat", required = true) double lat,
                        @JsonProperty(value = "lon", required = true) double lon) {
    // The public path always validates, so NaN or out-of-range input throws
    // IllegalArgumentException.
    this(lat, lon, true);
  }

  /**
   * Creates a {@link GeoCoordinates}.
   *
   * @param lat             the latitude in signed degree format. In the range [-90.0, 90.0].
   * @param lon             the longitude in signed degree format. In the range [-180.0, 180.0].
   * @param validateAtStart whether to validate the input parameters or not.
   * @throws IllegalArgumentException if one of the parameter is invalid.
   */
  GeoCoordinates(double lat, double lon, boolean validateAtStart) {
    // Skipping validation is reachable only from this package, as MISSING does.
    if (validateAtStart) {
      validate(lat, lon);
    }

    this.lat = lat;
    this.lon = lon;
  }

  private GeoCoordinates(final Parcel parcel) {
    // Read back without validation, so MISSING's NaN values survive a round trip. The order lat
    // then lon must match writeToParcel.
    this.lat = parcel.readDouble();
    this.lon = parcel.readDouble();
  }

  private static void validate(double lat, double lon) {
    // The explicit NaN test is needed because every comparison with NaN is false, so NaN would
    // slip past both bounds. The bounds are inclusive: 90.0 passes, 90.0001 throws.
    if (Double.isNaN(lat) || lat < MIN_LATITUDE || lat > MAX_LATITUDE) {
      throw new IllegalArgumentException("Latitude must fall between -90.0 and 90.0");
    }

    if (Double.isNaN(lon) || lon < MIN_LONGITUDE || lon > MAX_LONGITUDE) {
      throw new IllegalArgumentException("Longitude must fall between -180.0 and 180.0");
    }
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
    if (!(other instanceof GeoCoordinates)) {
      return false;
    }
    final GeoCoordinates that = (GeoCoordinates) other;
    // Double.compare makes NaN equal to itself and 0.0 differ from -0.0. This agrees with the
    // boxed Double hashing in hashCode.
    return Double.compare(that.lat, lat) == 0 && Double.compare(that.lon, lon) == 0;
  }

  /**
   * @return the latitude.
   */
  public double getLat() {
    return lat;
  }

  /**
   * @return the longitude.
   */
  public double getLon() {
    return lon;
  }

  @Override
  public int hashCode() {
    return Objects.hash(lat, lon);
  }

  @Override
  public String toString() {
    // Locale.ROOT keeps a dot as the decimal separator whatever the device locale. For example,
    // 1.234567, 103.85 prints as [1.23457,103.85000].
    return String.format(Locale.ROOT, "[%.5f,%.5f]", lat, lon);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(this.lat);
    dest.writeDouble(this.lon);
  }

}
