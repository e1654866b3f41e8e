/*
 * Runs pressure sensing as a named monitor: on start, it stores each reading from the source
 * through the event DAO on an IO thread, and on stop it drops that subscription. When the source
 * is disabled, starting or checking availability marks the monitor disabled with reason
 * "unavailable".
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PressureSensing extends ConditionMonitor {

    private final SensorStreamImpl pressureSource;

    private final SensingEventDao pressureHandler;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public PressureSensing(
            final SensingDao sensingRepository,
            final Clock clock,
            final SensorStreamImpl pressureSource,
            final SensingEventDao pressureHandler
    ) {
        super("pressure", sensingRepository, clock);

        this.pressureSource = pressureSource;
        this.pressureHandler = pressureHandler;
    }

    @Override
    protected final void onStart() {
        if (pressureSource.isEnabled()) {
            // A failed insert or a source error ends the stream and disables the monitor with
            // reason "unknown".
            subscriptions.add(
                    pressureSource.observeValues()
                            .flatMapCompletable(pressureHandler::insert)
                            .onErrorResumeNext(error -> disableWithError("unknown"))
                            .subscribeOn(Schedulers.io())
                            .subscribe(() -> {})
            );
        } else {
            // Blocks the calling thread until the disable has been recorded.
            disableWithError("unavailable").blockingAwait();
        }
    }

    @Override
    protected final void onStop() {
        subscriptions.clear();
    }

    @Override
    public final Single<Boolean> checkAvailable() {
        if (pressureSource.isEnabled()) {
            return Single.just(true);
        }

        return disableWithError("unavailable").andThen(Single.just(false));
    }

    @Override
    public final boolean isRunning() {
        // Reports the source's state, not whether a subscription is active.
        return pressureSource.isEnabled();
    }
}
