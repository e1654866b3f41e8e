/*
 * Flattens a VibeLeg into a record of plain fields tagged with a regionId and a position, with
 * Lombok generating a getter for each field. The first constructor turns values that carry no
 * extra information into null: a time zone equal to the system default, an empty polyline, and
 * UNKNOWN confidence or traffic severity. The second constructor stores its arguments as given and
 * copies the congestion list and attribute map into containers the object owns.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.EnvironmentImpact;
import com.cyletec.model.domain.journey.VibeFrequencyInfo;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.mobility.SharedMobilityDetails;
import com.cyletec.model.domain.mobility.TrafficCongestion;
import com.cyletec.model.domain.mobility.TrafficSeverity;
import com.cyletec.model.domain.place.Poi;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

@Getter
public class VibeLegData {

  /**
   * Never null: an absent list becomes an empty ArrayList.
   */
  private final ArrayList<TrafficCongestion> trafficCongestions;
  /**
   * ConcurrentHashMap, so attributes passed in must have no null keys or values, or putAll throws
   * NullPointerException.
   */
  private final ConcurrentHashMap<String, String> attributes;
  private final String id;
  private final String label;
  private final String sourceName;
  private final String sourceId;
  private final ModeOfTransport transitMode;
  private final Poi departurePoi;
  private final Instant plannedDepartureTime;
  private final Instant actualDepartureTime;
  /**
   * Null when the leg's zone was null or equal to the system default at conversion; e.g. with the
   * system zone UTC and a leg zone of UTC, null is stored.
   */
  private final ZoneId departureTimeZone;
  private final Poi arrivalPoi;
  private final Instant plannedArrivalTime;
  private final Instant actualArrivalTime;
  private final ZoneId arrivalTimeZone;
  private final Integer distance;
  private final String polyline;
  private final SharedMobilityDetails sharedMobilityDetails;
  private final TrafficSeverity trafficSeverity;
  private final Confidence confidence;
  private final Long trafficDelay;
  private final VibeFrequencyInfo frequencyInfo;
  private final EnvironmentImpact environmentImpact;
  private final int order;

  /**
   * regionId is stored in the label field, and ZoneId.systemDefault() is read at call time, so the
   * same leg converted under a different default zone keeps its zone instead of null.
   */
  public VibeLegData(VibeLeg vibeLeg, String regionId, int order) {
    // An empty polyline becomes null and UNKNOWN confidence or severity becomes null, so readers
    // test these fields for null rather than for the empty or UNKNOWN value.
    this(vibeLeg.getId(),
        regionId,
        vibeLeg.getSourceName(),
        vibeLeg.getSourceId(),
        vibeLeg.getTransitMode(),
        vibeLeg.getDeparturePoi(),
        vibeLeg.getPlannedDepartureTime(),
        vibeLeg.getActualDepartureTime(),
        (ZoneId.systemDefault().equals(vibeLeg.getDepartureTimezoneId()))
            ? null : vibeLeg.getDepartureTimezoneId(),
        vibeLeg.getArrivalPoi(),
        vibeLeg.getPlannedArrivalTime(),
        vibeLeg.getActualArrivalTime(),
        (ZoneId.systemDefault().equals(vibeLeg.getArrivalTimezoneId()))
            ? null : vibeLeg.getArrivalTimezoneId(),
        vibeLeg.getDistance(),
        "".equals(vibeLeg.getPolyline()) ? null : vibeLeg.getPolyline(),
        vibeLeg.getSharedMobilityDetails(),
        Confidence.UNKNOWN == vibeLeg.getConfidence() ? null : vibeLeg.getConfidence(),
        TrafficSeverity.UNKNOWN == vibeLeg.getTrafficSeverity() ? null
            : vibeLeg.getTrafficSeverity(),
        vibeLeg.getTrafficCongestions(),
        vibeLeg.getTrafficDelay(),
        vibeLeg.getFrequencyInfo(),
        vibeLeg.getEnvironmentImpact(),
        vibeLeg.getAttributes(),
        order);
  }

  /**
   * Stores every value as given, without the normalization of the VibeLeg constructor; only the
   * two collections are copied.
   */
  @SuppressWarnings("java:S107")
  public VibeLegData(String id,
                     String label,
                     String sourceName,
                     String sourceId,
                     ModeOfTransport transitMode,
                     Poi departurePoi,
                     Instant plannedDepartureTime,
                     Instant actualDepartureTime,
                     ZoneId departureTimeZone,
                     Poi arrivalPoi,
                     Instant plannedArrivalTime,
                     Instant actualArrivalTime,
                     ZoneId arrivalTimeZone,
                     Integer distance,
                     String polyline,
                     SharedMobilityDetails sharedMobilityDetails,
                     Confidence confidence,
                     TrafficSeverity trafficSeverity,
                     List<TrafficCongestion> trafficCongestions,
                     Long trafficDelay,
                     VibeFrequencyInfo frequencyInfo,
                     EnvironmentImpact environmentImpact,
                     Map<String, String> attributes,
                     int order) {
    this.trafficCongestions = new ArrayList<>();
    this.attributes = new ConcurrentHashMap<>();

    this.id = id;
    this.label = label;
    this.sourceName = sourceName;
    this.sourceId = sourceId;
    this.transitMode = transitMode;
    this.departurePoi = departurePoi;
    this.plannedDepartureTime = plannedDepartureTime;
    this.actualDepartureTime = actualDepartureTime;
    this.departureTimeZone = departureTimeZone;
    this.arrivalPoi = arrivalPoi;
    this.plannedArrivalTime = plannedArrivalTime;
    this.actualArrivalTime = actualArrivalTime;
    this.arrivalTimeZone = arrivalTimeZone;
    this.distance = distance;
    this.polyline = polyline;
    this.sharedMobilityDetails = sharedMobilityDetails;
    this.confidence = confidence;
    this.trafficSeverity = trafficSeverity;
    // Copying keeps later changes to the caller's list out of this object.
    if (trafficCongestions != null) {
      this.trafficCongestions.addAll(trafficCongestions);
    }
    this.trafficDelay = trafficDelay;
    this.frequencyInfo = frequencyInfo;
    this.environmentImpact = environmentImpact;
    // A null map leaves attributes empty.
    if (attributes != null) {
      this.attributes.putAll(attributes);
    }
    this.order = order;
  }
}
