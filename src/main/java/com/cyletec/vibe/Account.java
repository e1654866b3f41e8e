package com.cyletec.vibe;

import android.net.Uri;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.account.TermsVersion;
import com.cyletec.model.domain.account.UserCheckResult;
import com.cyletec.model.domain.account.UserProfile;

import java.io.File;

/**
 * Interface providing methods related to the user's account
 */
public interface Account {
    /**
     * Returns a unique user ID.
     *
     * @param callback callback for successful completion.
     *                 Called with a user ID string.
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
     */
    void fetchVid(VibeApiSingleCallback<String> callback, VibeApiErrorCallback onError);

    /**
     * Creates a new anonymous user account.
     *
     * @param callback callback for successful completion.
     *                 Called with a user ID string.
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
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
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
     */
    void login(String uid,
               VibeApiSingleCallback<String> callback,
               VibeApiErrorCallback onError);

    /**
     * Checks if there is currently a user registered.
     *
     * @param onResult callback for successful completion.
     *                 Called with boolean.
     */
    void checkIsRegistered(VibeApiSingleCallback<Boolean> onResult);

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
     * @param callback callback for successful completion.
     *                 Called with {@link UserCheckResult} indicating the result of the user check.
     * @param onError  callback for error handling.
     *                 Called with exception indicating error.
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
     * @param callback         callback for successful completion.
     *                         Called with a user ID string.
     * @param onError          callback for error handling.
     *                         Called with exception indicating error.
     */
    void verifySmsVerificationCode(String phoneNumber,
                                   String verificationCode,
                                   VibeApiSingleCallback<String> callback,
                                   VibeApiErrorCallback onError);

    /**
     * Returns the terms version which the current user has already accepted (or {@code
     * null} if none has been accepted yet).
     *
     * @param callback Callback for successful completion. Called with a {@link TermsVersion}-Object
     *                 or {@code null}
     * @param onError  Callback for error handling. Called with exception indicating error.
     */
    void fetchAcceptedTermsVersion(
        VibeApiSingleCallback<TermsVersion> callback,
        VibeApiErrorCallback onError);

    /**
     * Returns the latest version of the terms and conditions.
     *
     * @param callback callback for successful completion.
     * @param onError  Callback for error handling. Called with exception indicating error.
     */
    void fetchLatestTermsVersion(
        VibeApiSingleCallback<TermsVersion> callback,
        VibeApiErrorCallback onError);

    /**
     * Checks if the latest terms version ({@link #fetchLatestTermsVersion(VibeApiSingleCallback,
     * VibeApiErrorCallback)}) is newer than the accepted terms version ({@link
     * #fetchAcceptedTermsVersion(VibeApiSingleCallback, VibeApiErrorCallback)}). If the latest
     * terms version is newer than the accepted terms versions, the latest terms version can be
     * accepted by calling {@link #acceptTerms(TermsVersion, VibeApiCompletableCallback,
     * VibeApiErrorCallback)}.
     *
     * @param callback Callback for successful completion. Called with a {@link Boolean}
     * @param onError  Callback for error handling. Called with exception indicating error.
     */
    void checkIsNewerTermsAvailable(
        VibeApiSingleCallback<Boolean> callback,
        VibeApiErrorCallback onError);

    /**
     * Accepts the given terms.
     *
     * @param acceptedTerms accepted terms
     * @param callback      callback for successful completion.
     * @param onError       Callback for error handling. Called with exception indicating error.
     */
    void acceptTerms(TermsVersion acceptedTerms,
                     VibeApiCompletableCallback callback,
                     VibeApiErrorCallback onError);

    /**
     * Fetches the URI of the terms of the given terms version.
     *
     * @param version  the terms version to fetch
     * @param callback callback for successful completion.
     * @param onError  callback for error handling.
     */
    void fetchTermsUri(TermsVersion version,
                       VibeApiSingleCallback<Uri> callback,
                       VibeApiErrorCallback onError);

    /**
     * Fetches the URI to the privacy policy.
     *
     * @param onSuccess the success callback, will contain an Uri
     * @param onError   callback for error handling.
     */
    void fetchPrivacyPolicyUri(VibeApiSingleCallback<Uri> onSuccess,
                               VibeApiErrorCallback onError);

    /**
     * Fetches the user profile.
     *
     * @param onSuccess the success callback, will contain a {@link UserProfile}
     * @param onError   Callback for error handling. Called with exception indicating error.
     */
    void fetchUserProfile(VibeApiSingleCallback<UserProfile> onSuccess,
                          VibeApiErrorCallback onError);

    /**
     * Updates the user profile.
     * <p>
     * If an image file is specified, the user's profile picture will be updated with the image
     * data found in that file. If {@code profileImageFile} is specified as {@code null}, the
     * current user profile picture will not be altered.
     *
     * @param updatedProfile     user profile data to use.
     * @param profileImageFile   an image file, or {@code null} to not alter
     *                           the user's picture.
     * @param onSuccess          the success callback, will contain an up-to-date
     *                           {@link UserProfile}
     * @param onError            Callback for error handling. Called with exception indicating error
     */
    void updateUserProfile(UserProfile updatedProfile,
                           File profileImageFile,
                           VibeApiSingleCallback<UserProfile> onSuccess,
                           VibeApiErrorCallback onError);

    /**
     * @see #updateUserProfile(UserProfile, File, VibeApiSingleCallback, VibeApiErrorCallback)
     */
    void updateUserProfileInfo(UserProfile updatedProfile,
                               VibeApiSingleCallback<UserProfile> onSuccess,
                               VibeApiErrorCallback onError);

    /**
     * @see #updateUserProfile(UserProfile, File, VibeApiSingleCallback, VibeApiErrorCallback)
     */
    void updateUserProfileImage(
        File profileImageFile,
        VibeApiSingleCallback<UserProfile> onSuccess,
        VibeApiErrorCallback onError);

    /**
     * Authenticates a session cookie used to access dashboards etc. in a WebView.
     * <p>
     * It is highly recommended to pass an URL which contains no meaningful sensitive data - the
     * dashboard's base URL (see {@link
     * #fetchUserDashboardUrl(VibeApiSingleCallback, VibeApiErrorCallback)}
     * ) is a good
     * suggestion.
     *
     * @param loginUrlDestination Set this to an explicit destination URL, possibly including
     *                            existing GET parameters in the destination URL. Example:
     *                            {@code "https://dashboard.example/app/index.html?home=1"}
     * @param onSuccess           the success callback
     * @param onError             callback for error handling.
     */
    void authenticateUserDashboardSession(String loginUrlDestination,
                                          VibeApiCompletableCallback onSuccess,
                                          VibeApiErrorCallback onError);

    /**
     * Returns the URL of the user's personal dashboard.
     * <p>
     * In order to create a session in a {@code WebView} of your app, create a new session via
     * {@link #authenticateUserDashboardSession(String, VibeApiCompletableCallback,
     * VibeApiErrorCallback)}.
     *
     * @param onSuccess the success callback, will contain an URL
     * @param onError   callback for error handling.
     */
    void fetchUserDashboardUrl(VibeApiSingleCallback<Uri> onSuccess,
                               VibeApiErrorCallback onError);
}
