/*
 * Stores a postal address as nine optional strings, from floor down to postal code. The fields
 * keep null as given, but every getter turns null into an empty string. Because equals and
 * hashCode compare through the getters, a missing part and an empty part count as the same. The
 * Parcel form writes the raw fields, nulls included, in one fixed order that the Parcel
 * constructor reads back unchanged.
 */
package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Postal address of a place.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Address implements Parcelable {
  /**
   * All nine parts are null, so every getter of this instance returns an empty string. It
   * therefore equals any Address whose parts are all null or empty.
   */
  public static final Address EMPTY = new Address();

  /**
   * Android recreates addresses through this field; createFromParcel delegates to the private
   * Parcel constructor.
   */
  public static final Creator<Address> CREATOR = new Creator<>() {
    @Override
    public Address createFromParcel(final Parcel source) {
      return new Address(source);
    }

    @Override
    public Address[] newArray(final int size) {
      return new Address[size];
    }
  };

  /**
   * The floor at which the POI is located.
   */
  @SerializedName("floor")
  @JsonProperty("floor")
  private final String floor;

  /**
   * Street name.
   */
  @SerializedName("street")
  @JsonProperty("street")
  private final String street;

  /**
   * House number. It can be an alphanumerical identifier in some countries.
   */
  @SerializedName("streetNumber")
  @JsonProperty("streetNumber")
  private final String streetNumber;

  /**
   * City, town, village, county, etc.
   */
  @SerializedName("locality")
  @JsonProperty("locality")
  private final String locality;

  /**
   * First-level administrative subdivision of the country, such as a state.
   */
  @SerializedName("adminAreaLevel1")
  @JsonProperty("adminAreaLevel1")
  private final String adminAreaLevel1;

  /**
   * Subdivision of adminAreaLevel1, such as a county.
   */
  @SerializedName("adminAreaLevel2")
  @JsonProperty("adminAreaLevel2")
  private final String adminAreaLevel2;

  /**
   * Country name.
   */
  @SerializedName("country")
  @JsonProperty("country")
  private final String country;

  /**
   * Country code.
   */
  @SerializedName("countryCode")
  @JsonProperty("countryCode")
  private final String countryCode;

  /**
   * Postal code, used in all countries with a postal system to assist in sorting the mail.
   */
  @SerializedName("postalCode")
  @JsonProperty("postalCode")
  private final String postalCode;

  /** Creates an address with all fields empty. */
  @SuppressWarnings("unused")
  private Address() {
    this(null, null, null, null, null, null, null, null, null);
  }

  /**
   * Reads the nine strings in the order writeToParcel writes them: floor, street, street number,
   * locality, both admin levels, country, country code, postal code. Swapping any two lines on
   * either side would shift values into the wrong fields.
   */
  private Address(final Parcel source) {
    this.floor = source.readString();
    this.street = source.readString();
    this.streetNumber = source.readString();
    this.locality = source.readString();
    this.adminAreaLevel1 = source.readString();
    this.adminAreaLevel2 = source.readString();
    this.country = source.readString();
    this.countryCode = source.readString();
    this.postalCode = source.readString();
  }

  /**
   * Every argument may be null. Nothing is normalized here; the getters turn null into an empty
   * string when the values are read.
   */
  public Address(final String floor, final String street, final String streetNumber, final String locality,
                 final String adminAreaLevel1, final String adminAreaLevel2, final String country,
                 final String countryCode, final String postalCode) {
    this.floor = floor;
    this.street = street;
    this.streetNumber = streetNumber;
    this.locality = locality;
    this.adminAreaLevel1 = adminAreaLevel1;
    this.adminAreaLevel2 = adminAreaLevel2;
    this.country = country;
    this.countryCode = countryCode;
    this.postalCode = postalCode;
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

    // Exact class comparison keeps subclass instances from being equal to a plain Address.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final Address address = (Address) o;
    // Going through the getters makes null and empty the same: an address with street null equals
    // one with street "" when every other part matches.
    return Objects.equals(this.getFloor(), address.getFloor())
        && Objects.equals(this.getStreet(), address.getStreet())
        && Objects.equals(this.getStreetNumber(), address.getStreetNumber())
        && Objects.equals(this.getLocality(), address.getLocality())
        && Objects.equals(this.getAdminAreaLevel1(), address.getAdminAreaLevel1())
        && Objects.equals(this.getAdminAreaLevel2(), address.getAdminAreaLevel2())
        && Objects.equals(this.getCountry(), address.getCountry())
        && Objects.equals(this.getCountryCode(), address.getCountryCode())
        && Objects.equals(this.getPostalCode(), address.getPostalCode());
  }

  public String getAdminAreaLevel1() {
    // Returns the stored value, or an empty string when it is null; every other getter follows the
    // same rule.
    return this.adminAreaLevel1 != null ? this.adminAreaLevel1 : "";
  }

  public String getAdminAreaLevel2() {
    return this.adminAreaLevel2 != null ? this.adminAreaLevel2 : "";
  }

  public String getCountry() {
    return this.country != null ? this.country : "";
  }

  public String getCountryCode() {
    return this.countryCode != null ? this.countryCode : "";
  }

  public String getFloor() {
    return this.floor != null ? this.floor : "";
  }

  public String getLocality() {
    return this.locality != null ? this.locality : "";
  }

  public String getPostalCode() {
    return this.postalCode != null ? this.postalCode : "";
  }

  public String getStreet() {
    return this.street != null ? this.street : "";
  }

  public String getStreetNumber() {
    return this.streetNumber != null ? this.streetNumber : "";
  }

  @Override
  public int hashCode() {
    // Hashes the getter values rather than the raw fields. Addresses that equals treats as the
    // same, such as one with null parts and one with empty parts, therefore also hash the same.
    return Objects.hash(this.getFloor(), this.getStreet(), this.getStreetNumber(), this.getLocality(), this
        .getAdminAreaLevel1(), this.getAdminAreaLevel2(), this.getCountry(), this.getCountryCode(), this.getPostalCode());
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // The raw fields are written, so a null part survives the round trip as null instead of
    // becoming an empty string; Parcel.writeString accepts null.
    dest.writeString(this.floor);
    dest.writeString(this.street);
    dest.writeString(this.streetNumber);
    dest.writeString(this.locality);
    dest.writeString(this.adminAreaLevel1);
    dest.writeString(this.adminAreaLevel2);
    dest.writeString(this.country);
    dest.writeString(this.countryCode);
    dest.writeString(this.postalCode);
  }
}
