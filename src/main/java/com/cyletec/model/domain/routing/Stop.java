/*
 * Models a public-transport stop as a Poi whose place type is always STOP, adding stop type,
 * parent id, platform code, rank, accessibility, UIC id, transit modes and service details.
 * Instances come from JSON or Gson through the annotated fields, from a Parcel through CREATOR,
 * from the deprecated public constructors, or from Builder. Every path except the Parcel one ends
 * in the private full constructor, which hands the shared POI data to Poi and copies both lists
 * into lists the stop owns. The lists are only exposed as read-only views. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, after the Poi part.
 */
package com.cyletec.model.domain.routing;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.VibeAccessibility;
import com.cyletec.model.domain.journey.VibeServiceDetails;
import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.BusinessChain;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.OpenPeriod;
import com.cyletec.model.domain.place.ParentPoi;
import com.cyletec.model.domain.place.PlaceType;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.place.PoiCategory;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * Describes stops from public transportation.
 */
@Immutable
@JsonTypeName("STOP")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public final class Stop extends Poi {

  /**
   * Android uses this creator to rebuild stops from a Parcel by calling the Parcel constructor.
   */
  public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<>() {
    @Override
    public Stop createFromParcel(final Parcel source) {
      return new Stop(source);
    }

    @Override
    public Stop[] newArray(final int size) {
      // Returns an array of null slots that Android fills when it unparcels a typed array.
      return new Stop[size];
    }
  };

  /** Unique UIC (International Union of Railways) ID of the transport stop. */
  @JsonProperty("uic")
  @JsonAlias("uicId")
  @SerializedName(value = "uic", alternate = "uicId")
  private final String uicId;

  /** Type of stop. */
  @JsonProperty("stopType")
  @SerializedName("stopType")
  private final StopType stopType;

  /** Parent stop ID, null if none. */
  @JsonProperty("parentId")
  @SerializedName("parentId")
  private final String parentId;

  /** Stop platform code. */
  @JsonProperty("platformCode")
  @SerializedName("platformCode")
  private final String platformCode;

  /** Stop rank. */
  @JsonProperty("stopRank")
  @SerializedName("stopRank")
  private final Double stopRank;

  /** Accessibility info for this stop. */
  @JsonProperty("accessibility")
  @SerializedName("accessibility")
  private final VibeAccessibility accessibility;

  /** Set of public transit modes that can be taken from this stop. */
  @JsonProperty("supportedTransitModes")
  @SerializedName("supportedTransitModes")
  private final List<ModeOfTransport> transitModes = new ArrayList<>();

  /** Set of services that are available for this particular stop. */
  @JsonProperty("supportedServices")
  @SerializedName("supportedServices")
  private final List<ServiceDetails> supportedServices = new ArrayList<>();

  private Stop() {
    // Fills in defaults: empty strings, GeoCoordinates.MISSING for the location, null lists and
    // NO_INFORMATION accessibility. The null lists leave both list fields empty.
    this("", GeoCoordinates.MISSING, "", null, "", "",
        null, null, null, null, null, null, null, null,
        null, null, null, null, null,
        VibeAccessibility.NO_INFORMATION, null, null,
        null);
  }

  private Stop(final Parcel source) {
    // Poi reads its own fields first, so the stop fields must follow in the same order
    // writeToParcel uses: type, parent id, platform code, accessibility, UIC id, rank, services,
    // then modes.
    super(source);
    stopType = ParcelUtils.readNullableEnum(source, StopType.values());
    parentId = source.readString();
    platformCode = source.readString();
    accessibility = ParcelUtils.readNullableEnum(source, VibeAccessibility.values());
    uicId = source.readString();
    // readValue with the Double class loader pairs with writeValue at write time, so a null rank
    // survives the round trip.
    stopRank = (Double) source.readValue(Double.class.getClassLoader());
    source.readTypedList(supportedServices, ServiceDetails.CREATOR);
    // Reads a count and then that many enum ordinals. For example, 2, then the ordinals of two
    // modes, rebuilds a two-element list. The writer and the reader need the same ModeOfTransport
    // constant order.
    IntStream.range(0, source.readInt())
        .forEach(index -> this.transitModes.add(ModeOfTransport.values()[source.readInt()]));
  }

  @Deprecated(forRemoval = true)
  @SuppressWarnings("checkstyle:HiddenField")
  public Stop(final String id, final double latitude, final double longitude, final String name,
      final String shortName, final String source, final String sourceId, final Address address,
      final List<OpenPeriod> openPeriods, final BusinessChain businessChain, final String description,
      final Uri icon, final Uri url, final List<PoiCategory> categories,
      final Map<String, String> attributes, final StopType stopType, final String parentId,
      final String platformCode, final Double stopRank, final VibeAccessibility accessibility,
      final String uicId, final List<ModeOfTransport> transitModes,
      final List<VibeServiceDetails> supportedServices) {
    // Delegates to the other deprecated constructor, passing null as the phone number.
    this(id, latitude, longitude, name, shortName, source, sourceId, address, openPeriods, description,
        icon, url, categories, attributes, null, stopType, parentId, platformCode, stopRank,
        accessibility, uicId, transitModes, supportedServices);
  }

  @Deprecated(forRemoval = true)
  @SuppressWarnings("checkstyle:HiddenField")
  public Stop(final String id, final double latitude, final double longitude, final String name,
      final String shortName, final String source, final String sourceId, final Address address,
      final List<OpenPeriod> openPeriods, final String description, final Uri icon, final Uri url,
      final List<PoiCategory> categories, final Map<String, String> attributes,
      final String phoneNumber, final StopType stopType, final String parentId,
      final String platformCode, final Double stopRank, final VibeAccessibility accessibility,
      final String uicId, final List<ModeOfTransport> transitModes,
      final List<VibeServiceDetails> supportedServices) {
    // Wraps the raw latitude and longitude in a GeoCoordinates and passes no parent POI.
    this(id, new GeoCoordinates(latitude, longitude), name, shortName, source, sourceId, address,
        openPeriods, description, icon, url, categories, phoneNumber, null, attributes,
        stopType, parentId, platformCode, stopRank, accessibility, uicId,
        transitModes, supportedServices);
  }

  @SuppressWarnings({
      "checkstyle:HiddenField",
      "PMD.ExcessiveParameterList"
  })
  private Stop(final String id, final GeoCoordinates location, final String name,
      final String shortName, final String source, final String sourceId,
      final Address address, final List<OpenPeriod> openPeriods, final String description,
      final Uri icon, final Uri url, final List<PoiCategory> categories, final String phoneNumber,
      final ParentPoi parentPoi, final Map<String, String> attributes,
      final StopType stopType, final String parentId, final String platformCode,
      final Double stopRank, final VibeAccessibility accessibility,
      final String uicId, final List<ModeOfTransport> transitModes,
      final List<? extends ServiceDetails> supportedServices) {
    // Fixes the place type to STOP, whatever path created the instance.
    super(id, PlaceType.STOP, location, name, shortName, source, sourceId, address,
        openPeriods, description, icon, url, categories, phoneNumber, parentPoi, attributes);
    this.stopType = stopType;
    this.parentId = parentId;
    this.platformCode = platformCode;
    this.stopRank = stopRank;
    this.accessibility = accessibility;
    this.uicId = uicId;
    // A null list is left as an empty list. Copying the elements means later changes to the
    // caller's list do not reach this stop.
    if (transitModes != null) {
      this.transitModes.addAll(transitModes);
    }
    if (supportedServices != null) {
      this.supportedServices.addAll(supportedServices);
    }
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    // Requires the exact Stop class and equal Poi state before comparing the stop-specific fields.
    if (object == null || Stop.class != object.getClass() || !super.equals(object)) {
      return false;
    }
    final Stop stop = (Stop) object;
    // Accessibility is compared through getAccessibility, so a stop with null accessibility equals
    // one with NO_INFORMATION.
    return stopType == stop.stopType && Objects.equals(parentId, stop.parentId)
        && Objects.equals(platformCode, stop.platformCode)
        && Objects.equals(stopRank, stop.stopRank)
        && getAccessibility() == stop.getAccessibility() && Objects.equals(uicId, stop.uicId)
        && transitModes.equals(stop.transitModes)
        && supportedServices.equals(stop.supportedServices);
  }

  /**
   * Get the accessibility information for this stop.
   *
   * @return the accessibility information or {@code VibeAccessibility#NO_INFORMATION} if not present.
   */
  public VibeAccessibility getAccessibility() {
    // Maps a missing value, for example from a Parcel or JSON with no accessibility, to
    // NO_INFORMATION so callers never see null.
    return accessibility == null
        ? VibeAccessibility.NO_INFORMATION
        : accessibility;
  }

  /**
   * Returns the stop's supported service details.
   *
   * @return {@link List} of {@link ServiceDetails}.
   */
  public List<ServiceDetails> getAllSupportedServices() {
    // Read-only view backed by the stop's own list; callers cannot add or remove services.
    return Collections.unmodifiableList(supportedServices);
  }

  public String getParentId() {
    return parentId;
  }

  public String getPlatformCode() {
    return platformCode;
  }

  public Double getStopRank() {
    return stopRank;
  }

  public StopType getStopType() {
    return stopType;
  }

  /**
   * Get all supported services from the current {@link Stop}.
   *
   * @return a {@link List} of {@link VibeServiceDetails}.
   * @deprecated use public {@link #getAllSupportedServices()} instead.
   */
  @Deprecated(forRemoval = true)
  public List<VibeServiceDetails> getSupportedServices() {
    // Builds a fresh VibeServiceDetails for each entry on every call, copying all fields. The icon
    // URI is turned into its string form, so every entry needs a non-null icon URI here.
    return supportedServices.stream().map(details -> new VibeServiceDetails(
        details.getTransitMode(),
        details.getHeadsign(),
        details.getTripHeadsign(),
        details.getServiceType(),
        details.getServiceName(),
        details.getServiceShortName(),
        details.getTransportId(),
        details.getColor(),
        details.getTextColor(),
        details.getIconUri().toString(),
        details.getIconShape(),
        details.getOperatorCode(),
        details.getOperatorName(),
        details.getStopIndexFrom(),
        details.getStopIndexTo(),
        details.getServiceId(),
        details.getGtfsRouteId()
    )).collect(Collectors.toList());
  }

  public List<ModeOfTransport> getTransitModes() {
    return Collections.unmodifiableList(transitModes);
  }

  public String getUicId() {
    return uicId;
  }

  @Override
  public int hashCode() {
    // Uses getAccessibility like equals, so stops that are equal through the null/NO_INFORMATION
    // mapping also share a hash.
    return Objects.hash(
        super.hashCode(),
        stopType,
        parentId,
        platformCode,
        stopRank,
        getAccessibility(),
        uicId,
        transitModes,
        supportedServices
    );
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Writes the Poi part first, because the Parcel constructor calls super(source) before reading
    // stop fields.
    super.writeToParcel(dest, flags);
    ParcelUtils.writeEnum(dest, stopType);
    dest.writeString(parentId);
    dest.writeString(platformCode);
    // Writes the raw field, which may be null. The reader uses readNullableEnum to get the null
    // back.
    ParcelUtils.writeEnum(dest, accessibility);
    dest.writeString(uicId);
    dest.writeValue(stopRank);
    dest.writeTypedList(supportedServices);
    // Writes the size first so the reader knows how many ordinals follow.
    dest.writeInt(transitModes.size());
    transitModes.forEach(mode -> dest.writeInt(mode.ordinal()));
  }

  /**
   * A {@link Stop} is only built after successful validation.
   */
  public static final class Builder extends Poi.BasePoiBuilder<Stop.Builder> {

    /**
     * The collected lists are passed straight to the Stop constructor, which copies them. Later
     * builder calls therefore do not change stops that were already built.
     */
    private final List<ModeOfTransport> transitModes = new ArrayList<>();

    private final List<ServiceDetails> supportedServices = new ArrayList<>();

    private String parentId;

    private String platformCode;

    private Double stopRank;

    private StopType stopType;

    /**
     * The builder starts with NO_INFORMATION rather than null, though withAccessibility can still
     * set null.
     */
    private VibeAccessibility accessibility = VibeAccessibility.NO_INFORMATION;

    private String uicId;

    /**
     * Adds supported services for the current {@link Stop}.
     *
     * @param services a set of service details.
     * @return this {@link Stop.Builder} with additional services.
     */
    public Stop.Builder addSupportedServices(final ServiceDetails... services) {
      // Appends rather than replaces, so repeated calls add up; the same holds for
      // addTransitModes.
      supportedServices.addAll(Arrays.asList(services));
      return this;
    }

    /**
     * Adds transit modes information for the current {@link Stop}.
     *
     * @param transitModes information about all supported modes of transport.
     * @return this {@link Stop.Builder} with additional transit modes.
     */
    public Stop.Builder addTransitModes(final ModeOfTransport... transitModes) {
      this.transitModes.addAll(Arrays.asList(transitModes));
      return this;
    }

    @Override
    public Stop build() {
      // Location is the only field checked. An id, a name or stop-specific fields may be left
      // unset.
      if (location == null) {
        throw new IllegalArgumentException("Stop must have a valid location");
      }
      // Poi.BasePoiBuilder supplies the inherited fields such as sourceName and parentPoi; the
      // stop fields come from this builder.
      return new Stop(
          id, location, name, shortName, sourceName, sourceId, address, openPeriods, description,
          icon, url, categories, phoneNumber, parentPoi, attributes,
          stopType, parentId, platformCode, stopRank, accessibility, uicId,
          transitModes, supportedServices
      );
    }

    @Override
    protected Stop.Builder getThis() {
      // Returns this typed builder so the inherited base-builder setters can keep a Stop.Builder
      // chain going.
      return this;
    }

    public Stop.Builder withAccessibility(final VibeAccessibility accessibility) {
      this.accessibility = accessibility;
      return this;
    }

    public Stop.Builder withParentId(final String parentId) {
      this.parentId = parentId;
      return this;
    }

    public Stop.Builder withPlatformCode(final String platformCode) {
      this.platformCode = platformCode;
      return this;
    }

    /**
     * Takes a primitive and boxes it, so once it has been set through the builder, the rank cannot
     * be set back to null.
     */
    public Stop.Builder withStopRank(final double stopRank) {
      this.stopRank = stopRank;
      return this;
    }

    public Stop.Builder withStopType(final StopType stopType) {
      this.stopType = stopType;
      return this;
    }

    public Stop.Builder withUicId(final String uicId) {
      this.uicId = uicId;
      return this;
    }
  }
}
