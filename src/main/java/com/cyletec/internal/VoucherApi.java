/*
 * Retrofit endpoint that GETs v1/voucher/image with secret and vibe_type query parameters and
 * emits one DataPayload.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VoucherApi {
    @GET("v1/voucher/image")
    Single<DataPayload> getVoucherImage(@Query("secret") String secret, @Query("vibe_type") String type);
}
