/*
 * Implements the public Account interface by forwarding each call to one of four internal
 * collaborators, then handing the resulting RxJava Single or Completable and the caller's
 * callbacks to ApiCallbackUtils. Session and sign-in calls go to sessionApi, profile reads and
 * writes to profileApi, dashboard calls to dashboardApi, and terms and policy lookups to termsApi.
 * Where a source may finish without a value, switchIfEmpty swaps in a Single.error, so the error
 * callback receives an IllegalStateException instead of no answer. Profile updates chain a save
 * with a fresh read, so the callback receives the profile as it is after the write.
 */
package com.cyletec.vibe.internal;

import android.net.Uri;

import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.ProfileService;
import com.cyletec.internal.TermsRepository;
import com.cyletec.internal.UriProvider;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.account.TermsVersion;
import com.cyletec.model.domain.account.UserCheckResult;
import com.cyletec.model.domain.account.UserProfile;
import com.cyletec.vibe.Account;

import io.reactivex.rxjava3.core.Single;

import java.io.File;

class AccountService implements Account {

    /**
     * Fully qualified because this class has the same simple name, AccountService, as the internal
     * type it wraps, so an import would clash with the class's own name.
     */
    private final com.cyletec.internal.AccountService sessionApi;
    private final ProfileService profileApi;
    private final UriProvider dashboardApi;
    private final TermsRepository termsApi;

    /**
     * The constructor only stores the four references and calls none of them. Each public method
     * builds and subscribes a new chain every time it is invoked.
     */
    AccountService(com.cyletec.internal.AccountService sessionApi, ProfileService profileApi, UriProvider dashboardApi,
                   TermsRepository termsApi) {
        this.sessionApi = sessionApi;
        this.profileApi = profileApi;
        this.dashboardApi = dashboardApi;
        this.termsApi = termsApi;
    }

    @Override
    public void login(String number, VibeApiSingleCallback<String> callback,
                      VibeApiErrorCallback errorCallback) {
        // The number goes to sessionApi.requestSmsCode, and the String that Single emits is what
        // callback receives.
        ApiCallbackUtils.subscribeSingle(sessionApi.requestSmsCode(number), callback, errorCallback);
    }

    @Override
    public void requestSmsVerificationCode(String smsCode,
                                           VibeApiCompletableCallback apiCompletable,
                                           VibeApiErrorCallback errorCallback) {
        // The smsCode argument is handed to sessionApi.linkAccount, and only completion or failure
        // is reported, with no value.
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
        // Implemented by sessionApi.pause(), whose outcome is reported through the completable
        // callback.
        ApiCallbackUtils.subscribeCompletable(sessionApi.pause(), apiCompletable, errorCallback);
    }

    @Override
    public void checkIsRegistered(VibeApiSingleCallback<Boolean> callback) {
        // Only a success callback is accepted here, so null fills the error-callback slot of
        // subscribeSingle.
        ApiCallbackUtils.subscribeSingle(sessionApi.isVerified(), callback, null);
    }

    @Override
    public void checkUser(String number, VibeApiSingleCallback<UserCheckResult> callback,
                          VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(sessionApi.checkUser(number), callback, errorCallback);
    }

    @Override
    public void authenticateUserDashboardSession(String token,
                                                 VibeApiCompletableCallback apiCompletable,
                                                 VibeApiErrorCallback errorCallback) {
        // The token goes to dashboardApi.delete, a Completable, so the caller learns only whether
        // it succeeded or failed.
        ApiCallbackUtils.subscribeCompletable(dashboardApi.delete(token), apiCompletable, errorCallback);
    }

    @Override
    public void checkIsNewerTermsAvailable(VibeApiSingleCallback<Boolean> callback,
                                           VibeApiErrorCallback errorCallback) {
        // The Boolean comes straight from termsApi.isTermsAccepted(), with no inversion or mapping
        // applied.
        ApiCallbackUtils.subscribeSingle(termsApi.isTermsAccepted(), callback, errorCallback);
    }

    @Override
    public void fetchAcceptedTermsVersion(VibeApiSingleCallback<TermsVersion> callback,
                                          VibeApiErrorCallback errorCallback) {
        // The error Single is built up front but takes effect only if getAcceptedTermsVersion()
        // finishes empty. When a version is emitted, the callback gets that version and this error
        // is never subscribed.
        Single<TermsVersion> error =
                Single.error(new IllegalStateException("No terms accepted"));
        ApiCallbackUtils.subscribeSingle(termsApi.getAcceptedTermsVersion().switchIfEmpty(error), callback,
                errorCallback);
    }

    @Override
    public void fetchLatestTermsVersion(VibeApiSingleCallback<TermsVersion> callback,
                                        VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(termsApi.getRequiredTermsVersion(), callback, errorCallback);
    }

    @Override
    public void acceptTerms(TermsVersion version,
                            VibeApiCompletableCallback apiCompletable,
                            VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeCompletable(termsApi.acceptTerms(version), apiCompletable, errorCallback);
    }

    @Override
    public void fetchPrivacyPolicyUri(VibeApiSingleCallback<Uri> callback,
                                      VibeApiErrorCallback errorCallback) {
        Single<Uri> error = Single.error(
                new IllegalStateException("No URL could be found for privacy policy"));
        ApiCallbackUtils.subscribeSingle(termsApi.getPrivacyPolicyUri().switchIfEmpty(error), callback,
                errorCallback);
    }

    @Override
    public void fetchTermsUri(TermsVersion applicableVersion,
                              VibeApiSingleCallback<Uri> callback,
                              VibeApiErrorCallback errorCallback) {
        Single<Uri> error = Single.error(
                new IllegalStateException("No URL could be found for the given version"));
        // The version picks the URI through getPrivacyPolicyUri2. An empty result becomes the "No
        // URL could be found for the given version" error.
        ApiCallbackUtils.subscribeSingle(termsApi.getPrivacyPolicyUri2(applicableVersion).switchIfEmpty(error),
                callback, errorCallback);
    }

    @Override
    public void fetchUserProfile(VibeApiSingleCallback<UserProfile> callback,
                                 VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(profileApi.getProfile(), callback, errorCallback);
    }

    @Override
    public void updateUserProfile(UserProfile userProfile, File image,
                                  VibeApiSingleCallback<UserProfile> callback,
                                  VibeApiErrorCallback errorCallback) {
        // andThen waits for saveProfileWithImage to complete before subscribing to the read, and
        // Single.defer postpones the getProfile() call itself until then, so the emitted profile
        // is fetched after the write. If the save fails, getProfile is never called and the error
        // goes to errorCallback.
        ApiCallbackUtils.subscribeSingle(
                profileApi.saveProfileWithImage(userProfile, image).andThen(Single.defer(profileApi::getProfile)),
                callback, errorCallback);
    }

    @Override
    public void updateUserProfileInfo(UserProfile userProfile,
                                      VibeApiSingleCallback<UserProfile> callback,
                                      VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(
                profileApi.saveProfile(userProfile).andThen(Single.defer(profileApi::getProfile)),
                callback, errorCallback);
    }

    @Override
    public void updateUserProfileImage(File nullableImage,
                                       VibeApiSingleCallback<UserProfile> callback,
                                       VibeApiErrorCallback errorCallback) {
        // Uses the same save-then-read chain as the other updates, with importProfile taking the
        // image. The parameter is handed on unchanged, including when it is null.
        ApiCallbackUtils.subscribeSingle(
                profileApi.importProfile(nullableImage).andThen(Single.defer(profileApi::getProfile)),
                callback, errorCallback);
    }

    @Override
    public void fetchUserDashboardUrl(VibeApiSingleCallback<Uri> callback,
                                      VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(dashboardApi.getUri(), callback, errorCallback);
    }

    @Override
    public void fetchVid(VibeApiSingleCallback<String> fetchProfileCallback,
                         VibeApiErrorCallback errorCallback) {
        // An empty getVid() result becomes an IllegalStateException reading "Not registered", so a
        // missing id reaches the error callback rather than the success callback.
        ApiCallbackUtils.subscribeSingle(sessionApi.getVid().switchIfEmpty(
                        Single.error(new IllegalStateException("Not registered"))), fetchProfileCallback,
                errorCallback);
    }

}
