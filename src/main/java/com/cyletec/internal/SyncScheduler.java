package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

import java.time.Instant;

/**
 * Schedules and runs the upload of sensed data.
 */
public interface SyncScheduler {

    /**
     * Schedules an upload no later than the given instant; null means as soon as allowed.
     */
    Completable syncSince(Instant maximumWait);

    /**
     * Uploads now if due, or always when forced.
     */
    Completable sync(boolean force);

    default Completable sync() {
        return sync(false);
    }
}
