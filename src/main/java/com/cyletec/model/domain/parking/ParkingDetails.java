package com.cyletec.model.domain.parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.journey.VibeFare;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Parking details for a car park containing parking status and fare.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class ParkingDetails implements Parcelable {
  /**
   * Parcel layout is status written inline, then fare through ParcelUtils. The reading constructor
   * mirrors this order.
   */
  public static final Creator<ParkingDetails> CREATOR = new Creator<>() {
    @Override
    public ParkingDetails createFromParcel(final Parcel source) {
      return new ParkingDetails(source);
    }

    @Override
    public ParkingDetails[] newArray(final int size) {
      return new ParkingDetails[size];
    }
  };

  /** Parking status containing details about the parking availability */
  @SerializedName("status")
  @JsonProperty("status")
  private final ParkingStatus status;

  /** Vibe fare contains details about the payment */
  @SerializedName("fare")
  @JsonProperty("fare")
  private final VibeFare fare;

  /** Creates parking details with an unknown status and no fare. */
  @SuppressWarnings("unused")
  private ParkingDetails() {
    // Uses the shared UNKNOWN status, so an object created this way still has a non-null status.
    this(ParkingStatus.UNKNOWN, null);
  }

  /**
   * Creates parking details with the given status and fare
   *
   * @param status parking status containing details about the availability
   * @param fare   vibe fare with payment details
   */
  protected ParkingDetails(final ParkingStatus status, final VibeFare fare) {
    this.status = status;
    this.fare = fare;
  }

  private ParkingDetails(final Parcel source) {
    // Paired with the inline write of status, which throws NullPointerException when status is
    // null. Status must therefore be non-null to be parcelled.
    this.status = ParcelUtils.readParcelableNonNull(source, ParkingStatus.CREATOR);
    this.fare = ParcelUtils.readParcelable(source, VibeFare.CREATOR);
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

    final ParkingDetails parkingDetails = (ParkingDetails) o;
    // Status is dereferenced directly, while fare may be null on either side.
    return status.equals(parkingDetails.status) && Objects.equals(fare, parkingDetails.fare);
  }

  public VibeFare getFare() {
    return this.fare;
  }

  public ParkingStatus getStatus() {
    return this.status;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.status, this.fare);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    status.writeToParcel(dest, flags);
    ParcelUtils.writeParcelable(dest, flags, fare);
  }
}
