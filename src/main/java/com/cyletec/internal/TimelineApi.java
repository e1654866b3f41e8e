/*
 * Retrofit declaration of the timeline HTTP endpoints: list the timeline with free-form query
 * parameters, fetch one item by id, and post JSON feedback for an item.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.timeline.TimelineResponse;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface TimelineApi {
	@GET("/v1/timeline")
	Single<TimelineResponse> getTimeline(@QueryMap Map<String, String> params);

	@GET("/v1/timeline/{id}")
	Single<TimelineActivityResponse> getTimelineItem(@Path("id") String id);

	/**
	 * id fills the {timelineItemId} path segment, and the reply is read as a plain BaseRecord.
	 */
	@POST("/v1/timeline/{timelineItemId}/feedback")
	@Headers({"content-type: application/json"})
	Single<BaseRecord> postFeedback(@Path("timelineItemId") String id, @Body ValidationResult feedback);
}
