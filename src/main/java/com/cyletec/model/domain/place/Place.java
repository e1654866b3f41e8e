/*
 * Holds the core data of a place (identifier, type, centre coordinates, name and optional address)
 * and carries it across Android parcels and JSON. The coordinates are stored as two raw doubles,
 * and a GeoCoordinates view is built from them lazily or while reading a parcel. writeToParcel and
 * the parcel constructor must keep the same field order. Jackson chooses a subclass from the
 * "type" property.
 */
package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.StringGsonAdapter;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents a place with an identifier, a type, center coordinates, a name and an optional address.
 */
@Immutable
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
              include = JsonTypeInfo.As.EXISTING_PROPERTY,
              property = "type",
              defaultImpl = Place.class)
@JsonSubTypes({
                  // Subtypes are matched on the value of the existing "type" property. Because of
                  // defaultImpl, a missing or unmatched type value deserializes as a plain Place.
                  @JsonSubTypes.Type(UserPlace.class),
                  @JsonSubTypes.Type(Poi.class)
              })
@JsonTypeName("PLACE")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Place implements Parcelable {

  /**
   * Parcelable creation helper.
   */
  public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {

    @Override
    public Place createFromParcel(Parcel parcel) {
      return new Place(parcel);
    }

    @Override
    public Place[] newArray(int size) {
      return new Place[size];
    }
  };

  /**
   * Place's ID.
   */
  @SerializedName("id")
  @JsonAdapter(StringGsonAdapter.class)
  @JsonProperty("id")
  private final String id;

  /**
   * The place's type.
   */
  @JsonInclude(JsonInclude.Include.NON_ABSENT)
  @JsonProperty("type")
  private final transient PlaceType placeType;

  /**
   * Place's center latitude in signed degree format.
   */
  @SerializedName("lat")
  @JsonAlias("latitude")
  @JsonProperty("lat")
  private final double lat;

  /**
   * Place's center longitude in signed degree format.
   */
  @SerializedName(value = "lon", alternate = {"lng"})
  @JsonAlias({"longitude", "lng"})
  @JsonProperty("lon")
  private final double lon;

  // A cache derived from lat and lon. Being transient, it is skipped by serialization, and it
  // stays null until getLocation or the parcel constructor fills it.
  private transient GeoCoordinates location;

  /**
   * Place's name.
   */
  @SerializedName("name")
  @JsonProperty("name")
  private final String name;

  /**
   * Place's address.
   */
  @SerializedName("address")
  @JsonProperty("address")
  private final Address address;

  @SuppressWarnings("unused")
  private Place() {
    // Defaults are an empty id and name, the PLACE type, NaN coordinates taken from MISSING, and
    // no address.
    this("", PlaceType.PLACE, GeoCoordinates.MISSING, "", null);
  }

  // Reads the fields in exactly the order writeToParcel writes them; changing the order in one
  // place but not the other corrupts every parceled Place.
  protected Place(final Parcel parcel) {
    this.id = Objects.requireNonNull(parcel.readString());
    // The type is stored as its ordinal, so reordering PlaceType constants changes the meaning of
    // parceled data.
    this.placeType = ParcelUtils.readEnum(parcel, PlaceType.values());
    this.lat = parcel.readDouble();
    this.lon = parcel.readDouble();
    // The validating GeoCoordinates constructor throws IllegalArgumentException for NaN or
    // out-of-range values, so this step rejects such coordinates at read time.
    this.location = new GeoCoordinates(lat, lon);
    this.name = Objects.requireNonNull(parcel.readString());
    this.address = ParcelUtils.readParcelable(parcel, Address.CREATOR);
  }

  /**
   * Creates a {@link Place}.
   *
   * @param placeId    the identifier
   * @param placeType  the place type
   * @param location   the coordinates
   * @param name       the name
   * @param address    the address
   */
  protected Place(String placeId, PlaceType placeType, GeoCoordinates location, String name,
                  Address address) {
    // Only lat and lon are copied from location, which must therefore be non-null. The cache is
    // left null until getLocation is called.
    this.id = placeId;
    this.placeType = placeType;
    this.lat = location.getLat();
    this.lon = location.getLon();
    this.name = name;
    this.address = address;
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
    // The check uses instanceof rather than getClass, so two objects compare equal here whenever
    // their base fields match.
    if (!(other instanceof Place)) {
      return false;
    }
    final Place place = (Place) other;
    // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0. The id and name are
    // dereferenced directly and must be non-null.
    return Double.compare(place.lat, lat) == 0
           && Double.compare(place.lon, lon) == 0
           && id.equals(place.id)
           && name.equals(place.name)
           && Objects.equals(address, place.address)
           && placeType == place.placeType;
  }

  /**
   * @return the address.
   */
  public Address getAddress() {
    return address;
  }

  /**
   * @return the identifier.
   */
  public String getId() {
    return id;
  }

  /**
   * @return the latitude.
   */
  public double getLat() {
    return lat;
  }

  /**
   * @return the coordinates, created on first access.
   */
  public GeoCoordinates getLocation() {
    // The object is built on the first call and reused afterwards. Construction validates, so
    // coordinates such as NaN from MISSING throw here.
    if (location == null) {
      location = new GeoCoordinates(lat, lon);
    }
    return location;
  }

  /**
   * @return the longitude.
   */
  public double getLon() {
    return lon;
  }

  /**
   * @return the name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return the place type.
   */
  public PlaceType getPlaceType() {
    return placeType;
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals, so equal places hash alike.
    return Objects.hash(id, lat, lon, name, address, placeType);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    // Pairs with readEnum in the parcel constructor.
    dest.writeInt(this.placeType.ordinal());
    dest.writeDouble(this.lat);
    dest.writeDouble(this.lon);
    dest.writeString(this.name);
    ParcelUtils.writeParcelable(dest, flags, this.address);
  }

}
