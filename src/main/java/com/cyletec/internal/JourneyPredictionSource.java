package com.cyletec.internal;

import com.cyletec.model.domain.journey.prediction.JourneyPrediction;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Emits journey predictions for the user's current coordinates as a single list.
 */
public interface JourneyPredictionSource {

  /**
   * Gets journey predictions for the given coordinates
   *
   * @param last The location where the user currently is
   */
  Single<List<JourneyPrediction>> predictJourneys(GeoCoordinates last);
}
