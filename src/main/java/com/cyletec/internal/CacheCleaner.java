package com.cyletec.internal;

import android.content.Context;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;

import java.util.Set;

/**
 * Controls a group of sensing modules: which of them run, flushing and resetting their data, and
 * the ticks they report.
 */
public interface CacheCleaner {

    /**
     * Flushes the data of every running module.
     */
    Completable clearAll();

    /**
     * Resets every running module.
     */
    Completable clearCache(Context context);

    /**
     * Starts the modules named in keys and stops all others.
     */
    Completable clearKeys(Set<String> keys);

    /**
     * Ticks reported by the modules.
     */
    Flowable<Long> observeCacheSize();
}
