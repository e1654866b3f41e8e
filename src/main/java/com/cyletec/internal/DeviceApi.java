/*
 * Retrofit calls against the v1/device path: DELETE removes the device, and POST registers it with
 * the request body.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;

public interface DeviceApi {
    @DELETE("v1/device")
    Single<BaseRecord> deleteDevice();

    @POST("v1/device")
    Single<BaseRecord> registerDevice(@Body DeviceRegistration body);
}
