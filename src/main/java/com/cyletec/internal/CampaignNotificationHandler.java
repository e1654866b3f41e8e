/*
 * Accepts push data maps that carry a title or message key and, when notifications are enabled,
 * turns them into a contextual-campaign notification followed by a rich-push metric. isAccepted
 * only checks that a key is present, and submit does the real filtering. submit returns a
 * Completable that does nothing until subscribed: it posts the notification through the builder
 * first, then hands the metric to the metrics sink. The enabled check runs when submit is called,
 * not when the Completable is subscribed.
 */
package com.cyletec.internal;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cyletec.data.api.model.metrics.RichPushNotificationMetric;
import com.cyletec.data.model.notification.NotificationContent;
import com.cyletec.data.model.notification.Notification2;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Map;
import java.util.Objects;

/**
 * Turns message data with a title or message into a campaign notification and reports a metric
 * for it.
 *
 */
public class CampaignNotificationHandler implements MetricsSink {

	@NonNull
	private final NotificationBuilder notificationRepository;

	@NonNull
	private final EnableState notifier;

	@NonNull
	private final MetricsSink2 scheduler;

	/**
	 * Injects the acceptable dependencies.
	 *
	 * @param notifier tells whether notifications are enabled.
	 * @param notificationBuilder shows the notifications.
	 * @param scheduler source for metrics.
	 */
	public CampaignNotificationHandler(
			@NonNull final EnableState notifier,
			@NonNull final NotificationBuilder notificationBuilder,
			@NonNull final MetricsSink2 scheduler) {
		this.notifier = notifier;
		this.notificationRepository = notificationBuilder;
		this.scheduler = scheduler;
	}


	private void postNotification(@NonNull final NotificationContent.ContentBuilder content) {
		// The notification id is the current time cast to int, which keeps only the low 32 bits,
		// so the id can be negative.
		Notification2 notification = new Notification2
				.NotificationBuilder(NotificationChannel2.CONTEXTUAL_CAMPAIGNS,
				(int) System.currentTimeMillis())
				.setContent(content.build())
				.setTitle("recommendation")
				.build();
		notificationRepository.buildNotification(notification, true);
	}

	@Override
	public final boolean isAccepted(@NonNull final Map<String, String> data) {
		// Only key presence counts: {"title": ""} is accepted, yet submit then finds both texts
		// empty and completes without posting.
		return data.containsKey("title") || data.containsKey("message");
	}

	@NonNull
	@Override
	public final Completable submit(@NonNull final Map<String, String> data) {
		if (notifier.isEnabled()) {
			String titleKey = "title";
			// Missing keys become empty strings, so the emptiness check below treats absent and
			// blank values the same way.
			String transTitle = Objects.requireNonNullElse(data.get(titleKey), "");
			String transMessage = Objects.requireNonNullElse(data.get("message"), "");
			if (!transTitle.isEmpty() || !transMessage.isEmpty()) {
				NotificationContent.ContentBuilder contentBuilder =
						new NotificationContent.ContentBuilder(transTitle, transMessage);
				String imageStr = data.get("imageUrl");
				if (imageStr != null) {
					contentBuilder.setImage(Uri.parse(imageStr), data.get("imageDescription"));
				}
				String linkStr = data.get("action");
				if (linkStr != null) {
					contentBuilder.setLinkUri(Uri.parse(linkStr));
				}

				// The metric is submitted only after postNotification returns; if posting throws,
				// the error ends the chain and no metric is sent.
				return Completable.fromAction(() -> postNotification(contentBuilder))
						.andThen(scheduler.submitMetrics(() ->
								Single.just(new RichPushNotificationMetric.Builder()
										.withTitleAndBody(transTitle, transMessage)
										.build())));
			}
		}
		return Completable.complete();
	}
}
