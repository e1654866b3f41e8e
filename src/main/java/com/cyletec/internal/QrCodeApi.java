/*
 * Retrofit service with two calls: a GET that fetches a public URL, and a POST that sends an
 * error-code body as JSON to the qr-code endpoint.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface QrCodeApi {

  @GET("v1/publicUrl")
  Single<DataUri> fetchPublicUrl();

  @POST("v1/qr-code")
  @Headers("content-type: application/json")
  Single<BaseRecord> postQrCode(@Body ErrorCodeBody error);
}
