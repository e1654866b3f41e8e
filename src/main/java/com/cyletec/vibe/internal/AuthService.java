/*
 * Provides the deprecated Auth interface by forwarding to the same internal AccountService
 * operations the Account implementation uses, wrapping each Single or Completable with
 * ApiCallbackUtils. It differs in two places. checkUser converts the internal result into the
 * api.data UserCheckResult type, and a legacy login overload uses one combined callback.
 */
package com.cyletec.vibe.internal;

import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.AccountService;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.api.data.UserCheckResult;
import com.cyletec.vibe.Auth;

import io.reactivex.rxjava3.core.Single;

@Deprecated(forRemoval = true)
class AuthService implements Auth {

    /**
     * The internal AccountService is imported directly here, because this class is named
     * AuthService and so no name clash arises.
     */
    private final AccountService sessionApi;

    AuthService(AccountService sessionApi) {
        this.sessionApi = sessionApi;
    }

    @Override
    public void login(String number, VibeApiSingleCallback<String> callback,
                      VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(sessionApi.requestSmsCode(number), callback, errorCallback);
    }

    @Override
    public void requestSmsVerificationCode(String smsCode,
                                           VibeApiCompletableCallback apiCompletable,
                                           VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeCompletable(sessionApi.linkAccount(smsCode), apiCompletable, errorCallback);
    }

    @Override
    public void verifySmsVerificationCode(String smsCode, String token,
                                          VibeApiSingleCallback<String> callback,
                                          VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(sessionApi.exchangeCode(smsCode, token), callback, errorCallback);
    }

    @Override
    public void anonymousLogin(VibeApiSingleCallback<String> callback,
                               VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(sessionApi.getToken(), callback, errorCallback);
    }

    @Override
    public void logout(VibeApiCompletableCallback apiCompletable,
                       VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeCompletable(sessionApi.logout(), apiCompletable, errorCallback);
    }

    @Override
    public void deleteAccount(VibeApiCompletableCallback apiCompletable,
                              VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeCompletable(sessionApi.pause(), apiCompletable, errorCallback);
    }

    @Override
    public void checkIsRegistered(VibeApiSingleCallback<Boolean> callback) {
        ApiCallbackUtils.subscribeSingle(sessionApi.isVerified(), callback, null);
    }

    @Override
    public void checkUser(String number, VibeApiSingleCallback<UserCheckResult> callback,
                          VibeApiErrorCallback errorCallback) {
        // map copies userExists() and deviceChanged() into the api.data UserCheckResult that the
        // Auth interface declares, so the internal result type is never handed to callers.
        ApiCallbackUtils.subscribeSingle(
                sessionApi.checkUser(number)
                        .map(checkResult -> new UserCheckResult(checkResult.userExists(), checkResult.deviceChanged())),
                callback,
                errorCallback
        );
    }

    @Override
    public void fetchVid(VibeApiSingleCallback<String> callback,
                         VibeApiErrorCallback errorCallback) {
        // If getVid() completes empty, switchIfEmpty subscribes to this error, and errorCallback
        // receives "Not registered".
        final Single<String> error = Single.error(new IllegalStateException("Not registered"));
        ApiCallbackUtils.subscribeSingle(sessionApi.getVid().switchIfEmpty(error), callback, errorCallback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void login(String number, long time, VibeApiCallback<String> callback) {
        // The one VibeApiCallback fills both the success slot and the error slot, which compiles
        // only because it is assignable to both callback parameter types. The number and time go
        // to sessionApi.requestCode.
        ApiCallbackUtils.subscribeSingle(sessionApi.requestCode(number, time), callback, callback);
    }
}
