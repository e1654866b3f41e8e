package com.cyletec.model.domain.place;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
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
 * Represents a specific location of a {@link BusinessChain business chain}.
 *
 * <p>
 * Business locations inherit from {@link Poi} as they are an extension of it.
 * A common example is a restaurant in a franchise that is a {@link Poi} itself but at the same time it is part of a
 * chain.
 * </p>
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("BUSINESS_LOCATION")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class BusinessLocation extends Poi {

  /**
   * Parcelable creation helper.
   */
  public static final Parcelable.Creator<BusinessLocation> CREATOR = new Parcelable.Creator<BusinessLocation>() {

    @Override
    public BusinessLocation createFromParcel(Parcel parcel) {
      return new BusinessLocation(parcel);
    }

    @Override
    public BusinessLocation[] newArray(int size) {
      return new BusinessLocation[size];
    }
  };

  /**
   * Business chain this location is attached to.
   */
  @SerializedName("businessChain")
  @JsonProperty("businessChain")
  private final BusinessChain businessChain;

  @SuppressWarnings("unused")
  private BusinessLocation() {
    // Placeholder values for the no-argument constructor. MISSING carries NaN coordinates that
    // were never range-checked.
    this("", GeoCoordinates.MISSING, "", null, "", "", null, null, null, null,
         null, null, null, null, null, null);
  }

  protected BusinessLocation(String id, GeoCoordinates location, String name, String phoneNumber, String website, String description,
                             Address address, List<OpenPeriod> openPeriods,
                             String email, Uri imageUri, Uri logoUri, List<PoiCategory> categories, Map<String, String> translatedNames,
                             String uid, ParentPoi parentPoi, BusinessChain businessChain) {
    // The type is always BUSINESS_LOCATION. Poi takes translatedNames after parentPoi, unlike this
    // constructor, so keep the argument mapping aligned when adding parameters.
    super(id, PlaceType.BUSINESS_LOCATION, location, name, phoneNumber, website, description, address,
          openPeriods, email, imageUri, logoUri, categories, uid, parentPoi,
          translatedNames);
    this.businessChain = businessChain;
  }

  @SuppressWarnings("ConstantConditions")
  private BusinessLocation(final Parcel parcel) {
    // The superclass fields come first, then the chain. This must mirror the order in
    // writeToParcel or every later field is misread.
    super(parcel);
    this.businessChain = ParcelUtils.readParcelable(parcel, BusinessChain.CREATOR);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    // Comparing exact classes means a plain Poi with the same fields never equals a
    // BusinessLocation, in either direction.
    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    if (!super.equals(other)) {
      return false;
    }

    final BusinessLocation that = (BusinessLocation) other;
    return Objects.equals(this.businessChain, that.businessChain);
  }

  /**
   * @return the associated business chain.
   */
  public BusinessChain getBusinessChain() {
    return businessChain;
  }

  @Override
  public int hashCode() {
    // Folds in the superclass hash so that equal objects, which must also be equal at the Poi
    // level, hash alike.
    return Objects.hash(super.hashCode(), businessChain);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written last, after all superclass fields, matching the read in the Parcel constructor.
    ParcelUtils.writeParcelable(dest, flags, this.businessChain);
  }

}
