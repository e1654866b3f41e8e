/*
 * Keeps the user profile in step between a remote campaign API, a local record store and a cached
 * photo file. Saving and importing upload to the API, store the profile the server returns and,
 * when a picture is involved, write it to the photo cache afterwards. getProfile first pulls the
 * remote profile when the local store reports data, saving it and its image. It then builds the
 * domain profile from the newest stored record plus any cached photo URI. The deprecated methods
 * pass straight through to older API endpoints.
 */
package com.cyletec.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cyletec.model.domain.account.UserProfile;
import com.cyletec.model.domain.campaign.Community;
import com.cyletec.model.domain.profile.ProfileHighlights;
import com.cyletec.model.domain.campaign.SubscriptionStatus;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;

public class ProfileRepositoryImpl implements ProfileService {
    private final CampaignApi api;
    private final VisitRepository syncStore;
    private final CachedFileStore photoCache;
    private final BitmapUtils bitmapStore;

    public ProfileRepositoryImpl(CampaignApi api, VisitRepository visitRepository,
                                 CachedFileStore cachedFileStore, BitmapUtils bitmapUtils) {
        this.api = api;
        this.syncStore = visitRepository;
        this.photoCache = cachedFileStore;
        this.bitmapStore = bitmapUtils;
    }

    /**
     * Copies the network model into the stored record form, field for field.
     */
    private UserProfile3 toProfileData(UserProfile2 profile) {
        return new UserProfile3("id", profile.getFirstName(), profile.getLastName(),
                profile.isNameVerified(), profile.getEmail(), profile.isEmailVerified(),
                profile.getPhoneNumber(), profile.isPhoneNumberVerified(), profile.getAddress(),
                profile.getLocale(), profile.isAgeConfirmed());
    }

    /**
     * Builds the request from an optional profile and an optional image, then saves the profile
     * the server returns through syncStore. The local record therefore mirrors the server's
     * version rather than the input.
     */
    private Completable uploadProfile(UserProfile profile, Bitmap image) {
        // A null profile is sent as null, which importProfile relies on to upload only an image.
        UserProfile2 userProfile = profile == null ? null : new UserProfile2(profile.getFirstName(),
                profile.getLastName(), profile.isNameVerified(), profile.getEmail(),
                profile.isEmailVerified(), profile.getPhoneNumber(), profile.isPhoneNumberVerified(),
                profile.getAddress(), profile.getLocale(), profile.isAgeConfirmed());
        MultipartBody.Part profileImage = null;
        if (image != null) {
            byte[] data;
            // Try to get the bitmap data
            try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                data = bytes.toByteArray();
            } catch (IOException exc) {
                // The error surfaces only when the returned Completable is subscribed, and nothing
                // is sent to the API.
                return Completable.error(exc);
            }

            // Prepare multipart body
            RequestBody body = RequestBody.create(data, MediaType.parse("image/png"));
            // Sent as form field "image" with file name image.png. When no bitmap is given, this
            // part stays null and the call carries only the profile.
            profileImage = MultipartBody.Part.createFormData("image", "image.png", body);
        }

        // Upload
        return api.uploadProfile(userProfile, profileImage)
                .map(DataResponse2::getData) // Extract returned data
                .map(this::toProfileData)
                .flatMapCompletable(syncStore::saveVisit); // Save to database
    }

    @Override
    public final Completable saveProfile(UserProfile profile) {
        // No image is passed, and cacheImage is not called, so the cached photo is left as it was.
        return uploadProfile(profile, null);
    }

    /**
     * Reads the file only on subscription. A read failure or undecodable data ends the Single with
     * an error instead of emitting a null bitmap.
     */
    private static Single<Bitmap> decodeBitmap(File image) {
        return Single.create(emitter -> {
            Bitmap bitmap;
            // Read given image
            try (FileInputStream inputStream = new FileInputStream(image)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                emitter.onError(e);
                return;
            }
            // Verify image was read
            if (bitmap == null) {
                // BitmapFactory.decodeStream returns null rather than throwing when the bytes are
                // not a decodable image.
                emitter.onError(new IOException("Failure to load image data"));
                return;
            }
            // Success
            emitter.onSuccess(bitmap);
        });
    }

    @Override
    public final Completable saveProfileWithImage(UserProfile profile, File image) {
        // The image is cached only after the upload and the local save complete, so an upload
        // failure leaves the cache untouched.
        return decodeBitmap(image)
                .flatMapCompletable(bitmap -> uploadProfile(profile, bitmap)
                        .andThen(cacheImage(bitmap)));
    }

    @Override
    public final Completable importProfile(File image) {
        // Uploads the image with a null profile, then caches the bitmap the same way as
        // saveProfileWithImage.
        return decodeBitmap(image)
                .flatMapCompletable(bitmap -> uploadProfile(null, bitmap)
                        .andThen(cacheImage(bitmap)));
    }

    /**
     * Sync the latest available profile.
     */
    private Completable syncProfile() {
        // Fetches the remote profile and saves it locally before any image work. The image is then
        // resolved in order. First the profile's image URI is loaded, and any load error is
        // dropped. If that yields nothing, the embedded base64 data is decoded. If there is no
        // data, or it decodes to nothing, cacheImage is called with null. A found bitmap is
        // written by cacheImage. Image failures never fail the sync, but fetch errors other than
        // 404 and save errors do.
        return api.fetchProfile()
                .map(DataResponse2::getData)
                .onErrorResumeNext(error -> {
                    // If profile doesn't exist, we'll get error 404 (not found), treat it as a 'clear'
                    if (error instanceof HttpException && ((HttpException) error).code() == 404) {
                        // UserProfile2.EMPTY is saved and run through the same image steps as a
                        // fetched profile.
                        return Single.just(UserProfile2.EMPTY);
                    }

                    // Something else went wrong, can't recover
                    return Single.error(error);
                })
                .flatMapCompletable(profile -> syncStore.saveVisit(toProfileData(profile))
                        .andThen(Completable.defer(() ->
                                // If profile has a new image link, use it
                                Maybe.fromCallable(profile::getImageUri)
                                        .flatMap(bitmapStore::loadFromUri)
                                        .onErrorComplete()
                                        // Otherwise use the fallback image data, if it exists, else clear the cached image
                                        .switchIfEmpty(
                                                Maybe.fromCallable(profile::getImageData)
                                                        .flatMap(bitmapStore::decodeBase64)
                                                        .switchIfEmpty(cacheImage((Bitmap) null).toMaybe())
                                        )
                                        .flatMapCompletable(this::cacheImage)
                        ).onErrorComplete())); // Image errors are ignored
    }

    /**
     * Empty when the store holds no record. Otherwise the newest record is combined with the
     * cached photo URI.
     */
    private Maybe<UserProfile> loadLocalProfile() {
        return syncStore.getLatest().flatMapSingle(this::toProfile);
    }

    /**
     * A null locale string stays null. Any other string becomes a Locale built from it.
     */
    private SingleSource toProfileWithImage(UserProfile3 profile, Uri imageUri) {
        return Single.just(new UserProfile.Builder()
                .withName(profile.getFirstName(), profile.getLastName(), profile.isNameVerified())
                .withEmail(profile.getEmail(), profile.isEmailVerified())
                .withPhoneNumber(profile.getPhoneNumber(), profile.isPhoneNumberVerified())
                .withAddress(profile.getAddress())
                .withLocale(profile.getLocale() == null ? null : new Locale(profile.getLocale()))
                .withImageUri(imageUri)
                .withAgeConfirmed(profile.isAgeConfirmed())
                .build());
    }

    /**
     * If the photo cache offers no URI, the same fields are built with a null image URI. A profile
     * is produced either way.
     */
    private SingleSource toProfile(UserProfile3 profile) {
        return photoCache.getUri()
                .flatMapSingle(uri -> toProfileWithImage(profile, uri))
                .switchIfEmpty(Single.just(new UserProfile.Builder()
                        .withName(profile.getFirstName(), profile.getLastName(), profile.isNameVerified())
                        .withEmail(profile.getEmail(), profile.isEmailVerified())
                        .withPhoneNumber(profile.getPhoneNumber(), profile.isPhoneNumberVerified())
                        .withAddress(profile.getAddress())
                        .withLocale(profile.getLocale() == null ? null : new Locale(profile.getLocale()))
                        .withImageUri(null)
                        .withAgeConfirmed(profile.isAgeConfirmed())
                        .build()));
    }

    /**
     * Resyncs only when the store reports existing data, then deletes stored records older than
     * the moment this lambda ran. That cutoff is read before syncProfile is subscribed.
     */
    private Completable syncPendingChanges() {
        return syncStore.hasData()
                .flatMapCompletable(profile -> {
                    if (profile) {
                        return syncProfile()
                                .andThen(syncStore.deleteOlderThan(System.currentTimeMillis()));
                    } else {
                        return Completable.complete();
                    }
                });
    }

    /**
     * With a bitmap, writes it through a new photo cache editor and commits. With null, the Maybe
     * is empty and photoCache.commit runs instead, with no editor opened.
     */
    final Completable cacheImage(Bitmap bitmap) {
        return Maybe.fromCallable(() -> bitmap)
                // Fallback when no image is given
                .switchIfEmpty(Completable.defer(photoCache::commit).toMaybe())
                // Store based on given data
                .flatMapCompletable(image ->
                        // Complete when photo was stored
                        Completable.create(emitter -> {
                            // Try-with-resources closes the editor whether or not the write
                            // succeeds. Interruption or an I/O failure in this block is reported
                            // through the emitter.
                            try (CachedFileStore.Editor editor = photoCache.openEditor(TimeUnit.SECONDS)) {
                                // Attempt to store
                                bitmapStore.writeTo(image, editor.get());
                                // Reached only when writeTo returns normally. A failed write skips
                                // the commit and the editor is only closed.
                                editor.commit();
                            } catch (InterruptedException | IOException e) {
                                // Failure
                                emitter.onError(e);
                            }
                            // Success
                            emitter.onComplete();
                        }));
    }

    @Override
    public final Single<UserProfile> getProfile() {
        // The order matters: the sync saves its results before the local read, so the read sees
        // them. An empty local store after that becomes an IllegalStateException.
        return syncPendingChanges()
                .andThen(loadLocalProfile()
                        .switchIfEmpty(Single.error(new IllegalStateException("Unexpected error, profile synced, but no data persisted"))));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable deleteProfile(String customerId) {
        // Only completion matters here; the response body is discarded.
        return api.setSubscriptionStatus(customerId, new SubscriptionPayload(SubscriptionStatus.NOT_SUBSCRIBED))
                .ignoreElement();
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<com.cyletec.model.domain.profile.UserProfile> getProfileWithImage(String customerId,
                                                                                           File image) {
        RequestBody idBody = null;
        // A null id or a null image leaves its request part null.
        if (customerId != null) {
            idBody = RequestBody.create(customerId, MediaType.parse("text/plain"));
        }

        RequestBody imageBody = null;
        if (image != null) {
            imageBody = RequestBody.create(image, MediaType.parse("application/octet-stream"));
        }

        return api.uploadProfileWithImage(idBody, imageBody)
                .flatMap(response -> Single.just(response.getUserProfile()));
    }

    @Override
    public final Single<ProfileHighlights> getHighlights() {
        return api.fetchHighlights().flatMap(response -> Single.just(response.getHighlights()));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<com.cyletec.model.domain.profile.UserProfile> getLegacyProfile() {
        // A 404 becomes a profile built from nulls and zero. Any other error is passed on
        // unchanged.
        return api.fetchLegacyProfile()
                .onErrorResumeNext(error -> {
                    // If profile doesn't exist, we'll get error 404 (not found), treat it as a 'clear'
                    if (error instanceof HttpException && ((HttpException) error).code() == 404) {
                        return Single.just(new UserProfileResponse(new com.cyletec.model.domain.profile.UserProfile(null, null, null, 0L)));
                    }

                    // Something else went wrong, can't recover
                    return Single.error(error);
                })
                .flatMap(response -> Single.just(response.getUserProfile()));
    }


    @Override
    @Deprecated(forRemoval = true)
    public final Single<List<Community>> getCommunities() {
        return api.fetchCommunities()
                .flatMap(response -> Single.just(response.getCommunities()));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable clearProfile(String customerId) {
        // Only completion matters here; the response body is discarded.
        return api.setSubscriptionStatus(customerId, new SubscriptionPayload(SubscriptionStatus.SUBSCRIBED))
                .ignoreElement();
    }
}
