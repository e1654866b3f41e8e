package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.api.data.UserCheckResult;

/**
 * Older account interface whose default overloads take one VibeApiCallback and split it into a
 * success and an error callback for the two-callback methods. Its UserCheckResult is imported from
 * model.api.data, which is a different class from the one Account uses.
 */
@Deprecated(forRemoval = true)
public interface Auth {

    /**
     * Returns a unique user ID.
     *
     * @param callback callback for successful completion
     * @param onError  callback for error handling.
     */
    void fetchVid(VibeApiSingleCallback<String> callback, VibeApiErrorCallback onError);

    /**
     * Creates a new anonymous user account.
     *
     * @param callback callback for successful completion
     */
    default void anonymousLogin(VibeApiCallback<String> callback) {
        // A null callback is replaced by an empty success lambda, but null is still passed as the
        // error handler. A non-null VibeApiCallback is passed as both arguments, so it must be
        // usable both as a VibeApiSingleCallback and as a VibeApiErrorCallback.
        anonymousLogin(
            callback == null ? (s -> {
            }) : callback,
            callback);
    }

    /**
     * Creates a new anonymous user account.
     *
     * @param callback callback for successful completion
     * @param onError  callback for error handling.
     */
    void anonymousLogin(VibeApiSingleCallback<String> callback, VibeApiErrorCallback onError);

    /**
     * Creates a new user account.
     * If there is no existing account with the given ID, a new account is created and the returned
     * user ID will equal the passed one.
     * If there is an existing account with the given ID, the returned user ID will be set so that
     * the
     * device can access the existing account instead of creating a new one.
     *
     * @param uid      already existing or newly allocated user ID.
     * @param callback callback for successful completion.
     *                 Called with a user ID string which might differ from the given uid.
     *
     * @deprecated Use {@link #login(String, VibeApiSingleCallback, VibeApiErrorCallback)}
     * instead
     */
    @Deprecated(forRemoval = true)
    void login(String uid,
               long ignored,
               VibeApiCallback<String> callback);

    /**
     * Creates a new user account.
     * If there is no existing account with the given ID, a new account is created and the returned
     * user ID will equal the passed one.
     * If there is an existing account with the given ID, the returned user ID will be set so that
     * the
     * device can access the existing account instead of creating a new one.
     *
     * @param uid      already existing or newly allocated user ID.
     * @param callback callback for successful completion and error handling.
     *                 Called with a user ID string which might differ from the given uid.
     */
    default void login(String uid,
                       VibeApiCallback<String> callback) {
        // Unlike anonymousLogin, there is no null check here: a null callback is passed unchanged
        // as both the success and the error callback.
        login(uid, callback, callback);
    }

    /**
     * Creates a new user account.
     * If there is no existing account with the given ID, a new account is created and the returned
     * user ID will equal the passed one.
     * If there is an existing account with the given ID, the returned user ID will be set so that
     * the
     * device can access the existing account instead of creating a new one.
     *
     * @param uid      already existing or newly allocated user ID.
     * @param callback callback for successful completion.
     *                 Called with a user ID string which might differ from the given uid.
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
     */
    void login(String uid,
               VibeApiSingleCallback<String> callback,
               VibeApiErrorCallback onError);

    /**
     * Checks if there is currently a user registered.
     *
     * @param callback callback for successful completion. Provides a boolean indicating if there is
     *                 currently a registered user.
     */
    void checkIsRegistered(VibeApiSingleCallback<Boolean> callback);

    /**
     * Unregisters currently logged in user.
     *
     * @deprecated Use {@link #logout(VibeApiCompletableCallback)} instead.
     */
    @Deprecated
    default void logout() {
        // Supplies an empty completion callback, so the next overload never receives a null
        // success callback.
        logout(() -> {
        });
    }

    /**
     * Unregisters currently logged in user.
     *
     * @param callback callback for successful completion.
     */
    default void logout(VibeApiCompletableCallback callback) {
        // No error handler is supplied; this overload passes null for onError.
        logout(callback, null);
    }

    /**
     * Unregisters currently logged in user.
     *
     * @param callback callback for successful completion.
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
     */
    void logout(VibeApiCompletableCallback callback, VibeApiErrorCallback onError);

    /**
     * Deletes the current user's account.
     *
     * @param callback callback for successful completion.
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
     */
    void deleteAccount(VibeApiCompletableCallback callback, VibeApiErrorCallback onError);

    /**
     * Determine whether the given user ID is valid, unknown or taken.
     *
     * @param uid      user ID to check.
     * @param callback callback for successful completion and error handling.
     *                 Called with {@link UserCheckResult} indicating the result of the user check.
     */
    default void checkUser(String uid,
                           VibeApiCallback<UserCheckResult> callback) {
        // The same object handles success and error. A null callback is passed on as null for both
        // arguments.
        checkUser(uid, callback, callback);
    }

    /**
     * Determine whether the given user ID is valid, unknown or taken.
     *
     * @param uid      user ID to check.
     * @param callback callback for successful completion.
     *                 Called with {@link UserCheckResult} indicating the result of the user check.
     * @param onError  callback for error handling.
     */
    void checkUser(String uid,
                   VibeApiSingleCallback<UserCheckResult> callback,
                   VibeApiErrorCallback onError);

    /**
     * Request an SMS authentication token that is sent to the given phone number.
     *
     * @param phoneNumber a valid mobile number.
     * @param callback    callback for successful completion.
     * @param onError     callback for error handling.
     *                    Called with exception indicating error.
     */
    void requestSmsVerificationCode(String phoneNumber,
                                    VibeApiCompletableCallback callback,
                                    VibeApiErrorCallback onError);

    /**
     * Verify an SMS authentication token sent to the given phone number.
     *
     * @param phoneNumber      phone number (same as in requestSmsVerificationCode)
     * @param verificationCode verification code
     * @param callback         callback for successful completion and error handling.
     *                         Called with user ID.
     */
    default void verifySmsVerificationCode(String phoneNumber,
                                           String verificationCode,
                                           VibeApiCallback<String> callback) {
        // Same guard as anonymousLogin: a null callback becomes an empty success lambda, while the
        // error handler stays null.
        verifySmsVerificationCode(
            phoneNumber,
            verificationCode,
            callback == null ? (s -> {
            }) : callback,
            callback);
    }

    /**
     * Verify an SMS authentication token sent to the given phone number.
     *
     * @param phoneNumber      phone number (same as in requestSmsVerificationCode)
     * @param verificationCode verification code
     * @param callback         callback for successful completion and error handling.
     *                         Called with user ID.
     *
     * @deprecated Use {@link #verifySmsVerificationCode(String, String,
     * VibeApiSingleCallback, VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    default void verifySmsVerificationCode(String phoneNumber,
                                           int verificationCode,
                                           VibeApiCallback<String> callback) {
        // The int is turned into a String without padding, so leading zeros are lost: a code
        // entered as 0123 arrives as 123 and is sent as "123". A negative int keeps its "-" sign.
        verifySmsVerificationCode(phoneNumber, Integer.toString(verificationCode), callback);
    }

    /**
     * Verify an SMS authentication token sent to the given phone number.
     *
     * @param phoneNumber      phone number (same as in requestSmsVerificationCode)
     * @param verificationCode verification code
     * @param callback         callback for successful completion. Called with user ID.
     * @param onError          callback for error handling.
     *                         Called with exception indicating error.
     */
    void verifySmsVerificationCode(String phoneNumber,
                                   String verificationCode,
                                   VibeApiSingleCallback<String> callback,
                                   VibeApiErrorCallback onError);
}
