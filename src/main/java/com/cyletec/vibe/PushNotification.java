package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.journey.notification.DisruptionNotificationState;

import java.util.Map;

/**
 * Interface providing methods related to push messages and notification settings
 */
public interface PushNotification {
    /**
     * Reads the disruption notification state.
     *
     * @param callback      callback for successful completion. Called with the current {@link
     *                      DisruptionNotificationState}.
     * @param errorCallback callback for error handling. Called with exception indicating error.
     */
    void fetchDisruptionNotificationState(VibeApiSingleCallback<DisruptionNotificationState> callback,
                                          VibeApiErrorCallback errorCallback);

    /**
     * Hands a received push message to the SDK.
     *
     * @param eventName       the name of the event, e.g. the sender of the push message
     * @param eventProperties the data of the push message
     * @return true if the message is meant for the SDK and is handled by it, false otherwise
     */
    boolean handlePush(String eventName, Map<String, String> eventProperties);

    /**
     * Saves the disruption notification state.
     *
     * @param state         the new state
     * @param callback      callback for successful completion.
     * @param errorCallback callback for error handling. Called with exception indicating error.
     */
    void updateDisruptionNotificationState(DisruptionNotificationState state,
                                           VibeApiCompletableCallback callback,
                                           VibeApiErrorCallback errorCallback);

    /**
     * Updates the push token the backend sends push messages to.
     *
     * @param token the push token
     */
    void updatePushToken(String token);
}
