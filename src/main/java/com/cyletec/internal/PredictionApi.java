/*
 * Source of journey predictions, delivered as one list through an RxJava Single.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.prediction.JourneyPrediction;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface PredictionApi {

  Single<List<JourneyPrediction>> getPredictions();
}
