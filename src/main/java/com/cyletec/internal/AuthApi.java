/*
 * Declares the Retrofit endpoints for phone-number sign-in, account changes and token handling.
 * Each method returns an RxJava Single that sends its request only when subscribed, then emits the
 * parsed body or an error.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AuthApi {

    @POST("v1/verify")
    Single<DataResponse3> verify(@Body PhoneVerificationRequest verificationRequest);

    @POST("v1/code")
    Single<BaseRecord> requestCode(@Body MobileNumberRequest mobileNumberRequest,
                                     @Header("x-vibe-device-id") String deviceId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL, unlike the relative paths of the other endpoints.
     */
    @POST("/v1/account/deactivate")
    Single<BaseRecord> deactivateAccount(
            @Header("authorization") String access);

    /**
     * The grant type is fixed in the query string of the path, so callers only supply the JWT
     * header.
     */
    @POST("v1/oauth/token?grant_type=client_credentials")
    Single<AccessToken> requestToken(@Header("x-vibe-jwt") String jwt);

    @Headers("content-type: application/json")
    @POST("v1/oauth/register")
    Single<JwtSession> register();

    @POST("v2/oauth/check")
    Single<UserCheckResponse> checkOAuth(@Body String accessToken,
                                          @Header("x-vibe-device-id") String deviceId);

    @POST("v2/oauth/accounts")
    Single<DataResponse3> createAccount(
            @Body String body,
            @Header("x-vibe-device-id") String deviceId);
}
