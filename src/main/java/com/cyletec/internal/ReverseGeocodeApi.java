/*
 * Retrofit endpoint that GETs v1/reverse-geocode with lat and lon query parameters and emits one
 * AddressResponse.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ReverseGeocodeApi {
    @GET("v1/reverse-geocode")
    Single<AddressResponse> reverseGeocode(@Query("lat") double lat, @Query("lon") double lon);
}
