/*
 * Implements the account calls on top of AuthApi and turns HTTP failures into SdkErrors codes. A
 * failing call is routed to an ErrorResolver built from one of the to…Error mappers, which take
 * the status code and the parsed ErrorResponse. signIn and register then take the JWT from the
 * account: a null JWT makes Maybe.fromCallable complete empty, and switchIfEmpty turns that into
 * IllegalArgumentException("Missing credentials").
 */
package com.cyletec.internal;

import com.cyletec.model.domain.account.UserCheckResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

public class LoginRepository implements AccountRepository2 {
    private final AuthApi authApi;

    /**
     * Creates an instance.
     * @param authApi an instance of {@link AuthApi}
     */
    public LoginRepository(AuthApi authApi) {
        this.authApi = authApi;
    }

    @Override
    public final Single<JwtSession> getCurrentAccount() {
        // Delegates to AuthApi.register() with no error translation, so any failure reaches the
        // caller as raised.
        return authApi.register();
    }

    @Override
    public final Single<UserCheckResult> checkUser(String username, String password) {
        return authApi.checkOAuth(username, password).map(UserCheckResponse::getCheckResult);
    }

    @Override
    public final Single<JwtSession> signIn(String username, String password) {
        // Login failures are mapped before the JWT is read, so a 4xx surfaces as LOGIN_FAILED
        // rather than as a missing-credentials error.
        return authApi.createAccount(username, password)
                .onErrorResumeNext(LoginRepository::handleLoginError)
                .flatMapMaybe(account -> Maybe.fromCallable(account::getJwt))
                .switchIfEmpty(Single.error(new IllegalArgumentException("Missing credentials")));
    }

    @Override
    public final Single<JwtSession> register(String mobilenumber, String phoneToken) {
        return authApi.verify(new PhoneVerificationRequest(mobilenumber, phoneToken))
                .onErrorResumeNext(LoginRepository::handleSmsVerificationError)
                .flatMapMaybe(account -> Maybe.fromCallable(account::getJwt))
                .switchIfEmpty(Single.error(new IllegalArgumentException("Missing credentials")));
    }

    @Override
    public final Completable resetPassword(String username, String appToken) {
        // ignoreElement drops the response body; the Completable either completes on success or
        // emits the mapped SMS-request error.
        return authApi.requestCode(new MobileNumberRequest(username), appToken)
                .onErrorResumeNext(LoginRepository::handleSmsRequestError)
                .ignoreElement();
    }

    private static SingleSource handleSmsRequestError(Throwable t) {
        ApiErrorMapper.ErrorResolver handler = LoginRepository::toSmsRequestError;
        return handler.resolveError(t);
    }

    /**
     * Example: a 429 becomes DEVICE_UNABLE_TO_BE_VERIFIED and a 500 becomes
     * SMS_CODE_REQUEST_ERROR; in both cases the server's error message is kept.
     */
    private static Single toSmsRequestError(int code, ErrorResponse errorResponse) {
        String errorMessage = errorResponse.getError();
        SdkErrors.ErrorCode errorCode;
        switch (code) {
            case 429:
                errorCode = SdkErrors.ErrorCode.DEVICE_UNABLE_TO_BE_VERIFIED;
                break;
            default:
                errorCode = SdkErrors.ErrorCode.SMS_CODE_REQUEST_ERROR;
                break;
        }
        return Single.error(SdkErrors.ErrorFactory.create(errorCode, errorMessage, null));
    }

    private static <T> SingleSource<T> handleSmsVerificationError(Throwable t) {
        ApiErrorMapper.ErrorResolver handler = LoginRepository::toSmsVerificationError;
        return handler.resolveError(t);
    }

    private static Single toSmsVerificationError(int code, ErrorResponse errorResponse) {
        String errorMessage = errorResponse.getError();
        SdkErrors.ErrorCode errorCode;
        // Example: 400 maps to INCORRECT_VERIFICATION_CODE, 403 to
        // MAXIMUM_FAILED_VERIFICATION_ATTEMPTS_REACHED and 429 to DEVICE_UNABLE_TO_BE_VERIFIED,
        // each keeping the server message.
        switch (code) {
            case 400:
                errorCode = SdkErrors.ErrorCode.INCORRECT_VERIFICATION_CODE;
                break;
            case 403:
                errorCode = SdkErrors.ErrorCode.MAXIMUM_FAILED_VERIFICATION_ATTEMPTS_REACHED;
                break;
            case 429:
                errorCode = SdkErrors.ErrorCode.DEVICE_UNABLE_TO_BE_VERIFIED;
                break;
            default:
                // unexpected codes carry no message
                return Single.error(SdkErrors.ErrorFactory.create(
                        SdkErrors.ErrorCode.SMS_CODE_VERIFICATION_ERROR, null, null));
        }
        return Single.error(SdkErrors.ErrorFactory.create(errorCode, errorMessage, null));
    }

    private static <T> SingleSource<T> handleLoginError(Throwable throwable) {
        // The lambda captures the original throwable so that toLoginError can re-emit it unchanged
        // when the status is not a client error.
        ApiErrorMapper.ErrorResolver handler = (c, e) -> toLoginError(throwable, c, e);
        return handler.resolveError(throwable);
    }

    private static Single toLoginError(Throwable throwable, int code, ErrorResponse errorResponse) {
        // Only codes 400–499 become LOGIN_FAILED, with no message. For example, 401 maps to
        // LOGIN_FAILED, while 503 passes through as the original exception.
        if (code < 400 || code >= 500) {
            return Single.error(throwable);
        } else {
            return Single.error(SdkErrors.ErrorFactory.create(SdkErrors.ErrorCode.LOGIN_FAILED, null, null));
        }
    }
}
