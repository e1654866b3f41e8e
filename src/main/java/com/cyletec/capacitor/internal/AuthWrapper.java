/*
 * Thin adapter over the Auth API, marked for removal. Every call is forwarded unchanged except
 * checkUser. There the result is written with the Jackson mapper from VibeSdkCapacitor.Instance
 * and delivered as an org.json JSONObject, and mapping failures are routed to the error callback
 * when one is given.
 */
package com.cyletec.capacitor.internal;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.vibe.Auth;
import com.fasterxml.jackson.core.JsonProcessingException;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated(forRemoval = true)
public class AuthWrapper {

    private final Auth auth;
    private final VibeSdkCapacitor.Instance instance;

    public AuthWrapper(Auth auth, VibeSdkCapacitor.Instance instance) {
        this.auth = auth;
        this.instance = instance;
    }

    /**
     * Null-safe forwarding of conversion failures raised inside checkUser's success lambda.
     */
    private void onError(final VibeApiErrorCallback errorCallback,
            final Throwable throwable) {
        if (errorCallback != null) {
            errorCallback.onError(throwable);
        }
    }

    public void anonymousLogin(VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        auth.anonymousLogin(successCallback, errorCallback);
    }

    /**
     * No error callback is accepted, so failures are not reported through this wrapper.
     */
    public void checkIsRegistered(
            VibeApiSingleCallback<Boolean> successCallback) {
        auth.checkIsRegistered(successCallback);
    }

    public void checkUser(final String vid,
            final VibeApiSingleCallback<JSONObject> successCallback,
            final VibeApiErrorCallback errorCallback) {
        // Unlike AccountWrapper.checkUser, the result is delivered as a plain JSONObject, not
        // wrapped as a JSObject.
        auth.checkUser(vid, userCheckResult -> {
            // Fetched outside the try, so only serialisation and JSON parsing failures are routed
            // to errorCallback.
            final var mapper = instance.getJsonMapperInstance().blockingGet();
            try {
                successCallback
                        .onSuccess(new JSONObject(mapper.writeValueAsString(userCheckResult)));
            } catch (final JsonProcessingException | JSONException e) {
                onError(errorCallback, e);
            }
        }, errorCallback);
    }

    public void deleteAccount(VibeApiCompletableCallback successCallback,
            VibeApiErrorCallback errorCallback) {
        auth.deleteAccount(successCallback, errorCallback);
    }

    public void fetchVid(VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        auth.fetchVid(successCallback, errorCallback);
    }

    public void login(String loginData,
            VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        auth.login(loginData, successCallback, errorCallback);
    }

    public void logout(VibeApiCompletableCallback successCallback,
            VibeApiErrorCallback errorCallback) {
        auth.logout(successCallback, errorCallback);
    }
}
