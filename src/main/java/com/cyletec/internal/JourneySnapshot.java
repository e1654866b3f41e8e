/*
 * Holds a journey's departure and arrival place, planned and actual times, zones, frequency info,
 * fares, attributes, an intermodal flag and a confidence, all captured once at construction. The
 * VibeJourney constructor reads each value from the journey and forwards it to the full
 * constructor, turning any zone equal to the system default into null. Fares and attributes are
 * added into collections owned by the snapshot, but the getters return those same collections, so
 * changes made through them alter the snapshot.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.journey.VibeFare;
import com.cyletec.model.domain.journey.VibeFrequencyInfo;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.place.Poi;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class JourneySnapshot {

  private final String journeyId;
  private final Poi departurePoi;
  private final Instant plannedDepartureTime;
  private final Instant actualDepartureTime;
  private final ZoneId departureZone;
  private final Poi arrivalPoi;
  private final Instant plannedArrivalTime;
  private final Instant actualArrivalTime;
  private final ZoneId arrivalZone;
  private final VibeFrequencyInfo frequencyInfo;
  private final Confidence confidence;
  private final ArrayList fares = new ArrayList<>();
  private final HashMap attributes = new HashMap<>();
  private final boolean intermodal;

  /**
   * A null zone thus stands for the device's default zone at snapshot time: on a device set to
   * Europe/Berlin, a Berlin departure stores null while a London arrival keeps Europe/London. A
   * journey zone that is already null also stays null.
   */
  public JourneySnapshot(Confidence confidence, VibeJourney journey) {
    this(journey.getId(),
        journey.getDeparturePoi(),
        journey.getPlannedDepartureTime(),
        journey.getActualDepartureTime(),
        ZoneId.systemDefault().equals(journey.getDepartureTimezoneId())
            ? null
            : journey.getDepartureTimezoneId(),
        journey.getArrivalPoi(),
        journey.getPlannedArrivalTime(),
        journey.getActualArrivalTime(),
        ZoneId.systemDefault().equals(journey.getArrivalTimezoneId())
            ? null
            : journey.getArrivalTimezoneId(),
        journey.getFrequencyInfo(),
        confidence,
        journey.isIntermodal(),
        journey.getFares(),
        journey.getAttributes());
  }

  /**
   * Parameter order differs from the fields: zoneId is the arrival zone and intermodal comes after
   * confidence. Null fares or attributes leave the collections empty.
   */
  public JourneySnapshot(String journeyId,
  Poi departurePoi, Instant plannedDepartureTime,
  Instant actualDepartureTime,
  ZoneId departureZone,
  Poi arrivalPoi,
  Instant plannedArrivalTime,
  Instant actualArrivalTime, ZoneId zoneId,
  VibeFrequencyInfo frequencyInfo,
      Confidence confidence,
      boolean intermodal,
      List<VibeFare> fares,
      Map<String, String> attributes) {
    this.journeyId = journeyId;
    this.departurePoi = departurePoi;
    this.plannedDepartureTime = plannedDepartureTime;
    this.actualDepartureTime = actualDepartureTime;
    this.departureZone = departureZone;
    this.arrivalPoi = arrivalPoi;
    this.plannedArrivalTime = plannedArrivalTime;
    this.actualArrivalTime = actualArrivalTime;
    this.arrivalZone = zoneId;
    this.confidence = confidence;
    this.frequencyInfo = frequencyInfo;
    if (attributes != null) {
      this.attributes.putAll(attributes);
    }
    if (fares != null) {
      this.fares.addAll(fares);
    }
    this.intermodal = intermodal;
  }

  public final Poi getArrivalPoi() {
    return this.arrivalPoi;
  }

  public final Instant getActualArrivalTime() {
    return this.actualArrivalTime;
  }

  public final Instant getPlannedArrivalTime() {
    return this.plannedArrivalTime;
  }

  public final ZoneId getArrivalZone() {
    return this.arrivalZone;
  }

  public final HashMap getAttributes() {
    return this.attributes;
  }

  /**
   * A null confidence stays null in the field but reads as UNKNOWN here.
   */
  public final Confidence getConfidence() {
    Confidence confidence = this.confidence;
    return confidence != null ? confidence : Confidence.UNKNOWN;
  }

  public final Poi getDeparturePoi() {
    return this.departurePoi;
  }

  public final Instant getActualDepartureTime() {
    return this.actualDepartureTime;
  }

  public final Instant getPlannedDepartureTime() {
    return this.plannedDepartureTime;
  }

  public final ZoneId getDepartureZone() {
    return this.departureZone;
  }

  public final ArrayList getFares() {
    return this.fares;
  }

  public final VibeFrequencyInfo getFrequencyInfo() {
    return this.frequencyInfo;
  }

  public final String getId() {
    return this.journeyId;
  }

  public final boolean isIntermodal() {
    return this.intermodal;
  }
}
