package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.domain.journey.VibeServiceMessage;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

/**
 * Describes public transportation route.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TransportTrip implements Parcelable {

  public static final Parcelable.Creator<TransportTrip> CREATOR
      = new Parcelable.Creator<>() {
    @Override
    public TransportTrip createFromParcel(final Parcel source) {
      return new TransportTrip(source);
    }

    @Override
    public TransportTrip[] newArray(final int size) {
      return new TransportTrip[size];
    }
  };

  /** Set of trip stops. */
  @JsonProperty("stopList")
  @SerializedName("stopList")
  private final List<TripStop> stops = new ArrayList<>();

  /** Set of service details. */
  @JsonProperty("serviceDetails")
  @SerializedName("serviceDetails")
  private final List<ServiceDetails> serviceDetails = new ArrayList<>();

  /** Set of service messages. */
  @JsonProperty("serviceMessages")
  @SerializedName("serviceMessages")
  private final List<VibeServiceMessage> serviceMessages = new ArrayList<>();

  /** Trip geometry as polyline encoded string. */
  @JsonProperty("polyline")
  @SerializedName("polyline")
  private final String polyline;

  /** Flag to declare if the transport trip is or not cancelled. */
  @JsonProperty("cancelled")
  @SerializedName("cancelled")
  private final boolean cancelled;

  /**
   * Private no-arg constructor for reflective creation. It gives empty lists, a null polyline and
   * a trip that is not cancelled.
   */
  private TransportTrip() {
    this(null, null, null, null, false);
  }

  /**
   * Reads stops, service details, messages, polyline and the cancelled byte in the exact order
   * writeToParcel writes them.
   */
  private TransportTrip(final Parcel source) {
    source.readTypedList(this.stops, TripStop.CREATOR);
    source.readTypedList(this.serviceDetails, ServiceDetails.CREATOR);
    source.readTypedList(this.serviceMessages, VibeServiceMessage.CREATOR);
    this.polyline = source.readString();
    // Any non-zero byte reads as cancelled. The writer only ever writes 0 or 1.
    this.cancelled = source.readByte() != 0;
  }

  /**
   * Transport trip.
   *
   * @param stops represents a {@link List} a {@link TripStop} which make up the transport trip.
   * @param serviceDetails represents a {@link List} of {@link ServiceDetails} as information about
   *                       each transportation mean.
   * @param serviceMessages represents {@link VibeServiceMessage} containing messages about the service.
   * @param polyline the encoded polyline which describes the trip geometry.
   * @param cancelled if the trip status is cancelled.
   */
  @SuppressWarnings("checkstyle:HiddenField")
  private TransportTrip(final List<TripStop> stops,
      final List<ServiceDetails> serviceDetails,
      final List<VibeServiceMessage> serviceMessages,
      final String polyline,
      final boolean cancelled) {
    // Null lists become empty lists, so the getters never return null. The elements are copied
    // into lists owned by this trip.
    if (stops != null) {
      this.stops.addAll(stops);
    }
    if (serviceDetails != null) {
      this.serviceDetails.addAll(serviceDetails);
    }
    if (serviceMessages != null) {
      this.serviceMessages.addAll(serviceMessages);
    }
    this.polyline = polyline;
    this.cancelled = cancelled;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Checks the equality of two {@link TransportTrip} instances. The transport trips are equal if
   * all instance fields are equal.
   *
   * @param object the reference object with which to compare.
   * @return {@code true} if this object is the same as the object argument; {@code false} otherwise.
   */
  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    final TransportTrip trip = (TransportTrip) object;
    // Every field takes part, so a trip with a null polyline and one with an empty polyline are
    // unequal.
    return cancelled == trip.cancelled
        && stops.equals(trip.stops)
        && serviceDetails.equals(trip.serviceDetails)
        && serviceMessages.equals(trip.serviceMessages)
        && Objects.equals(polyline, trip.polyline);
  }

  /**
   * Returns the trip's service details for this, {@link List} of {@link ServiceDetails}.
   *
   * @return {@link List} of {@link ServiceDetails}.
   */
  public List<ServiceDetails> getServiceDetails() {
    return Collections.unmodifiableList(serviceDetails);
  }

  /**
   * Generic accessor for {@link VibeServiceMessage} which are defined for this {@link TransportTrip}.
   *
   * @return a {@link List} of {@link VibeServiceMessage}.
   */
  public List<VibeServiceMessage> getServiceMessages() {
    return Collections.unmodifiableList(serviceMessages);
  }

  /**
   * Returns the trip's stops for this, {@link List} of {@link TripStop}.
   *
   * @return {@link List} of {@link TripStop}.
   */
  public List<TripStop> getStops() {
    return Collections.unmodifiableList(stops);
  }

  /**
   * Returns the trip polyline.
   *
   * @return polyline {@link String}.
   */
  public String getPolyline() {
    return polyline;
  }

  @Override
  public int hashCode() {
    return Objects.hash(stops, serviceDetails, serviceMessages, polyline, cancelled);
  }

  /**
   * Returns {@code true} if the trip is cancelled.
   *
   * @return {@code boolean} status of the trip.
   */
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeTypedList(stops);
    dest.writeTypedList(serviceDetails);
    dest.writeTypedList(serviceMessages);
    dest.writeString(polyline);
    // A boolean is stored as one byte, 1 for cancelled and 0 otherwise.
    dest.writeByte((byte) (cancelled ? 1 : 0));
  }

  public static class Builder {
    private List<TripStop> stops;

    private List<ServiceDetails> serviceDetails;

    private List<VibeServiceMessage> serviceMessages;
    /**
     * Defaults to an empty string, so built trips have a non-null polyline unless withShape(null)
     * is called. The no-arg constructor leaves it null instead.
     */
    private String polyline = "";
    private boolean cancelled;

    /**
     * Builds a new {@link TransportTrip}.
     *
     * @return a new {@link TransportTrip}.
     */
    public TransportTrip build() {
      // Lists that were never set are still null here, and the constructor turns them into empty
      // lists.
      return new TransportTrip(stops, serviceDetails, serviceMessages, polyline, cancelled);
    }

    public Builder markCancelled() {
      this.cancelled = true;
      return this;
    }

    public Builder withServiceDetails(final List<ServiceDetails> serviceDetails) {
      // List.copyOf takes an immutable snapshot and throws NullPointerException for a null list or
      // any null element.
      this.serviceDetails = List.copyOf(serviceDetails);
      return this;
    }

    public Builder withServiceMessages(final List<VibeServiceMessage> serviceMessages) {
      this.serviceMessages = List.copyOf(serviceMessages);
      return this;
    }

    /**
     * Sets the geometry for the current {@link TransportTrip}.
     *
     * @param polyline the trip geometry as an encoded {@link String}.
     * @return this {@link TransportTrip.Builder} with the geometry.
     */
    public Builder withShape(final String polyline) {
      this.polyline = polyline;
      return this;
    }

    /**
     * Sets the stops for the current {@link TransportTrip}.
     *
     * @param stops information about all stops from the current transport trip.
     * @return this {@link TransportTrip.Builder} with the stops.
     */
    public Builder withStops(final List<TripStop> stops) {
      // Replaces any stops set earlier rather than appending. A null list or null element throws
      // NullPointerException.
      this.stops = List.copyOf(stops);
      return this;
    }

    /**
     * Sets the stops for the current {@link TransportTrip}.
     *
     * @param stops information about all stops from the current transport trip.
     * @return this {@link TransportTrip.Builder} with the stops.
     */
    public Builder withStops(final TripStop... stops) {
      // Varargs variant that delegates to the list overload, so null elements are rejected the
      // same way.
      return withStops(
          Arrays.stream(stops).collect(Collectors.toList())
      );
    }
  }
}
