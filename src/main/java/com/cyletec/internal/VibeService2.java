package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * A service that can be started and stopped, and delivers ticks while it's running.
 */
public interface VibeService2 {

    /**
     * @return the name of this service.
     */
    String getName();

    /**
     * Starts this service.
     *
     * @return a {@link Completable} representing the start operation.
     */
    Completable start();

    /**
     * Stops this service.
     *
     * @return a {@link Completable} representing the stop operation.
     */
    Completable stop();

    /**
     * @return {@code true} if this service is currently running.
     */
    boolean isRunning();

    /**
     * @return a {@link Observable} representing the ticks delivered from this service.
     */
    Observable<Long> observeTicks();

    /**
     * Fetches the current status of this service.
     *
     * @return a {@link Single} emitting the status of this service.
     */
    Single<FeatureStatus> fetchStatus();

    /**
     * Resets the service state.
     *
     * @return a {@link Completable} representing the reset operation.
     */
    Completable reset();

    /**
     * Flushes data from local storage.
     *
     * @return a {@link Completable} representing the flush operation; completes immediately by
     * default.
     */
    default Completable flush() {
        // Callers may flush any service. Services that store nothing locally inherit this no-op,
        // and the rest override it.
        return Completable.complete();
    }
}
