/*
 * Models a car park as a point of interest whose place type is always PlaceType.CAR_PARK. It adds
 * an operator name and optional parking details to the place data that Poi holds. Instances come
 * from the protected constructor, which hands all shared place data to Poi, or are rebuilt from a
 * Parcel through CREATOR. The Parcel layout is the Poi data first, then the operator name, then
 * the parking details, and writeToParcel must keep that order for the Parcel constructor to read
 * it back.
 */
package com.cyletec.model.domain.parking;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.OpenPeriod;
import com.cyletec.model.domain.place.ParentPoi;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.PoiCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Car park representation.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("CAR_PARK")
public class CarPark extends Poi {
  /**
   * Android looks up this public static field to recreate car parks from a Parcel;
   * createFromParcel only delegates to the private Parcel constructor.
   */
  public static final Parcelable.Creator<CarPark> CREATOR = new Parcelable.Creator<>() {
    @Override
    public CarPark createFromParcel(final Parcel source) {
      return new CarPark(source);
    }

    @Override
    public CarPark[] newArray(final int size) {
      return new CarPark[size];
    }
  };

  /** Name of the operator of the car park. */
  @SerializedName("operator")
  @JsonProperty("operator")
  private final String operatorName;

  /** Parking details for this car park containing parking status and fare */
  @SerializedName("parkingDetails")
  @JsonProperty("parkingDetails")
  private final ParkingDetails parkingDetails;

  /** Creates an empty car park with missing coordinates. */
  @SuppressWarnings("unused")
  private CarPark() {
    // Fills in empty strings for id, name, email and website, GeoCoordinates.MISSING for the
    // position, and null for every other value, including both car park fields.
    this("", GeoCoordinates.MISSING, "", null, "", "", null, null, null, null,
        null, null, null, null, null, null, null);
  }

  protected CarPark(final String id, final GeoCoordinates coordinates, final String name, final String phoneNumber,
                    final String emailAddress, final String websiteUri, final Address address,
                    final List<OpenPeriod> openPeriods, final String briefDescription, final Uri photoUri,
                    final Uri thumbnailUri, final List<PoiCategory> mapPoiCategories, final String description,
                    final Map<String, String> localizedPoiNames, final String operatorName,
                    final ParentPoi parentPoi, final ParkingDetails parkingDetails) {
    // The place type is fixed here, so no caller can build a CarPark that reports a different
    // type.
    super(id, PlaceType.CAR_PARK, coordinates, name, phoneNumber, emailAddress, websiteUri,
        address, openPeriods, briefDescription, photoUri, thumbnailUri, mapPoiCategories, description,
        parentPoi, localizedPoiNames);
    this.operatorName = operatorName;
    this.parkingDetails = parkingDetails;
  }

  private CarPark(final Parcel source) {
    // The Poi part must be read first because writeToParcel writes it first; the two car park
    // fields follow in the same order.
    super(source);
    this.operatorName = source.readString();
    this.parkingDetails = ParcelUtils.readParcelable(source, ParkingDetails.CREATOR);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    // Comparing exact classes means a subclass instance never equals a plain CarPark, even when
    // all its data matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final CarPark carPark = (CarPark) o;
    return super.equals(o) && Objects.equals(this.operatorName, carPark.operatorName)
        && Objects.equals(this.parkingDetails, carPark.parkingDetails);
  }

  public String getOperatorName() {
    return this.operatorName;
  }

  public ParkingDetails getParkingDetails() {
    return this.parkingDetails;
  }

  @Override
  public int hashCode() {
    // Mixes the Poi hash with both car park fields, so two car parks that equals accepts get the
    // same hash.
    return Objects.hash(super.hashCode(), this.operatorName, this.parkingDetails);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(operatorName);
    ParcelUtils.writeParcelable(dest, flags, parkingDetails);
  }
}
