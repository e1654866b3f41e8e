/*
 * Retrofit endpoints for v1/disruptions: a GET reads the current state and a POST sends a
 * MuteSetting, each returning a DisruptionResponse Single.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.disruptions.MuteSetting;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface DisruptionsApi {
    @GET("v1/disruptions")
    Single<DisruptionResponse> getState();

    @POST("v1/disruptions")
    Single<DisruptionResponse> postDisruptions(@Body MuteSetting settings);
}
