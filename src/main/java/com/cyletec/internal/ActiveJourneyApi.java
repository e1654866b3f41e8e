/*
 * Retrofit endpoint that POSTs a journey leg event as the request body and signals only completion
 * or error.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ActiveJourneyApi {

    @POST("v1/facts/active-journey")
    Completable postActiveJourney(@Body JourneyLegEvent metadataRequest);
}
