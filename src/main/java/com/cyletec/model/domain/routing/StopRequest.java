package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * The request needed as input for Vibe to request details about stops.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class StopRequest implements Parcelable {

  public static final Parcelable.Creator<StopRequest> CREATOR = new Parcelable.Creator<>() {
    @Override
    public StopRequest createFromParcel(final Parcel source) {
      return new StopRequest(source);
    }

    @Override
    public StopRequest[] newArray(final int size) {
      return new StopRequest[size];
    }
  };

  @JsonProperty("query")
  private final String query;

  @JsonProperty("nearBy")
  private final GeoCoordinates nearBy;

  @JsonProperty("limit")
  private final Integer limit;

  /**
   * Private no-arg constructor for reflective creation. It leaves all fields null and skips the
   * builder's checks.
   */
  private StopRequest() {
    this(null, null, null);
  }

  /**
   * Reads nearBy, query, limit in the same order writeToParcel writes them. This differs from the
   * field declaration order, so both methods must change together.
   */
  private StopRequest(final Parcel source) {
    this.nearBy = ParcelUtils.readParcelable(source, GeoCoordinates.CREATOR);
    this.query = source.readString();
    this.limit = ParcelUtils.readInteger(source);
  }

  /**
   * Parameter order is nearBy, query, limit. It must match the call in Builder.build().
   */
  private StopRequest(
      final GeoCoordinates nearBy,
      final String query,
      final Integer limit) {
    this.nearBy = nearBy;
    this.query = query;
    this.limit = limit;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Checks the equality of two {@link StopRequest} instances. Note that two {@link StopRequest}s are equal if they have
   * the same request parameters (coordinates, query, limit).
   *
   * @param object the reference object with which to compare.
   * @return {@code true} if this object is the same as the object argument; {@code false} otherwise.
   */
  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    // Compares exact classes because StopRequest is not final, so an instance of a subclass is
    // never equal to a StopRequest.
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    final StopRequest that = (StopRequest) object;
    return Objects.equals(nearBy, that.nearBy)
        && Objects.equals(query, that.query)
        && Objects.equals(limit, that.limit);
  }

  /**
   * The maximum number of results requested.
   */
  public Integer getLimit() {
    return limit;
  }

  /**
   * The coordinates of the "search center".
   */
  public GeoCoordinates getNearBy() {
    return nearBy;
  }

  /**
   * The name to search for.
   */
  public String getQuery() {
    return query;
  }

  @Override
  public int hashCode() {
    return Objects.hash(nearBy, query, limit);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    ParcelUtils.writeParcelable(dest, flags, nearBy);
    dest.writeString(query);
    ParcelUtils.writeInteger(dest, limit);
  }

  /**
   * A {@link StopRequest} is only built after successful validation.
   */
  public static class Builder {

    private GeoCoordinates coordinates;

    private Integer limit;

    private String query;

    public StopRequest build() {
      // At least one search criterion is required. An empty query string passes this check.
      if (query == null && coordinates == null) {
        throw new IllegalArgumentException("Must define either name or coordinates to search for");
      }
      // A null limit means no limit was requested. Zero and negative values are rejected. Example:
      // limitResults(0) makes build() throw.
      if (limit != null && limit <= 0) {
        throw new IllegalArgumentException("Defined limit must be larger than zero");
      }
      return new StopRequest(coordinates, query, limit);
    }

    public Builder byName(final String query) {
      this.query = query;
      return this;
    }

    public Builder limitResults(final int limit) {
      this.limit = limit;
      return this;
    }

    /**
     * Convenience overload. It replaces any coordinates set earlier.
     */
    public Builder nearBy(final double latitude, final double longitude) {
      return nearBy(new GeoCoordinates(latitude, longitude));
    }

    public Builder nearBy(final GeoCoordinates coordinates) {
      this.coordinates = coordinates;
      return this;
    }
  }
}
