package com.cyletec.internal;

import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit endpoints for journey bookmarks; paths are relative to the client's base URL. Reads use
 * v2 while create and delete use v1.
 */
public interface JourneyBookmarkApi {

  /**
   * no-cache and no-store force a fresh list. Wrapping in Response exposes status and headers to
   * the caller.
   */
  @GET("v2/journey-bookmarks/")
  @Headers("cache-control: no-cache, no-store")
  Single<Response<ListResponse2>> getBookmarks();

  @GET("v2/journey-bookmarks/{bookmarkId}")
  Single<DataResponse> getBookmark(@Path("bookmarkId") String bookmarkId);

  @DELETE("v1/journey-bookmarks/{bookmarkId}")
  Single<BaseRecord> deleteBookmark(@Path("bookmarkId") String bookmarkId);

  @POST("v1/journey-bookmarks/")
  Single<DataResponse> createBookmark(@Body JourneyIntent intent);

  /**
   * The journey-intents endpoints are kept only for the deprecated intent bookmarks.
   */
  @Deprecated(forRemoval = true)
  @POST("v1/journey-intents/")
  Single<IntentBookmarkResponse> createIntentBookmark(@Body VibeJourneyIntentBookmark intent);

  @Deprecated(forRemoval = true)
  @GET("v1/journey-intents/")
  Single<IntentBookmarkList> getIntentBookmarks();

  @Deprecated(forRemoval = true)
  @GET("v1/journey-intents/{bookmarkId}")
  Single<IntentBookmarkResponse> getIntentBookmark(@Path("bookmarkId") String bookmarkId);

  @Deprecated(forRemoval = true)
  @DELETE("v1/journey-intents/{bookmarkId}")
  Single<BaseRecord> deleteIntentBookmark(@Path("bookmarkId") String bookmarkId);
}
