/*
 * Exposes a user state tracker as a session source and keeps one subscription to the foreground
 * flag alive until release. The flag is observed on the computation scheduler, but its handler
 * does nothing, so only the disposal in release has an effect.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Holds the user state tracker and observes the monitoring flag.
 */
public final class StateObserver implements SessionSource {

    private final UserStateTracker state;

    /**
     * Holds the foreground subscription; once release disposes it, anything added later is
     * disposed at once.
     */
    private final CompositeDisposable modulePipeline;

    public StateObserver(MonitoringRepository monitoringRepository,
                         UserStateTracker tracker) {
        this.modulePipeline = new CompositeDisposable();
        this.state = tracker;

        // No error handler is given, so an error from isForeground goes to RxJava's global error
        // handler.
        modulePipeline.add(
                monitoringRepository
                        .isForeground()
                        .subscribeOn(Schedulers.computation())
                        .subscribe(this::onStateChanged)
        );
    }

    // Changes of the flag are currently ignored.
    private void onStateChanged(boolean flagD) {
    }

    @Override
    public final UserStateTracker getSnapshot() {
        return state;
    }

    @Override
    public final void release() {
        modulePipeline.dispose();
    }
}
