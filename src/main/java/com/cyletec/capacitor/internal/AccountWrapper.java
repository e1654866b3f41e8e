/*
 * Adapts the Account API for a Capacitor bridge. String arguments are turned into domain types
 * before delegating: terms versions, user profile JSON and image file URIs. Domain results come
 * back as strings, or as JSObjects made by writing them with the shared Jackson mapper and reading
 * the text back as an org.json object. Each method passes the caller's error callback straight to
 * Account. It also sends its own parse, mapping and file-check failures to that callback, and
 * skips the report when the callback is null.
 */
package com.cyletec.capacitor.internal;

import android.net.Uri;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.account.TermsVersion;
import com.cyletec.model.domain.account.UserProfile;
import com.cyletec.vibe.Account;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.getcapacitor.JSObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountWrapper {

    /**
     * Does the real work; every public method below delegates to it.
     */
    private final Account account;
    /**
     * Source of the Jackson ObjectMapper that converts profiles and check results; blockingGet on
     * its Single waits for the mapper to be emitted.
     */
    private final VibeSdkCapacitor.Instance instance;

    public AccountWrapper(Account account, VibeSdkCapacitor.Instance instance) {
        this.account = account;
        this.instance = instance;
    }

    /**
     * Null-safe forwarding used by the asynchronous success lambdas, where a mapping failure would
     * otherwise be thrown into Account's callback thread.
     */
    private void onError(final VibeApiErrorCallback errorCallback,
            final Throwable throwable) {
        if (errorCallback != null) {
            errorCallback.onError(throwable);
        }
    }

    public void acceptTerms(final String termsVersion,
            final VibeApiCompletableCallback successCallback,
            final VibeApiErrorCallback errorCallback) {
        // An IllegalArgumentException thrown synchronously, by TermsVersion.parse on a string it
        // rejects or by acceptTerms itself, is reported through errorCallback instead of escaping
        // to the caller; asynchronous failures reach errorCallback through Account.
        try {
            account.acceptTerms(TermsVersion.parse(termsVersion),
                    successCallback, errorCallback);
        } catch (final IllegalArgumentException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    public void anonymousLogin(VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        account.anonymousLogin(successCallback, errorCallback);
    }

    public void authenticateUserDashboardSession(final String code,
            final VibeApiCompletableCallback successCallback,
            final VibeApiErrorCallback errorCallback) {
        // Only a synchronous IllegalArgumentException is caught here; any other failure is left to
        // Account and the errorCallback it was given.
        try {
            account.authenticateUserDashboardSession(code, successCallback,
                    errorCallback);
        } catch (final IllegalArgumentException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    public void checkIsNewerTermsAvailable(
            VibeApiSingleCallback<Boolean> successCallback,
            VibeApiErrorCallback errorCallback) {
        account.checkIsNewerTermsAvailable(successCallback, errorCallback);
    }

    /**
     * Takes no error callback, so any failure has no channel back to the caller from this wrapper.
     */
    public void checkIsRegistered(
            VibeApiSingleCallback<Boolean> successCallback) {
        account.checkIsRegistered(successCallback);
    }

    public void checkUser(final String vid,
            final VibeApiSingleCallback<JSObject> successCallback,
            final VibeApiErrorCallback errorCallback) {
        // The check result is converted on arrival: serialised to a JSON string, parsed into a
        // JSONObject and wrapped as a JSObject. Either conversion step failing goes to
        // errorCallback instead of successCallback.
        account.checkUser(vid, userCheckResult -> {
            final var mapper = instance.getJsonMapperInstance().blockingGet();
            try {
                successCallback.onSuccess(JSObject.fromJSONObject(
                        new JSONObject(mapper.writeValueAsString(userCheckResult))));
            } catch (final JsonProcessingException | JSONException e) {
                onError(errorCallback, e);
            }
        }, errorCallback);
    }

    public void deleteAccount(VibeApiCompletableCallback successCallback,
            VibeApiErrorCallback errorCallback) {
        account.deleteAccount(successCallback, errorCallback);
    }

    public void fetchAcceptedTermsVersion(
            VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        // The TermsVersion result is handed over in its toString form.
        account.fetchAcceptedTermsVersion(
                termsVersion -> successCallback.onSuccess(
                        termsVersion.toString()),
                errorCallback);
    }

    public void fetchLatestTermsVersion(
            VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        account.fetchLatestTermsVersion(
                termsVersion -> successCallback.onSuccess(
                        termsVersion.toString()),
                errorCallback);
    }

    public void fetchPrivacyPolicyUrl(
            VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        // Account exposes a Uri; the bridge receives its string form.
        account.fetchPrivacyPolicyUri(
                uri -> successCallback.onSuccess(uri.toString()),
                errorCallback);
    }

    public void fetchTermsUrl(final String termsVersion,
            final VibeApiSingleCallback<String> successCallback,
            final VibeApiErrorCallback errorCallback) {
        // Same guard as acceptTerms: a version string that parse rejects becomes an error callback
        // and no request is made.
        try {
            account.fetchTermsUri(TermsVersion.parse(termsVersion),
                    uri -> successCallback.onSuccess(uri.toString()),
                    errorCallback);
        } catch (final IllegalArgumentException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    public void fetchUserDashboardUrl(
            final VibeApiSingleCallback<String> successCallback,
            final VibeApiErrorCallback errorCallback) {
        account.fetchUserDashboardUrl(
                uri -> successCallback.onSuccess(uri.toString()),
                errorCallback);
    }

    public void fetchUserProfile(
            final VibeApiSingleCallback<JSObject> successCallback,
            VibeApiErrorCallback errorCallback) {
        // Same conversion as checkUser, except the mapper is fetched inside the try block.
        account.fetchUserProfile(userProfile -> {
            try {
                final var mapper = instance.getJsonMapperInstance()
                        .blockingGet();
                successCallback.onSuccess(JSObject.fromJSONObject(
                        new JSONObject(mapper.writeValueAsString(userProfile))));
            } catch (final JsonProcessingException | JSONException e) {
                onError(errorCallback, e);
            }
        }, errorCallback);
    }

    public void fetchVid(VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        account.fetchVid(successCallback, errorCallback);
    }

    public void login(String loginData,
            VibeApiSingleCallback<String> successCallback,
            VibeApiErrorCallback errorCallback) {
        account.login(loginData, successCallback, errorCallback);
    }

    public void logout(VibeApiCompletableCallback successCallback,
            VibeApiErrorCallback errorCallback) {
        account.logout(successCallback, errorCallback);
    }

    public void updateUserProfile(final String userProfileJson,
            final String userProfileImageFileLocation,
            final VibeApiSingleCallback<JSObject> successCallback,
            final VibeApiErrorCallback errorCallback) {
        // The profile JSON is parsed before the image location is examined, so malformed JSON is
        // reported as a JsonProcessingException even when the image is also missing.
        try {
            final var mapper = instance.getJsonMapperInstance().blockingGet();
            final var userProfile = mapper.readValue(userProfileJson,
                    UserProfile.class);
            final var uri = Uri.parse(userProfileImageFileLocation);
            // Opaque URIs have a null path. That case and a path to a file that does not exist
            // both fall through to the same IllegalArgumentException below.
            if (uri.getPath() != null) {
                final var userProfileImage = new File(uri.getPath());
                if (userProfileImage.exists()) {
                    account.updateUserProfile(userProfile, userProfileImage,
                            updatedProfile -> {
                                try {
                                    successCallback.onSuccess(
                                            JSObject.fromJSONObject(
                                                    new JSONObject(mapper
                                                            .writeValueAsString(
                                                                    updatedProfile))));
                                } catch (final JsonProcessingException
                                        | JSONException exception) {
                                    if (errorCallback != null) {
                                        errorCallback.onError(exception);
                                    }
                                }
                            }, errorCallback);
                    // Returning here is what stops the "imageFile does not exist" error below from
                    // also firing after a request was started.
                    return;
                }
            }
            if (errorCallback != null) {
                errorCallback.onError(
                        new IllegalArgumentException("imageFile does not exist"));
            }
        } catch (final JsonProcessingException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }

    public void updateUserProfileImage(
            final String imageFileLocation,
            final VibeApiSingleCallback<JSObject> successCallback,
            final VibeApiErrorCallback errorCallback) {
        // Same path and existence check as updateUserProfile, but no JSON is parsed, so there is
        // no outer catch.
        final var uri = Uri.parse(imageFileLocation);
        if (uri.getPath() != null) {
            final var userProfileImage = new File(uri.getPath());
            if (userProfileImage.exists()) {
                account.updateUserProfileImage(userProfileImage,
                        updatedProfile -> {
                            try {
                                // The mapper is fetched only once Account reports success, so a
                                // call rejected for a missing file never touches it.
                                final var mapper = instance
                                        .getJsonMapperInstance().blockingGet();
                                successCallback.onSuccess(JSObject
                                        .fromJSONObject(new JSONObject(mapper
                                                .writeValueAsString(
                                                        updatedProfile))));
                            } catch (final JsonProcessingException
                                    | JSONException e) {
                                onError(errorCallback, e);
                            }
                        }, errorCallback);
                return;
            }
        }
        if (errorCallback != null) {
            errorCallback.onError(
                    new IllegalArgumentException("imageFile does not exist"));
        }
    }

    public void updateUserProfileInfo(final String userProfileJson,
            final VibeApiSingleCallback<JSObject> successCallback,
            final VibeApiErrorCallback errorCallback) {
        try {
            // The mapper is fetched once and shared by input parsing and result conversion.
            // Malformed JSON is reported to errorCallback and no request is made.
            final var mapper = instance.getJsonMapperInstance().blockingGet();
            final var userProfile = mapper.readValue(userProfileJson,
                    UserProfile.class);
            account.updateUserProfileInfo(userProfile,
                    updatedProfile -> {
                        try {
                            successCallback.onSuccess(JSObject.fromJSONObject(
                                    new JSONObject(mapper.writeValueAsString(
                                            updatedProfile))));
                        } catch (final JsonProcessingException
                                | JSONException e) {
                            onError(errorCallback, e);
                        }
                    }, errorCallback);
        } catch (final JsonProcessingException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
    }
}
