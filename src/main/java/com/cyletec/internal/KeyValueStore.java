package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.Set;

public interface KeyValueStore {

    /**
     * persistEntry takes no argument. load and observe yield MotionState, while keys are plain
     * strings.
     */
    Completable persistEntry();

    Single<MotionState> load();

    Flowable<MotionState> observe();

    Single<Integer> count();

    Completable clear();

    Flowable<Set<String>> observeKeys();

    Completable remove(String key);
}
