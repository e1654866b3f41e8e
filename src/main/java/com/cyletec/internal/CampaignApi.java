package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Standard API for retrieving community data and managing the user profile.
 */
public interface CampaignApi {

    /**
     * Returns the communities raw data with the according opt-in state.
     *
     * @return List of available community data with opt-in state.
     */
    @Deprecated(forRemoval = true)
    @GET(value = "v1/communities/")
    Single<CommunityList> fetchCommunities();

    /**
     * Returns the profile information of the user.
     *
     * @return Response object.
     *
     * @see UserProfileResponse Response object.
     */
    @Deprecated(forRemoval = true)
    @GET(value = "v1/profile")
    Single<UserProfileResponse> fetchLegacyProfile();

    /**
     * Updates the profile of the user.
     *
     * @param name
     *         the profile name.
     * @param image
     *         the profile image in bytes.
     *
     * @return Response object.
     *
     * @see UserProfileResponse Response object.
     */
    @Deprecated(forRemoval = true)
    @Multipart
    @POST(value = "v1/profile")
    Single<UserProfileResponse> uploadProfileWithImage(@Part(value = "name") RequestBody name,
                                                       @Part(value = "image\"; filename=\"image.jpg") RequestBody image);

    /**
     * Current profile read. It returns DataResponse2, not the legacy UserProfileResponse.
     */
    @GET(value = "v2/profile")
    Single<DataResponse2> fetchProfile();

    /**
     * Marked for removal. No v2 replacement appears in this interface.
     */
    @Deprecated(forRemoval = true)
    @GET(value = "v1/profile/highlights")
    Single<ProfileHighlightsResponse> fetchHighlights();

    /**
     * Same PATCH path as updateSubscription. Only the body type differs.
     */
    @Deprecated(forRemoval = true)
    @PATCH(value = "v1/communities/{communityId}/subscription")
    Single<BaseRecord> setSubscriptionStatus(@Path(value = "communityId") final String communityId,
                                                  @Body SubscriptionPayload body);

    /**
     * Body is a SubscriptionStatusRequest. communityId is placed into the path.
     */
    @PATCH(value = "v1/communities/{communityId}/subscription")
    Single<BaseRecord> updateSubscription(@Path(value = "communityId") final String communityId,
                                            @Body SubscriptionStatusRequest body);

    @Multipart
    @POST(value = "v2/profile")
    Single<DataResponse2> uploadProfile(@Part(value = "profile") UserProfile2 profile,
                                        @Part MultipartBody.Part file);

    /**
     * The no-cache, no-store header sends every call to the network. With the Response wrapper, a
     * non-2xx status arrives as a value rather than an error, so callers must check it.
     */
    @GET(value = "v2/communities/")
    @Headers(value = { "cache-control: no-cache, no-store" })
    Single<Response<RecordBatch>> getCampaigns();
}
