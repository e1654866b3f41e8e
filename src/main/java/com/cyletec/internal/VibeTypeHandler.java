/*
 * Handles push data that carries a "vibe_type" key: it reports a campaign push metric with that
 * value as the campaign id, then returns the deletion of the journey entry stored under the same
 * key.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.CampaignPushNotification;

import io.reactivex.rxjava3.core.Completable;

import java.util.Map;

public class VibeTypeHandler implements MetricsSink {

  private final MetricsSink2 metricsTracker;

  private final JourneyStore2 vibeHandler;

  public VibeTypeHandler(JourneyStore2 vibeHandler, MetricsSink2 metricsTracker) {
    this.vibeHandler = vibeHandler;
    this.metricsTracker = metricsTracker;
  }

  @Override
  public final boolean isAccepted(Map data) {
    return data.containsKey("vibe_type");
  }

  @Override
  public final Completable submit(Map<String, String> data) {
    // submit checks for the key itself and does not rely on isAccepted, so data without the key
    // completes with no effect.
    if (!data.containsKey("vibe_type")) {
      return Completable.complete();
    }

    String entityType = data.get("vibe_type");
    // The key can map to null; in that case it also completes with no metric and no deletion.
    if (entityType == null) {
      return Completable.complete();
    }
    CampaignPushNotification notification = new CampaignPushNotification.Builder()
        .setCampaignId(entityType)
        .build();
    // The metric is sent right away, before anyone subscribes to the deletion and whether or not
    // the deletion later succeeds.
    metricsTracker.submitMetric(notification);
    return vibeHandler.deleteByKey(entityType);
  }
}
