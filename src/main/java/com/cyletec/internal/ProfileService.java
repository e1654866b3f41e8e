package com.cyletec.internal;

import com.cyletec.model.domain.account.UserProfile;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.profile.ProfileHighlights;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.util.List;

/**
 * The user's profile on the backend, with a local copy and the cached profile image.
 */
public interface ProfileService {

    Completable saveProfile(UserProfile profile);

    Completable saveProfileWithImage(UserProfile profile, File image);

    /**
     * Uploads only the image.
     */
    Completable importProfile(File image);

    /**
     * The profile, synced from the backend first.
     */
    Single<UserProfile> getProfile();

    Single<ProfileHighlights> getHighlights();

    @Deprecated(forRemoval = true)
    Completable deleteProfile(String customerId);

    @Deprecated(forRemoval = true)
    Single<com.cyletec.model.domain.profile.UserProfile> getProfileWithImage(String customerId, File image);

    @Deprecated(forRemoval = true)
    Single<com.cyletec.model.domain.profile.UserProfile> getLegacyProfile();

    @Deprecated(forRemoval = true)
    Single<List<Community>> getCommunities();

    @Deprecated(forRemoval = true)
    Completable clearProfile(String customerId);
}
