/*
 * Translates disruption notification mute settings between the domain state and the remote API.
 * Reads map the API's MuteSetting to a state. Writes turn a state's mute end time into epoch
 * milliseconds in the device's default time zone, with 0 for no end time, and post it. snooze and
 * setEnabled return the state the server sends back, while save discards it.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.disruptions.MuteSetting;
import com.cyletec.model.domain.journey.notification.DisruptionNotificationState;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class DisruptionNotificationRepository implements DisruptionNotificationStore {
    private final DisruptionsApi api;

    public DisruptionNotificationRepository(DisruptionsApi api) {
        this.api = api;
    }

    private DisruptionNotificationState toState(MuteSetting stateDto) {
        if (stateDto.isNotificationsMuted()) {
            Long validUntil = stateDto.getMutedUntil();

            // A muted setting without a positive end time means muted indefinitely, so a write of
            // 0 reads back as MUTED rather than as a mute ending at epoch zero.
            if (validUntil == null || validUntil <= 0) {
                return DisruptionNotificationState.MUTED;
            }

            return new DisruptionNotificationState(LocalDateTime.ofInstant(Instant.ofEpochMilli(validUntil), ZoneId.systemDefault()));
        }

        return DisruptionNotificationState.NOT_MUTED;
    }

    @Override
    public final Single<DisruptionNotificationState> get() {
        return api.getState().map(DisruptionResponse::getData).map(this::toState);
    }

    @Override
    public final Single<DisruptionNotificationState> snooze(LocalDateTime muteUntil) {
        // Both isMuted and the end time come from the state built from muteUntil, so that
        // constructor decides what a null or past time turns into.
        DisruptionNotificationState state = new DisruptionNotificationState(muteUntil);
        long mutedUntil = state.getMutedUntil() == null ? 0L
            : state.getMutedUntil().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return api.postDisruptions(new MuteSetting(state.isMuted(), mutedUntil)).map(DisruptionResponse::getData).map(this::toState);
    }

    @Override
    public final Single<DisruptionNotificationState> setEnabled(boolean enabled) {
        // Each branch sends whatever end time the chosen constant holds; a null end time goes out
        // as 0.
        DisruptionNotificationState state = enabled ? DisruptionNotificationState.NOT_MUTED : DisruptionNotificationState.MUTED;
        long mutedUntil = state.getMutedUntil() == null ? 0L
            : state.getMutedUntil().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return api.postDisruptions(new MuteSetting(state.isMuted(), mutedUntil)).map(DisruptionResponse::getData).map(this::toState);
    }

    @Override
    public final Completable save(DisruptionNotificationState state) {
        long mutedUntil = state.getMutedUntil() == null ? 0L
            : state.getMutedUntil().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        MuteSetting dto = new MuteSetting(state.isMuted(), mutedUntil);

        return api.postDisruptions(dto).ignoreElement();
    }
}
