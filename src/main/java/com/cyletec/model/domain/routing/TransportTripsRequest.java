package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;

import java.time.Instant;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * The request needed as input for Vibe to request details about transport trips.
 */
@Immutable
public class TransportTripsRequest implements Parcelable {

  public static final Parcelable.Creator<TransportTripsRequest> CREATOR
      = new Parcelable.Creator<>() {
    @Override
    public TransportTripsRequest createFromParcel(final Parcel source) {
      return new TransportTripsRequest(source);
    }

    @Override
    public TransportTripsRequest[] newArray(final int size) {
      return new TransportTripsRequest[size];
    }
  };

  private final String tripId;

  private final String language;

  private final Instant tripTime;

  private TransportTripsRequest(final Parcel source) {
    // A null trip ID in the parcel throws NullPointerException here, so only requests with a
    // non-null ID survive a parcel round trip.
    this.tripId = Objects.requireNonNull(source.readString());
    this.language = source.readString();
    // Paired with ParcelUtils.writeInstant in writeToParcel. Both must use the same encoding,
    // including how null is written.
    this.tripTime = ParcelUtils.readInstant(source);
  }

  private TransportTripsRequest(
      final String tripId,
      final String language,
      final Instant tripTime) {
    this.tripId = tripId;
    this.language = language;
    this.tripTime = tripTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Checks the equality of two {@link TransportTripsRequest} instances. The trip requests are equal if all fields are
   * equal.
   *
   * @param o the reference object with which to compare.
   * @return {@code true} if this object is the same as the object argument; {@code false} otherwise.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final TransportTripsRequest that = (TransportTripsRequest) o;
    // Calls equals on tripId directly, which requires a non-null trip ID on this instance.
    return tripId.equals(that.tripId)
        && Objects.equals(language, that.language)
        && Objects.equals(tripTime, that.tripTime);
  }

  /**
   * The selected language for the response.
   *
   * @return {@link String} language code.
   */
  public String getLanguage() {
    return language;
  }

  public Instant getTimeOfTrip() {
    return tripTime;
  }

  public String getTripId() {
    return tripId;
  }

  /**
   * The time the trip is about to take place, in epoch milliseconds, or null if not defined.
   *
   * @deprecated use {@link #getTimeOfTrip()} instead
   */
  @Deprecated(forRemoval = true)
  public Long getTripTime() {
    // Converts to epoch milliseconds. Example: Instant.ofEpochSecond(2) gives 2000, and null stays
    // null.
    return tripTime == null ? null : tripTime.toEpochMilli();
  }

  @Override
  public int hashCode() {
    return Objects.hash(tripId, language, tripTime);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // The write order of trip ID, language and time must match the reads in the Parcel
    // constructor.
    dest.writeString(tripId);
    dest.writeString(language);
    ParcelUtils.writeInstant(dest, tripTime);
  }

  /**
   * Builder for {@link TransportTripsRequest}.
   */
  public static class Builder {

    private final String tripId;

    private String languageCode;

    private Instant tripTime;

    /**
     * The trip ID is fixed when the builder is created. Only the language and time can change
     * afterwards.
     */
    public Builder(final String tripId) {
      this.tripId = tripId;
    }

    /**
     * Performs no validation. Null language and time are passed through as they are.
     */
    public TransportTripsRequest build() {
      return new TransportTripsRequest(tripId, languageCode, tripTime);
    }

    public Builder language(final String languageCode) {
      this.languageCode = languageCode;
      return this;
    }

    /**
     * @deprecated use {@link #time(Instant)} instead
     */
    @Deprecated(forRemoval = true)
    public Builder time(final Long millis) {
      // Interprets the value as epoch milliseconds. Null clears a time set earlier. Example: 2000
      // becomes Instant.ofEpochSecond(2).
      this.tripTime = millis == null ? null : Instant.ofEpochMilli(millis);
      return this;
    }

    public Builder time(final Instant tripTime) {
      this.tripTime = tripTime;
      return this;
    }
  }
}
