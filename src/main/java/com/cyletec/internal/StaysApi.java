/*
 * Retrofit endpoint that POSTs a StaysPayload as the request body to v1/facts/stays and emits no
 * result.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StaysApi {

    @POST("v1/facts/stays")
    Completable postStays(@Body StaysPayload stays);

}
