package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.domain.disruptions.DisruptionsNotificationState;

/**
 * Interface providing methods related to disruption notifications
 */
@Deprecated(forRemoval = true)
public interface Disruptions {
    /**
     * Reads the disruption notification state.
     *
     * @param callback callback for the {@link DisruptionsNotificationState} and for error handling.
     */
    void getDisruptionNotificationState(VibeApiCallback<DisruptionsNotificationState> callback);

    /**
     * Mutes disruption notifications until the given time.
     *
     * @param postponeUntil end of the mute, in epoch milliseconds
     * @param callback      callback for the new {@link DisruptionsNotificationState} and for error
     *                      handling.
     */
    void setDisruptionNotifications(long postponeUntil, VibeApiCallback<DisruptionsNotificationState> callback);

    /**
     * Enables or disables disruption notifications.
     *
     * @param enabled  true to enable disruption notifications
     * @param callback callback for the new {@link DisruptionsNotificationState} and for error
     *                 handling.
     */
    void setDisruptionNotifications(boolean enabled, VibeApiCallback<DisruptionsNotificationState> callback);
}
