/*
 * Retrofit endpoint that fetches journey predictions, sends each map entry as a query parameter,
 * and emits the parsed response once.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface JourneyPredictionApi {
    @GET("v1/journey-predictions")
    Single<JourneyPredictionsResponse> fetch(@QueryMap Map<String, String> parameters);
}
