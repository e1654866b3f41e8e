/*
 * Holds one transit leg's details for a session key and timestamp: service, operator, platform,
 * styling, occupancy and status data, plus lists of sections, service messages and seat
 * reservations. One constructor copies every value from a VibeTransitDetails by calling the other,
 * which takes the values one by one. The three lists are copied into private ArrayLists and
 * exposed only as read-only views. Position is the one value that can change after construction.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.journey.VibeSeatReservation;
import com.cyletec.model.domain.journey.VibeSection;
import com.cyletec.model.domain.journey.VibeServiceMessage;
import com.cyletec.model.domain.journey.VibeTransitDetails;
import com.cyletec.model.domain.journey.VibeTransitOccupancy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
public class TransitDetails {

  /**
   * Each of the three lists is filled once in the constructor and never replaced; a null input
   * leaves it empty.
   */
  private final ArrayList sections = new ArrayList<VibeSection>();

  private final ArrayList serviceMessages = new ArrayList<VibeServiceMessage>();

  private final ArrayList seatReservations = new ArrayList<VibeSeatReservation>();

  /**
   * The only field neither constructor sets: it starts at 0 and changes only through setPosition.
   */
  private int position;

  private final String sessionKey;

  /**
   * Boxed, so a null timestamp is accepted and returned unchanged by getTimestamp.
   */
  private final Long timestamp;

  private final String transportId;

  private final String headsign;

  private final String tripHeadsign;

  private final String serviceType;

  private final String serviceName;

  private final String serviceShortName;

  private final String operatorCode;

  private final String operatorName;

  /**
   * Planned and actual platforms are kept side by side as given; nothing here compares or merges
   * them.
   */
  private final String departurePlatformPlanned;

  private final String departurePlatformActual;

  private final String arrivalPlatformPlanned;

  private final String arrivalPlatformActual;

  private final int colorInt;

  private final int textColorInt;

  private final Uri iconUri;

  private final String iconShape;

  /**
   * Boxed, so a null frequency is accepted and returned as null.
   */
  private final Integer frequency;

  private final VibeTransitOccupancy firstClassOccupancy;

  private final VibeTransitOccupancy secondClassOccupancy;

  private final String gtfsRouteId;

  /**
   * Both flags are copied from the source as given and are not derived from the sections or
   * messages.
   */
  private final boolean hasConnectionWarning;

  private final boolean cancelled;

  /**
   * Positional delegation: the arguments must follow the long constructor's parameter order, and
   * swapping two of the many same-typed String arguments, such as the platforms, would compile
   * without error; details must not be null.
   */
  public TransitDetails(VibeTransitDetails details, String sessionKey, Long timestamp) {
    this(sessionKey, timestamp, details.getTransportId(), details.getHeadsign(),
        details.getTripHeadsign(), details.getServiceType(), details.getServiceName(),
        details.getServiceShortName(), details.getOperatorCode(), details.getOperatorName(),
        details.getDeparturePlatformPlanned(), details.getDeparturePlatformActual(),
        details.getArrivalPlatformPlanned(), details.getArrivalPlatformActual(),
        details.getColorInt(), details.getTextColorInt(), details.getIconUri(),
        details.getIconShape(), details.getFrequency(), details.getFirstClassOccupancy(),
        details.getSecondClassOccupancy(), details.hasConnectionWarning(), details.isCancelled(),
        details.getGtfsRouteId(), details.getSections(), details.getServiceMessages(),
        details.getSeatReservations());
  }

  public TransitDetails(String sessionKey, Long timestamp, String transportId, String headsign,
      String tripHeadsign, String serviceType, String serviceName, String serviceShortName,
      String operatorCode, String operatorName, String departurePlatformPlanned,
      String departurePlatformActual, String arrivalPlatformPlanned,
      String arrivalPlatformActual, int colorInt, int textColorInt, Uri iconUri, String iconShape,
      Integer frequency, VibeTransitOccupancy firstClassOccupancy,
      VibeTransitOccupancy secondClassOccupancy, boolean hasConnectionWarning, boolean cancelled,
      String gtfsRouteId, List<VibeSection> sections, List<VibeServiceMessage> serviceMessages,
      List<VibeSeatReservation> seatReservations) {
    this.sessionKey = sessionKey;
    this.timestamp = timestamp;
    this.transportId = transportId;
    this.headsign = headsign;
    this.tripHeadsign = tripHeadsign;
    this.serviceType = serviceType;
    this.serviceName = serviceName;
    this.serviceShortName = serviceShortName;
    this.operatorCode = operatorCode;
    this.operatorName = operatorName;
    this.departurePlatformPlanned = departurePlatformPlanned;
    this.departurePlatformActual = departurePlatformActual;
    this.arrivalPlatformPlanned = arrivalPlatformPlanned;
    this.arrivalPlatformActual = arrivalPlatformActual;
    this.colorInt = colorInt;
    this.textColorInt = textColorInt;
    this.iconUri = iconUri;
    this.iconShape = iconShape;
    this.frequency = frequency;
    this.firstClassOccupancy = firstClassOccupancy;
    this.secondClassOccupancy = secondClassOccupancy;
    this.hasConnectionWarning = hasConnectionWarning;
    this.cancelled = cancelled;
    this.gtfsRouteId = gtfsRouteId;
    // Null lists count as empty; non-null lists are copied, so later changes to the caller's lists
    // do not show up here.
    if (sections != null) {
      this.sections.addAll(sections);
    }
    if (serviceMessages != null) {
      this.serviceMessages.addAll(serviceMessages);
    }
    if (seatReservations != null) {
      this.seatReservations.addAll(seatReservations);
    }
  }

  public final boolean hasConnectionWarning() {
    return hasConnectionWarning;
  }

  public final boolean isCancelled() {
    return cancelled;
  }

  public final String getArrivalPlatformActual() {
    return arrivalPlatformActual;
  }

  public final int getPosition() {
    return position;
  }

  /**
   * The only mutator, on an object whose other state is fixed at construction.
   */
  public final void setPosition(int position) {
    this.position = position;
  }

  public final String getArrivalPlatformPlanned() {
    return arrivalPlatformPlanned;
  }

  public final int getColorInt() {
    return colorInt;
  }

  public final String getDeparturePlatformActual() {
    return departurePlatformActual;
  }

  public final String getDeparturePlatformPlanned() {
    return departurePlatformPlanned;
  }

  public final VibeTransitOccupancy getFirstClassOccupancy() {
    return firstClassOccupancy;
  }

  public final Integer getFrequency() {
    return frequency;
  }

  public final String getGtfsRouteId() {
    return gtfsRouteId;
  }

  public final String getHeadsign() {
    return headsign;
  }

  public final Uri getIconUri() {
    return iconUri;
  }

  public final String getIconShape() {
    return iconShape;
  }

  public final String getSessionKey() {
    return sessionKey;
  }

  public final Long getTimestamp() {
    return timestamp;
  }

  public final String getOperatorCode() {
    return operatorCode;
  }

  public final String getOperatorName() {
    return operatorName;
  }

  /**
   * Returns a read-only view over the internal copy, not a new list; the same applies to sections
   * and service messages.
   */
  public final List<VibeSeatReservation> getSeatReservations() {
    return Collections.unmodifiableList(seatReservations);
  }

  public final VibeTransitOccupancy getSecondClassOccupancy() {
    return secondClassOccupancy;
  }

  public final List<VibeSection> getSections() {
    return Collections.unmodifiableList(sections);
  }

  public final List<VibeServiceMessage> getServiceMessages() {
    return Collections.unmodifiableList(serviceMessages);
  }

  public final String getServiceName() {
    return serviceName;
  }

  public final String getServiceShortName() {
    return serviceShortName;
  }

  public final String getServiceType() {
    return serviceType;
  }

  public final int getTextColorInt() {
    return textColorInt;
  }

  public final String getTransportId() {
    return transportId;
  }

  public final String getTripHeadsign() {
    return tripHeadsign;
  }
}
