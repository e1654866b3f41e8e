package com.cyletec.model.domain.routing;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.ColorDeserializer;
import com.cyletec.data.json.ColorSerializer;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriSerializer;
import com.cyletec.model.domain.ModeOfTransport;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A null icon is parceled as Uri.EMPTY, and equals compares it null-safely.
 * A null transitMode is parceled as the ordinal of ModeOfTransport.UNKNOWN.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class ServiceDetails implements Parcelable {

  @JsonProperty("serviceId")
  private final String serviceId;
  @JsonProperty("gtfsRouteId")
  private final String gtfsRouteId;
  @JsonProperty("transportId")
  private final String transportId;
  @JsonProperty("transitMode")
  private final ModeOfTransport transitMode;
  @JsonProperty("headsign")
  private final String headsign;
  @JsonProperty("tripHeadsign")
  private final String tripHeadsign;
  @JsonProperty("serviceType")
  private final String serviceType;
  @JsonProperty("serviceName")
  private final String serviceName;
  @JsonProperty("serviceShortName")
  private final String serviceShortName;
  @JsonProperty("color")
  @JsonSerialize(using = ColorSerializer.class)
  @JsonDeserialize(using = ColorDeserializer.class)
  private final Integer color;
  @JsonProperty("textColor")
  @JsonSerialize(using = ColorSerializer.class)
  @JsonDeserialize(using = ColorDeserializer.class)
  private final Integer textColor;
  @JsonProperty("icon")
  @JsonSerialize(using = UriSerializer.class)
  @JsonDeserialize(using = UriDeserializer.class)
  private final Uri icon;
  @JsonProperty("iconShape")
  private final String iconShape;
  @JsonProperty("operatorCode")
  private final String operatorCode;
  @JsonProperty("operatorName")
  private final String operatorName;
  @JsonProperty("stopIndexFrom")
  private final Integer stopIndexFrom;
  @JsonProperty("stopIndexTo")
  private final Integer stopIndexTo;

  public static final Creator<ServiceDetails> CREATOR = new Creator<ServiceDetails>() {
    @Override
    public ServiceDetails createFromParcel(final Parcel in) {
      return new ServiceDetails(in);
    }

    @Override
    public ServiceDetails[] newArray(final int size) {
      return new ServiceDetails[size];
    }
  };

  private ServiceDetails() {
    // transitMode and icon get non-null defaults here. This is what writeToParcel and equals rely
    // on, while all other fields, including color and textColor, start as null.
    this(null, null, null, ModeOfTransport.UNKNOWN, null, null, null, null, null, null, null, Uri.EMPTY, null, null, null, null, null);
  }

  /**
   * No null checks are made. A null transitMode or icon is parceled as UNKNOWN or Uri.EMPTY
   * respectively.
   */
  protected ServiceDetails(final String serviceId, final String gtfsRouteId, final String transportId,
          final ModeOfTransport transitMode, final String headsign, final String tripHeadsign, final String serviceType,
          final String serviceName, final String serviceShortName, final Integer color, final Integer textColor, final Uri icon,
          final String iconShape, final String operatorCode, final String operatorName,
          final Integer stopIndexFrom, final Integer stopIndexTo) {
    this.serviceId = serviceId;
    this.gtfsRouteId = gtfsRouteId;
    this.transportId = transportId;
    this.transitMode = transitMode;
    this.headsign = headsign;
    this.tripHeadsign = tripHeadsign;
    this.serviceType = serviceType;
    this.serviceName = serviceName;
    this.serviceShortName = serviceShortName;
    this.color = color;
    this.textColor = textColor;
    this.icon = icon;
    this.iconShape = iconShape;
    this.operatorCode = operatorCode;
    this.operatorName = operatorName;
    this.stopIndexFrom = stopIndexFrom;
    this.stopIndexTo = stopIndexTo;
  }

  /**
   * Read order must mirror writeToParcel field for field. A mismatch shifts every later value onto
   * the wrong field.
   */
  protected ServiceDetails(final Parcel in) {
    serviceId = in.readString();
    gtfsRouteId = in.readString();
    transportId = in.readString();
    // The mode travels as its ordinal, so the parcel depends on the declaration order of
    // ModeOfTransport's constants.
    transitMode = ParcelUtils.readEnum(in, ModeOfTransport.values());
    headsign = in.readString();
    tripHeadsign = in.readString();
    serviceType = in.readString();
    serviceName = in.readString();
    serviceShortName = in.readString();
    color = ParcelUtils.readInteger(in);
    textColor = ParcelUtils.readInteger(in);
    // The icon round-trips through its string form. The restored Uri is a newly parsed instance,
    // not the one that was written.
    icon = Uri.parse(in.readString());
    iconShape = in.readString();
    operatorCode = in.readString();
    operatorName = in.readString();
    stopIndexFrom = ParcelUtils.readInteger(in);
    stopIndexTo = ParcelUtils.readInteger(in);
  }

  /**
   * Returns the color of the service.
   *
   * @return the color, or {@code null}.
   */
  public Integer getColor() {
    return color;
  }

  /**
   * @return the GTFS route id, or {@code null}.
   */
  public String getGtfsRouteId() {
    return gtfsRouteId;
  }

  /**
   * @return the headsign, or {@code null}.
   */
  public String getHeadsign() {
    return headsign;
  }

  /**
   * @return the icon shape, or {@code null}.
   */
  public String getIconShape() {
    return iconShape;
  }

  /**
   * Returns the service icon URI.
   *
   * @return the icon URI.
   */
  public Uri getIconUri() {
    return icon;
  }

  /**
   * Returns the operator code of the service.
   *
   * @return a {@link String} with the operator code. It may be {@code null}.
   */
  public String getOperatorCode() {
    return operatorCode;
  }

  /**
   * Returns the operator name of the service.
   *
   * @return a {@link String} with the operator name. It may be {@code null}.
   */
  public String getOperatorName() {
    return operatorName;
  }

  /**
   * Returns the service id of it.
   *
   * @return the service id or {@code null}.
   */
  public String getServiceId() {
    return serviceId;
  }

  /**
   * Returns the service name of it.
   *
   * @return the service name or {@code null}.
   */
  public String getServiceName() {
    return serviceName;
  }

  /**
   * Returns the service short name of it.
   *
   * @return the short service name or {@code null}.
   */
  public String getServiceShortName() {
    return serviceShortName;
  }

  /**
   * Returns the service type of it.
   *
   * @return the service type or {@code null}.
   */
  public String getServiceType() {
    return serviceType;
  }

  /**
   * Returns the stop index from of it.
   *
   * @return the stop index from or {@code null}.
   */
  public Integer getStopIndexFrom() {
    return stopIndexFrom;
  }

  /**
   * Returns the stop index to of it.
   *
   * @return the stop index to or {@code null}.
   */
  public Integer getStopIndexTo() {
    return stopIndexTo;
  }

  /**
   * Returns the text color of the service.
   *
   * @return the text color, or {@code null}.
   */
  public Integer getTextColor() {
    return textColor;
  }

  /**
   * Returns the transit mode of it.
   *
   * @return the transit mode.
   */
  public ModeOfTransport getTransitMode() {
    return transitMode;
  }

  /**
   * Returns the transport id of it.
   *
   * @return the transport id or {@code null}.
   */
  public String getTransportId() {
    return transportId;
  }

  /**
   * Returns the trip headsign of the service.
   *
   * @return a {@link String} with the trip headsign. It may be {@code null}.
   */
  public String getTripHeadsign() {
    return tripHeadsign;
  }

  @Override
  public int hashCode() {
    // Covers the same seventeen fields as equals. Objects.hash tolerates the nullable ones.
    return Objects.hash(transitMode, headsign, tripHeadsign, serviceType, serviceName, serviceShortName, transportId, color, textColor, icon,
            iconShape, operatorCode, operatorName, stopIndexFrom, stopIndexTo, serviceId, gtfsRouteId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(serviceId);
    dest.writeString(gtfsRouteId);
    dest.writeString(transportId);
    // A null transitMode is written as UNKNOWN; readEnum on the other side expects this
    // ordinal.
    dest.writeInt((transitMode != null ? transitMode : ModeOfTransport.UNKNOWN).ordinal());
    dest.writeString(headsign);
    dest.writeString(tripHeadsign);
    dest.writeString(serviceType);
    dest.writeString(serviceName);
    dest.writeString(serviceShortName);
    ParcelUtils.writeInteger(dest, color);
    ParcelUtils.writeInteger(dest, textColor);
    // A null icon is written as Uri.EMPTY; the Parcel constructor parses this string back
    // into a Uri.
    dest.writeString((icon != null ? icon : Uri.EMPTY).toString());
    dest.writeString(iconShape);
    dest.writeString(operatorCode);
    dest.writeString(operatorName);
    ParcelUtils.writeInteger(dest, stopIndexFrom);
    ParcelUtils.writeInteger(dest, stopIndexTo);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ServiceDetails that = (ServiceDetails) o;
    // transitMode can use == because enum constants are singletons. icon is compared
    // null-safely.
    return transitMode == that.transitMode && Objects.equals(headsign, that.headsign) && Objects
            .equals(tripHeadsign, that.tripHeadsign) && Objects.equals(serviceType, that.serviceType) && Objects
            .equals(serviceName, that.serviceName) && Objects.equals(serviceShortName, that.serviceShortName) && Objects
            .equals(transportId, that.transportId) && Objects.equals(color, that.color) && Objects.equals(textColor, that.textColor)
            && Objects.equals(icon, that.icon) && Objects.equals(iconShape, that.iconShape) && Objects
            .equals(operatorCode, that.operatorCode) && Objects.equals(operatorName, that.operatorName) && Objects
            .equals(stopIndexFrom, that.stopIndexFrom) && Objects.equals(stopIndexTo, that.stopIndexTo) && Objects
            .equals(serviceId, that.serviceId) && Objects.equals(gtfsRouteId, that.gtfsRouteId);
  }

  /**
   * Defaults are transitMode UNKNOWN, icon Uri.EMPTY, and colors 0. Every other field stays null
   * until set.
   */
  public static class Builder {
    private String serviceId;
    private String gtfsRoutingId;
    private ModeOfTransport transitMode = ModeOfTransport.UNKNOWN;
    private String headSign;
    private String tripHeadSign;
    private String serviceType;
    private String serviceName;
    private String serviceShortName;
    private String transportId;
    /**
     * color and textColor are primitive here, so a built ServiceDetails always holds non-null
     * colors. A null color comes only from the Parcel or the no-arg constructor.
     */
    private int color = 0;
    private int textColor = 0;
    private Uri icon = Uri.EMPTY;
    private String iconShapeHint;
    private String operatorCode;
    private String operatorName;
    private Integer from;
    private Integer to;

    /**
     * @return the {@link ServiceDetails}
     */
    public ServiceDetails build() {
      // The gtfsRoutingId field feeds the gtfsRouteId constructor parameter. The int colors are
      // boxed here.
      return new ServiceDetails(serviceId, gtfsRoutingId, transportId, transitMode, headSign, tripHeadSign, serviceType, serviceName,
              serviceShortName, Integer.valueOf(color), Integer.valueOf(textColor), icon, iconShapeHint, operatorCode, operatorName, from, to);
    }

    /**
     * Sets the values of {@link ServiceDetails#getStopIndexFrom()} and {@link ServiceDetails#getStopIndexTo()}.
     *
     * @param from {@link ServiceDetails#getStopIndexFrom()}
     * @param to {@link ServiceDetails#getStopIndexTo()}
     *
     * @return this
     *
     * @see ServiceDetails#getStopIndexFrom()
     * @see ServiceDetails#getStopIndexTo()
     */
    public Builder forIndex(final Integer from, final Integer to) {
      this.from = from;
      this.to = to;
      return this;
    }

    /**
     * @param gtfsRoutingId the GTFS-ID
     *
     * @return this
     *
     * @see ServiceDetails#getGtfsRouteId()
     */
    public Builder withGtfsRoutingId(final String gtfsRoutingId) {
      this.gtfsRoutingId = gtfsRoutingId;
      return this;
    }

    /**
     * Sets the value for {@link ServiceDetails#getHeadsign()}; the trip headsign is set to {@code null}.
     *
     * @param headsign the headsign
     *
     * @return this
     *
     * @see ServiceDetails#getHeadsign()
     * @see ServiceDetails#getTripHeadsign()
     */
    public Builder withHeadSign(final String headsign) {
      // Also clears any trip headsign set earlier, since it passes null for it.
      return withHeadSign(headsign, null);
    }

    /**
     * Sets the value for {@link ServiceDetails#getHeadsign()} and {@link ServiceDetails#getTripHeadsign()}.
     *
     * @param headsign the headsign
     * @param tripHeadsign the trip headsign
     *
     * @return this
     *
     * @see ServiceDetails#getHeadsign()
     * @see ServiceDetails#getTripHeadsign()
     */
    public Builder withHeadSign(final String headsign, final String tripHeadsign) {
      this.headSign = headsign;
      this.tripHeadSign = tripHeadsign;
      return this;
    }

    /**
     * Sets the value for {@link ServiceDetails#getIconUri()}; the icon shape is set to {@code null}.
     *
     * @param icon the icon URI
     *
     * @return this
     *
     * @see ServiceDetails#getIconUri()
     */
    public Builder withIcon(final Uri icon) {
      // Also clears any icon shape set earlier, since it passes null for it.
      return withIcon(icon, null);
    }

    /**
     * Sets the value for {@link ServiceDetails#getIconUri()} and {@link ServiceDetails#getIconShape()}.
     *
     * @param icon the icon URI
     * @param shapeHint the icon shape
     *
     * @return this
     *
     * @see ServiceDetails#getIconUri()
     * @see ServiceDetails#getIconShape()
     */
    public Builder withIcon(final Uri icon, final String shapeHint) {
      // The icon is stored as given. A null icon is parceled as Uri.EMPTY.
      this.icon = icon;
      this.iconShapeHint = shapeHint;
      return this;
    }

    /**
     * Sets the value for {@link ServiceDetails#getOperatorCode()} and {@link ServiceDetails#getOperatorName()}.
     *
     * @param code the operator code
     * @param name the operator name
     *
     * @return this
     *
     * @see ServiceDetails#getOperatorCode()
     * @see ServiceDetails#getOperatorName()
     */
    public Builder withOperator(final String code, final String name) {
      this.operatorCode = code;
      this.operatorName = name;
      return this;
    }

    /**
     * Sets the value for {@link ServiceDetails#getServiceName()}, {@link ServiceDetails#getServiceShortName()} and
     * {@link ServiceDetails#getServiceType()}.
     *
     * @param type the service type
     * @param name the service name
     * @param shortName the service short name
     *
     * @return this
     *
     * @see ServiceDetails#getServiceType()
     * @see ServiceDetails#getServiceName()
     * @see ServiceDetails#getServiceShortName()
     */
    public Builder withService(final String type, final String name, final String shortName) {
      this.serviceType = type;
      this.serviceName = name;
      this.serviceShortName = shortName;
      return this;
    }

    /**
     * @param id the service id
     *
     * @return this
     *
     * @see ServiceDetails#getServiceId()
     */
    public Builder withServiceId(final String id) {
      this.serviceId = id;
      return this;
    }

    /**
     * Sets the value for {@link ServiceDetails#getColor()}.
     *
     * @param color the color
     *
     * @return this
     *
     * @see ServiceDetails#getColor()
     */
    public Builder withStyling(final int color) {
      // Changes only the color and leaves any earlier textColor in place.
      this.color = color;
      return this;
    }

    /**
     * Sets the value for {@link ServiceDetails#getColor()} and {@link ServiceDetails#getTextColor()}.
     *
     * @param color the color
     * @param textColor the text color
     *
     * @return this
     *
     * @see ServiceDetails#getColor()
     * @see ServiceDetails#getTextColor()
     */
    public Builder withStyling(final int color, final int textColor) {
      // Sets textColor here because the one-argument overload touches only color.
      this.textColor = textColor;
      return withStyling(color);
    }

    /**
     * @param mode the transit mode
     *
     * @return this
     *
     * @see ServiceDetails#getTransitMode()
     */
    public Builder withTransitMode(final ModeOfTransport mode) {
      // The mode is stored as given. A null mode is parceled as the ordinal of UNKNOWN.
      this.transitMode = mode;
      return this;
    }

    /**
     * @param id the transport id
     *
     * @return this
     *
     * @see ServiceDetails#getTransportId()
     */
    public Builder withTransportId(final String id) {
      this.transportId = id;
      return this;
    }
  }

}
