package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getFeed sends fixed headers, disables caching and returns the raw Response so status and
 * headers stay readable. fetchFeedWithHeaders takes headers and language per call and yields only
 * the body, erroring on non-2xx.
 */
public interface FeedApi {
    /**
     * Returns the newest Feed.
     */
    @Deprecated(forRemoval = true)
    @GET("v2/feed")
    Single<NudgeGroupsResponse> fetchFeedWithHeaders(
            @Header("X-Vibe-Accept-Content-Templates") String acceptContentTemplates,
            @Header("X-Vibe-Accept-App-Events") String acceptAppEvents,
            @Header("X-Vibe-Accept-Domain-Types") String acceptDomainTypes,
            @Query("language") String language);

    /**
     * Deletes the feed item with the given id.
     */
    @Deprecated(forRemoval = true)
    @DELETE("v2/feed/items/{feedItemId}")
    Single<BaseRecord> deleteFeedItem(@Path("feedItemId") String feedItemId);

    /**
     * Returns the newest Feed.
     */
    @Headers({
            "X-Vibe-Accept-Content-Templates: nudge:2",
            "cache-control: no-cache, no-store"
    })
    @GET("v2/feed")
    Single<Response<GroupsResponse>> getFeed();
}
