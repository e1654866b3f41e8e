/*
 * Retrofit definition that fetches the client config for an API key and sends the caller's known
 * version in If-None-Match. Wrapping the body in Response leaves the HTTP status visible to
 * callers.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ConfigApi {
    @GET("config/{apiKey}")
    Single<Response<ClientConfig>> fetchConfig(
            @Path("apiKey") String apiKey,
            @Header("If-None-Match") String configVersion);
}
