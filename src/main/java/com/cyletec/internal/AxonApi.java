/*
 * Declares the Retrofit endpoints of one HTTP API as RxJava Singles: transit nodes by geohash, the
 * sensing region, an ETag-conditional still-sailing fetch, and a sensor-data upload that answers
 * with a config payload.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.sensing.GeohashSetResponse;
import com.cyletec.data.api.model.sensing.SensingRecord;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AxonApi {

    @GET("v1/transit-nodes")
    @Headers("content-type: application/json")
    Single<PayloadResponse> fetchTransitNodes(@Query("geohash") String geohash);

    @GET("v1/sensing-region")
    Single<GeohashSetResponse> fetchSensingRegion();

    /**
     * Returns the raw Response so callers can read the status and headers, such as a 304 reply to
     * the ETag sent in If-None-Match.
     */
    @GET("v2/still-sailing")
    Single<Response<SensingResponse>> fetchStillSailing(@Header("If-None-Match") String etag);

    @POST("v2/sensor-data")
    Single<ConfigPayload> postSensorData(@Body SensingRecord records);
}
