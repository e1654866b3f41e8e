package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * A source for sessions, which also allows clearing the current session.
 */
public interface SessionProvider {
    /**
     * Get the current session.
     *
     * @return single emitting the current session
     */
    Single<UploadRecord> getSession();

    /**
     * Clear any session currently in the session source.
     *
     * @return completable emitting when the operation has finished
     */
    Completable clearSession();
}
