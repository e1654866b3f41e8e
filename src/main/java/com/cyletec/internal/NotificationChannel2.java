package com.cyletec.internal;

/**
 * CampaignNotificationHandler posts its notifications on CONTEXTUAL_CAMPAIGNS.
 */
public enum NotificationChannel2 {
	/**
	 * Channel for the foreground service.
	 */
	FOREGROUND_SERVICE,

	/**
	 * Channel for contextual campaigns.
	 */
	CONTEXTUAL_CAMPAIGNS
}
