package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import java.util.Collection;

import com.cyletec.data.api.model.metrics.TimestampedMetric;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit interface. postEvents sends the device ID in the x-vibe-device-id header and the
 * metrics collection as the request body.
 */
public interface EventApi {

  /**
   * Post metric events to vibe metrics service.
   *
   * @param deviceId the device ID
   * @param metrics a collection of events
   * @return the response of the service
   */
  @POST("v1/sdk-events")
  Single<BaseRecord> postEvents(@Header("x-vibe-device-id") String deviceId, @Body Collection<TimestampedMetric> metrics);
}
