package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

/**
 * Used to track changes in the journey session.
 */
public interface SessionController {
    /**
     * Starts a new journey session.
     *
     * @return {@link Completable} which completes when the journey session has been started.
     */
    Completable start();

    /**
     * Registers the {@link ScoredTimestamp} for the journey session.
     *
     * @param moment timestamp and score descriptor
     * @return {@link Completable} which will complete when the timestamp has been registered.
     */
    Completable register(ScoredTimestamp moment);

    /**
     * Registers the moment when the journey session stopped.
     *
     * @return {@link Completable} which will complete
     */
    Completable stop();
}
