package com.cyletec.vibe;

import android.net.Uri;

import com.cyletec.model.api.ApiCallback;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.command.BlockReason;
import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.cyletec.model.domain.place.command.UserPlaceUpdate;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.profile.ProfileHighlights;
import com.cyletec.model.domain.account.TermsVersion;
import com.cyletec.model.domain.profile.UserProfile;
import com.cyletec.model.domain.profile.VibeUserProfile;

import java.io.File;
import java.util.List;

/**
 *   This module is responsible for profile information and the user's places,
 *   privacy policy & terms, users account, and the user dashboard.
 *   Call through VibeSdk.getInstance().getProfile()
 */
@Deprecated(forRemoval = true)
public interface Profile {
  /**
   * Request the profile data for this user.
   *
   * @param callback to receive the result
   */
  @Deprecated(forRemoval = true)
  void requestProfileData(final ApiCallback<UserProfile> callback);

  /**
   * Updates the profile name and image.
   *
   * @param name the new profile name
   * @param file the new profile image to upload
   * @param callback to receive the result
   */
  @Deprecated(forRemoval = true)
  void updateProfileData(final String name, final File file,
      final ApiCallback<UserProfile> callback);

  /**
   * Request the user's profile information.
   * That contains the profile's name, image URL, place of hometown and district of residence and
   * things he likes to share.
   *
   * @param callback to receive the result
   */
  @Deprecated(forRemoval = true)
  default void requestUserProfile(final VibeApiCallback<VibeUserProfile> callback) {
    // The same callback is passed as both the success and the failure handler, which compiles only
    // because a VibeApiCallback is both a VibeApiSingleCallback and a VibeApiErrorCallback.
    // Implementations need to override only fetchUserProfile, and this method follows whatever it
    // does. Which handler fires, and how often, is decided there.
    fetchUserProfile(callback, callback);
  }

  /**
   * Get the user's profile information.
   * That contains the profile's name, image URL, place of hometown and district of residence and
   * things they like to share.
   *
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void fetchUserProfile(final VibeApiSingleCallback<VibeUserProfile> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Update the user's profile information and image.
   *
   * @param userProfile the new profile information
   * @param image the new profile image
   * @param callback to receive the result
   */
  @Deprecated(forRemoval = true)
  void updateUserProfile(final VibeUserProfile userProfile, final File image,
      final VibeApiCallback<VibeUserProfile> callback);

  /**
   * Update the user's profile information and image.
   *
   * @param userProfile the new profile information
   * @param image the new profile image
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void updateUserProfile(final VibeUserProfile userProfile, final File image,
      final VibeApiSingleCallback<VibeUserProfile> onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Update the user's profile image.
   *
   * @param image the new profile image
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void updateUserProfileImage(final File image,
      final VibeApiSingleCallback<VibeUserProfile> onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Update the user's profile information.
   *
   * @param userProfile the new profile information
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void updateUserProfileInfo(final VibeUserProfile userProfile,
      final VibeApiSingleCallback<VibeUserProfile> onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Request the profile highlights of the user.
   *
   * @param callback to receive the result
   */
  @Deprecated(forRemoval = true)
  void requestHighlights(final VibeApiCallback<ProfileHighlights> callback);

  /**
   * Get the URI of the given terms version.
   * This URI is embedded in webviews.
   *
   * @param version the terms version
   * @return the URI of the terms
   */
  @Deprecated(forRemoval = true)
  Uri getTermsUri(final TermsVersion version);

  /**
   * Fetch the URI of the currently valid terms.
   * This URI is embedded in webviews.
   *
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void fetchTermsUri(final TermsVersion version,
      final VibeApiSingleCallback<Uri> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get the privacy policy's URI. Can be rendered inside a web view.
   *
   * @return the URI of the privacy policy
   */
  @Deprecated(forRemoval = true)
  Uri getPrivacyPolicyUri();

  /**
   * Fetch the privacy policy's URI. Can be rendered inside a web view.
   *
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void fetchPrivacyPolicyUri(final VibeApiSingleCallback<Uri> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Block the given userPlace.
   * A BlockReason is needed
   *
   * @param userPlaceID id of the place to block
   * @param reason a BlockReason that describes the block situation
   * @param onSuccess that is called when the place is blocked
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void blockUserPlace(final String userPlaceID, final BlockReason reason,
      final VibeApiCompletableCallback onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Update a user place with new values from the UserPlaceUpdate object.
   * UserPlaceUpdate defines all the fields that can be updated.
   *
   * @param userPlaceUpdate the user place update object
   * @param onSuccess that is called with the updated UserPlace
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void updateUserPlace(final UserPlaceUpdate userPlaceUpdate,
      final VibeApiSingleCallback<UserPlace> onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Accept the provided version of the terms.
   *
   * @param version that should be accepted
   */
  @Deprecated(forRemoval = true)
  void acceptTerms(final TermsVersion version);

  /**
   * Accept the provided version of the terms.
   *
   * @param version that should be accepted
   * @param onSuccess that is called when the terms are accepted
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void acceptTerms(final TermsVersion version,
      final VibeApiCompletableCallback onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Request the list of subscribed communities.
   *
   * @param callback to receive the result
   */
  @Deprecated(forRemoval = true)
  void requestSubscriptions(final VibeApiCallback<List<Community>> callback);

  /**
   * Subscribe to a new community.
   *
   * @param topicID to subscribe to.
   */
  @Deprecated(forRemoval = true)
  void subscribe(final String topicID, final VibeApiCompletableCallback onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Unsubscribe from a community.
   *
   * @param topicID to unsubscribe from.
   */
  @Deprecated(forRemoval = true)
  void unsubscribe(final String topicID, final VibeApiCompletableCallback onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get the currently accepted terms version or null if none is available locally.
   *
   * @return the currently accepted terms version
   */
  @Deprecated(forRemoval = true)
  TermsVersion getAcceptedTermsVersion();

  /**
   * Get the currently accepted terms version or null if none is available on the backend.
   *
   * @param onSuccess that is called with the currently accepted terms version, or null if none is
   *        available on the backend
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void fetchAcceptedTermsVersion(final VibeApiSingleCallback<TermsVersion> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get the latest terms version from the backend.
   *
   * @param callback to receive the result
   */
  @Deprecated(forRemoval = true)
  default void getLatestTermsVersion(final VibeApiCallback<TermsVersion> callback) {
    // Forwards to fetchLatestTermsVersion with one callback in both roles. Success and failure of
    // the older API arrive on the same object. Override the two-handler method, not this one, so
    // that both entry points stay in step.
    fetchLatestTermsVersion(callback, callback);
  }

  /**
   * Get the latest terms version from the backend.
   *
   * @param onSuccess that is called with the latest terms version from the backend
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void fetchLatestTermsVersion(final VibeApiSingleCallback<TermsVersion> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Check if the used terms version has been updated on the Vibe servers.
   *
   * @param callback returns if newer terms are available or the error information
   */
  @Deprecated(forRemoval = true)
  default void isNewerTermsAvailable(final VibeApiCallback<Boolean> callback) {
    // Forwards to checkIsNewerTermsAvailable with one callback serving as both success and failure
    // handler. The Boolean delivered on success comes unchanged from that method.
    checkIsNewerTermsAvailable(callback, callback);
  }

  /**
   * Check if the used terms version has been updated on the Vibe servers.
   *
   * @param onSuccess returns if newer terms are available
   * @param onFailure in case of an refresh error
   */
  @Deprecated(forRemoval = true)
  void checkIsNewerTermsAvailable(VibeApiSingleCallback<Boolean> onSuccess, VibeApiErrorCallback onFailure);

  /**
   * Get the latest version of the accepted terms.
   * Returns null if no valid terms exist. Or if the backend can't be reached an other unknown
   * error occurs. Check for unknown issues before trying to get the latest Version.
   *
   * @param callback to be called with the TermsVersion and error information
   */
  @Deprecated(forRemoval = true)
  default void getLatestVersionOfAcceptedTerms(final VibeApiCallback<TermsVersion> callback) {
    // Forwards to fetchLatestVersionOfAcceptedTerms. A null TermsVersion delivered on success
    // means no valid terms. Errors go to the same callback through its failure side, so callers
    // must check both paths rather than treat null as an error.
    fetchLatestVersionOfAcceptedTerms(callback, callback);
  }

  /**
   * Get the latest version of the accepted terms from the backend.
   *
   * @param onSuccess that is called with the latest version of the accepted terms, or null if no
   *        valid terms exist
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void fetchLatestVersionOfAcceptedTerms(final VibeApiSingleCallback<TermsVersion> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Request a url to the user dashboard to make changes to the user's profile.
   * When you open the url in a web view the user will be signed in automatically.
   *
   * @param onSuccess called on success with the redirect URL
   * @param onFailure called on failure or error
   */
  @Deprecated(forRemoval = true)
  void fetchUserDashboardUrl(final VibeApiSingleCallback<Uri> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Authenticate the user related to the passed dashboard session with Vibe services.
   * Might remove any previous session / authentication.
   *
   * @param session the session token extracted from the provided redirect URI
   * @param onSuccess that is called on success
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void authenticateUserDashboardSession(final String session,
      final VibeApiCompletableCallback onSuccess, final VibeApiErrorCallback onFailure);

  /* ------------------------------------------------------------------------------------------ */
  // region UserPlaces
  /**
   * Fetch the user's saved user places.
   *
   * @param onSuccess to receive the user places
   * @param onFailure to receive any error
   */
  @Deprecated(forRemoval = true)
  default void getUserPlaces(final VibeApiSingleCallback<List<UserPlace>> onSuccess,
      final VibeApiErrorCallback onFailure) {
    // getUserPlaces and fetchUserPlaces take identical parameters. This default makes the old name
    // a pure alias, so overriding fetchUserPlaces changes both.
    fetchUserPlaces(onSuccess, onFailure);
  }

  /**
   * Fetch the user's saved user places.
   *
   * @param onSuccess to receive the user places
   * @param onFailure to receive any error
   */
  @Deprecated(forRemoval = true)
  void fetchUserPlaces(final VibeApiSingleCallback<List<UserPlace>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Create a new UserPlace from a UserPlaceCreate object.
   * After the creation the backend will generate an id for the place.
   *
   * @param newUserPlace for a UserPlaceCreate Object defining the new place.
   * @param onSuccess that is called with the newly created UserPlace
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  void createUserPlace(final UserPlaceCreate newUserPlace,
      final VibeApiSingleCallback<UserPlace> onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Create a new UserPlace from a UserPlaceCreate object.
   * After the creation the backend will generate an id for the place.
   *
   * @param userPlaceCreate for a UserPlaceCreate Object defining the new place.
   * @param onSuccess that is called with the UserPlace that was created
   * @param onFailure that is called when an error occurs
   */
  @Deprecated(forRemoval = true)
  default void addUserPlace(final UserPlaceCreate userPlaceCreate,
      final VibeApiSingleCallback<UserPlace> onSuccess, final VibeApiErrorCallback onFailure) {
    // Alias of createUserPlace with the same arguments in the same order. The created place, with
    // its backend id, comes only from createUserPlace's success handler.
    createUserPlace(userPlaceCreate, onSuccess, onFailure);
  }
  // endregion
}
