/*
 * Reactive store for one DisruptionNotificationState: save completes without a value, while get,
 * snooze (until a local date-time) and setEnabled each emit a state.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.notification.DisruptionNotificationState;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.time.LocalDateTime;

public interface DisruptionNotificationStore {
    Completable save(DisruptionNotificationState state);

    Single<DisruptionNotificationState> get();

    Single<DisruptionNotificationState> snooze(LocalDateTime until);

    Single<DisruptionNotificationState> setEnabled(boolean apply);
}
