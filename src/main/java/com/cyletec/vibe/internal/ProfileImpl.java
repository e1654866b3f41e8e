/*
 * Serves the Profile API through four collaborators: ProfileService for profile reads and writes,
 * UriProvider for the dashboard link and session, TermsRepository for terms versions and policy
 * URIs, and UserPlaceRepository for user places. Most methods hand a Single or Completable to
 * subscribeSingle or subscribeCompletable with success and error callbacks. A few deprecated ones
 * block the calling thread with blockingGet instead. Profiles are converted between the API and
 * domain shapes by toUserProfile and toVibeUserProfile, and terms versions by printing one type
 * and parsing the text as the other. Profile writes are followed by a fresh read, so callers
 * receive the profile as stored.
 */
package com.cyletec.vibe.internal;

import static com.cyletec.internal.ApiCallbackUtils.subscribeCompletable;
import static com.cyletec.internal.ApiCallbackUtils.subscribeSingle;

import android.net.Uri;

import com.cyletec.internal.ProfileService;
import com.cyletec.internal.TermsRepository;
import com.cyletec.internal.UriProvider;
import com.cyletec.internal.UserPlaceRepository;
import com.cyletec.model.api.ApiCallback;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.account.UserProfile;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.command.BlockReason;
import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.cyletec.model.domain.place.command.UserPlaceUpdate;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.profile.ProfileHighlights;
import com.cyletec.model.domain.account.TermsVersion;
import com.cyletec.model.domain.profile.VibeUserProfile;
import com.cyletec.vibe.Profile;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.util.List;
import java.util.Locale;

@Deprecated(forRemoval = true)
class ProfileImpl implements Profile {
    private final ProfileService userProfileService;
    private final UriProvider dashboardService;
    private final TermsRepository termsService;
    private final UserPlaceRepository userPlaceService;

    ProfileImpl(
            ProfileService userProfileService, UriProvider dashboardService, TermsRepository termsService, UserPlaceRepository userPlaceService
    ) {
        this.userProfileService = userProfileService;
        this.dashboardService = dashboardService;
        this.termsService = termsService;
        this.userPlaceService = userPlaceService;
    }

    /**
     * Copies each API field into a domain profile through its builder. A null locale string stays
     * null; otherwise it becomes a Locale built from that string, so "de" gives a locale whose
     * language is "de". The argument must not be null, because its getters are called right away.
     */
    public UserProfile toUserProfile(VibeUserProfile s) {
        return new UserProfile.Builder()
                .withName(s.getFirstName(), s.getLastName(), s.isNameVerified())
                .withEmail(s.getEmail(), s.isEmailVerified())
                .withPhoneNumber(s.getPhoneNumber(), s.isPhoneNumberVerified())
                .withAddress(s.getAddress())
                .withLocale(s.getLocale() == null ? null : new Locale(s.getLocale()))
                .withImageUri(s.getImageUrl())
                .withAgeConfirmed(s.isAgeConfirmed())
                .build();
    }

    /**
     * Reverse direction of toUserProfile with the same null-to-null locale rule. It is applied to
     * every getProfile result in fetchUserProfile and the three update methods before anything
     * reaches a callback.
     */
    public VibeUserProfile toVibeUserProfile(UserProfile u) {
        return new VibeUserProfile.Builder()
                .withName(u.getFirstName(), u.getLastName(), u.isNameVerified())
                .withEmail(u.getEmail(), u.isEmailVerified())
                .withPhoneNumber(u.getPhoneNumber(), u.isPhoneNumberVerified())
                .withAddress(u.getAddress())
                .withLocale(u.getLocale() == null ? null : new Locale(u.getLocale()))
                .withImageUri(u.getImageUrl())
                .withAgeConfirmed(u.isAgeConfirmed())
                .build();
    }

    @Deprecated(forRemoval = true)
    @Override
    public void acceptTerms(TermsVersion version) {
        // Fire-and-forget form: passes a no-op completion callback and a null error callback to
        // the three-argument overload.
        acceptTerms(version, () -> {}, null);
    }

    @Override
    public void acceptTerms(
            TermsVersion version, VibeApiCompletableCallback callback, VibeApiErrorCallback errorCallback
    ) {
        // The API version reaches the domain type only through its toString() text, so this relies
        // on that text being accepted by the domain parse.
        subscribeCompletable(
                termsService.acceptTerms(
                        com.cyletec.model.domain.account.TermsVersion.parse(version.toString())),
                callback,
                errorCallback
        );
    }

    @Override
    public void authenticateUserDashboardSession(
            String uriToken, VibeApiCompletableCallback callback, VibeApiErrorCallback errorCallback
    ) {
        // The token is passed to UriProvider.delete; only completion or an error is reported back.
        subscribeCompletable(dashboardService.delete(uriToken), callback, errorCallback);
    }

    @Override
    public void blockUserPlace(
            String placeProviderId, BlockReason reason, VibeApiCompletableCallback callback, VibeApiErrorCallback errorCallback
    ) {
        subscribeCompletable(
                userPlaceService.unblockPlace(placeProviderId, reason),
                callback,
                errorCallback
        );
    }

    @Override
    public void checkIsNewerTermsAvailable(
            VibeApiSingleCallback<Boolean> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // The Boolean from isTermsAccepted is delivered unchanged to dataCallback.
        subscribeSingle(termsService.isTermsAccepted(), dataCallback, errorCallback);
    }

    @Override
    public void createUserPlace(
            UserPlaceCreate newUserPlace, VibeApiSingleCallback<UserPlace> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        subscribeSingle(userPlaceService.createPlace(newUserPlace), dataCallback, errorCallback);
    }

    @Override
    public void fetchAcceptedTermsVersion(
            VibeApiSingleCallback<TermsVersion> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // A present accepted version is converted back to the API type through its text. An empty
        // result becomes IllegalStateException("No terms accepted") on errorCallback.
        subscribeSingle(
                termsService
                        .getAcceptedTermsVersion()
                        .map(it -> TermsVersion.parse(it.toString()))
                        .switchIfEmpty(Single.error(new IllegalStateException("No terms accepted"))),
                dataCallback,
                errorCallback
        );
    }

    @Override
    public void fetchLatestTermsVersion(
            VibeApiSingleCallback<TermsVersion> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // No empty handling here, unlike the accepted-version fetches; the required version is
        // only converted through its text.
        subscribeSingle(
                termsService.getRequiredTermsVersion().map(it -> TermsVersion.parse(it.toString())),
                dataCallback,
                errorCallback
        );
    }

    @Override
    public void fetchLatestVersionOfAcceptedTerms(
            VibeApiSingleCallback<TermsVersion> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // Same shape as fetchAcceptedTermsVersion but reads getAcceptedTermsVersion2, and an empty
        // result reports "Version not available".
        subscribeSingle(
                termsService
                        .getAcceptedTermsVersion2()
                        .map(it -> TermsVersion.parse(it.toString()))
                        .switchIfEmpty(Single.error(new IllegalStateException("Version not available"))),
                dataCallback,
                errorCallback
        );
    }

    @Override
    public void fetchPrivacyPolicyUri(
            VibeApiSingleCallback<Uri> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // An empty URI lookup is turned into an IllegalStateException so errorCallback is told
        // instead of dataCallback getting nothing.
        subscribeSingle(
                termsService
                        .getPrivacyPolicyUri()
                        .switchIfEmpty(Single.error(new IllegalStateException(
                                "No URL could be found for privacy policy"))),
                dataCallback,
                errorCallback
        );
    }

    @Override
    public void fetchTermsUri(
            TermsVersion version, VibeApiSingleCallback<Uri> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // The API version is parsed into the domain type and passed to getPrivacyPolicyUri2. An
        // empty result reports "No URL could be found for the given version".
        subscribeSingle(
                termsService
                        .getPrivacyPolicyUri2(
                                com.cyletec.model.domain.account.TermsVersion.parse(version.toString()))
                        .switchIfEmpty(Single.error(new IllegalStateException(
                                "No URL could be found for the given version"))),
                dataCallback,
                errorCallback
        );
    }

    @Override
    public void fetchUserDashboardUrl(
            VibeApiSingleCallback<Uri> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // The URI from UriProvider.getUri is delivered without conversion.
        subscribeSingle(dashboardService.getUri(), dataCallback, errorCallback);
    }

    @Override
    public void fetchUserPlaces(VibeApiSingleCallback<List<UserPlace>> dataCallback, VibeApiErrorCallback errorCallback) {
        subscribeSingle(userPlaceService.getAllPlaces(), dataCallback, errorCallback);
    }

    @Override
    public void fetchUserProfile(VibeApiSingleCallback<VibeUserProfile> dataCallback, VibeApiErrorCallback errorCallback) {
        // The domain profile is read and converted with toVibeUserProfile before delivery.
        subscribeSingle(userProfileService.getProfile().map(this::toVibeUserProfile), dataCallback, errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public TermsVersion getAcceptedTermsVersion() {
        // Blocks the calling thread. If the Maybe completes empty, map is skipped and blockingGet
        // returns null, so callers get null rather than an exception; an error from the source is
        // thrown from here.
        return termsService
                .getAcceptedTermsVersion()
                .map(it -> TermsVersion.parse(it.toString()))
                .blockingGet();
    }

    @Deprecated(forRemoval = true)
    @Override
    public Uri getPrivacyPolicyUri() {
        try {
            // Blocks the calling thread and returns null in two cases: when the lookup is empty,
            // and when it fails with an IllegalStateException. Other exceptions propagate to the
            // caller.
            return termsService.getPrivacyPolicyUri().blockingGet();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Deprecated(forRemoval = true)
    @Override
    public Uri getTermsUri(TermsVersion version) {
        try {
            // Same blocking and null-on-empty or IllegalStateException handling as
            // getPrivacyPolicyUri, for the URI of the given version.
            return termsService
                    .getPrivacyPolicyUri2(com.cyletec.model.domain.account.TermsVersion.parse(version.toString()))
                    .blockingGet();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    @Deprecated(forRemoval = true)
    @Override
    public void requestHighlights(VibeApiCallback<ProfileHighlights> callback) {
        // Legacy callback form: the one callback receives both the highlights and any error.
        subscribeSingle(userProfileService.getHighlights(), callback, callback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void requestProfileData(ApiCallback<com.cyletec.model.domain.profile.UserProfile> callback) {
        // Delivers the legacy domain profile type, not VibeUserProfile, and does no conversion.
        subscribeSingle(userProfileService.getLegacyProfile(), callback, callback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void requestSubscriptions(VibeApiCallback<List<Community>> callback) {
        subscribeSingle(userProfileService.getCommunities(), callback, callback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void subscribe(
            String extraInfo, VibeApiCompletableCallback completionCallback, VibeApiErrorCallback errorCallback
    ) {
        // extraInfo is passed to clearProfile; completion and failure reach separate callbacks.
        subscribeCompletable(
                userProfileService.clearProfile(extraInfo),
                completionCallback,
                errorCallback
        );
    }

    @Deprecated(forRemoval = true)
    @Override
    public void unsubscribe(
            String extraInfo, VibeApiCompletableCallback completionCallback, VibeApiErrorCallback errorCallback
    ) {
        // extraInfo is passed to deleteProfile; completion and failure reach separate callbacks.
        subscribeCompletable(userProfileService.deleteProfile(extraInfo), completionCallback, errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void updateProfileData(
            String firstName, File image, ApiCallback<com.cyletec.model.domain.profile.UserProfile> callback
    ) {
        // The success lambda checks callback for null before calling onSuccess. The same callback
        // is also passed unchanged as the error handler.
        subscribeSingle(
                userProfileService.getProfileWithImage(firstName, image),
                r -> {
                    if (callback != null) {
                        callback.onSuccess(r);
                    }
                },
                callback
        );
    }

    @Override
    public void updateUserPlace(
            UserPlaceUpdate updateUserPlace, VibeApiSingleCallback<UserPlace> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        subscribeSingle(userPlaceService.updatePlace(updateUserPlace), dataCallback, errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void updateUserProfile(
            VibeUserProfile userProfile, File image, VibeApiCallback<VibeUserProfile> callback
    ) {
        // Picks the narrowest call for the arguments given. With both null it only re-reads the
        // profile; with a null profile it updates just the image; with a null image it updates
        // just the fields; with both present it updates both. In each branch the single callback
        // serves as data and error receiver.
        if (userProfile == null && image == null) {
            fetchUserProfile(callback, callback);
        } else if (userProfile == null) {
            updateUserProfileImage(image, callback, callback);
        } else if (image == null) {
            updateUserProfileInfo(userProfile, callback, callback);
        } else {
            // Four arguments select the non-deprecated overload, not this method, so there is no
            // recursion.
            updateUserProfile(userProfile, image, callback, callback);
        }
    }

    @Override
    public void updateUserProfile(
            VibeUserProfile userProfile, File image, VibeApiSingleCallback<VibeUserProfile> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // saveProfileWithImage is a Completable, so andThen runs the read only after it completes,
        // and a save failure skips the read. Single.defer calls getProfile at that point rather
        // than while the chain is built, so the callback gets the profile as read back after
        // saving. userProfile must be non-null, since toUserProfile runs before anything
        // subscribes.
        subscribeSingle(
                userProfileService
                        .saveProfileWithImage(toUserProfile(userProfile), image)
                        .andThen(Single.defer(userProfileService::getProfile))
                        .map(this::toVibeUserProfile),
                dataCallback,
                errorCallback
        );
    }

    @Override
    public void updateUserProfileImage(
            File image, VibeApiSingleCallback<VibeUserProfile> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // Same save-then-read pattern, with importProfile of the image file as the write.
        subscribeSingle(
                userProfileService
                        .importProfile(image)
                        .andThen(Single.defer(userProfileService::getProfile))
                        .map(this::toVibeUserProfile),
                dataCallback,
                errorCallback
        );
    }

    @Override
    public void updateUserProfileInfo(
            VibeUserProfile userProfile, VibeApiSingleCallback<VibeUserProfile> dataCallback, VibeApiErrorCallback errorCallback
    ) {
        // Same save-then-read pattern, saving only the converted profile fields; userProfile must
        // be non-null here too.
        subscribeSingle(
                userProfileService
                        .saveProfile(toUserProfile(userProfile))
                        .andThen(Single.defer(userProfileService::getProfile))
                        .map(this::toVibeUserProfile),
                dataCallback,
                errorCallback
        );
    }
}
