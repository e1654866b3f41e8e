/*
 * Adapts the disruption notification store to the Disruptions API. Each public method starts a
 * store call and converts the resulting DisruptionNotificationState with toGlobalState. It wraps
 * that in DisruptionsNotificationState and hands the Single to subscribeSingle, with the one
 * callback serving as both success and error receiver. Times cross the boundary as epoch
 * milliseconds and are converted through the system default time zone in both directions, so the
 * stored local date-time depends on the device's zone.
 */
package com.cyletec.vibe.internal;

import static com.cyletec.internal.ApiCallbackUtils.subscribeSingle;

import com.cyletec.internal.DisruptionNotificationStore;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.domain.disruptions.DisruptionsNotificationState;
import com.cyletec.model.domain.disruptions.GlobalDisruptionsNotificationState;
import com.cyletec.model.domain.journey.notification.DisruptionNotificationState;
import com.cyletec.vibe.Disruptions;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

@Deprecated(forRemoval = true)
class DisruptionsImpl implements Disruptions {
    private final DisruptionNotificationStore disruptionService;

    DisruptionsImpl(DisruptionNotificationStore disruptionService) {
        this.disruptionService = disruptionService;
    }

    /**
     * Three outcomes: not muted gives NOT_MUTED, muted with no end time gives MUTED, and muted
     * with an end time gives a state holding that local date-time, read in the system zone, as
     * epoch milliseconds.
     */
    private GlobalDisruptionsNotificationState toGlobalState(DisruptionNotificationState s) {
        if (s.isMuted()) {
            final var mute = s.getMutedUntil();
            return mute == null
                    ? GlobalDisruptionsNotificationState.MUTED
                    : new GlobalDisruptionsNotificationState(
                            mute.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        } else {
            return GlobalDisruptionsNotificationState.NOT_MUTED;
        }
    }

    @Override
    public void getDisruptionNotificationState(VibeApiCallback<DisruptionsNotificationState> callback) {
        subscribeSingle(
                disruptionService.get().map(this::toGlobalState).map(DisruptionsNotificationState::new),
                callback,
                callback
        );
    }

    @Override
    public void setDisruptionNotifications(long postponeUntil, VibeApiCallback<DisruptionsNotificationState> callback) {
        // The epoch-millisecond argument becomes a local date-time in the system zone before
        // snoozing, the inverse of toGlobalState's conversion; in a UTC zone, 0 becomes
        // 1970-01-01T00:00.
        subscribeSingle(
                disruptionService.snooze(
                                LocalDateTime.ofInstant(Instant.ofEpochMilli(postponeUntil), ZoneId.systemDefault())
                        )
                        .map(this::toGlobalState)
                        .map(DisruptionsNotificationState::new),
                callback,
                callback
        );
    }

    @Override
    public void setDisruptionNotifications(boolean enabled, VibeApiCallback<DisruptionsNotificationState> callback) {
        subscribeSingle(
                disruptionService.setEnabled(enabled).map(this::toGlobalState).map(DisruptionsNotificationState::new),
                callback,
                callback
        );
    }
}
