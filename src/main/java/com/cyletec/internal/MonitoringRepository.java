/*
 * Exposes monitoring status as streams of flags and vibe state that can emit over time, and the
 * monitoring strategy as a one-shot value.
 */
package com.cyletec.internal;

import com.cyletec.model.api.VibeState;
import com.cyletec.model.api.data.MonitoringStrategy;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

public interface MonitoringRepository {
    Flowable<Boolean> isMonitoringEnabled();

    Flowable<VibeState> getVibeState();

    Flowable<Boolean> isMonitoringActive();

    Flowable<Boolean> isPaused();

    Flowable<Boolean> isRegistered();

    Flowable<Boolean> isForeground();

    Flowable<Boolean> isForegroundOrPaused();

    Single<MonitoringStrategy> getMonitoringStrategy();
}
