package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.Set;

public interface KeyValueStore {

    /**
     * flush takes no argument. load and observe yield BeaconConfig, while keys are plain
     * strings.
     */
    Completable flush();

    Single<BeaconConfig> load();

    Flowable<BeaconConfig> observe();

    Single<Integer> count();

    Completable clear();

    Flowable<Set<String>> observeKeys();

    Completable remove(String key);
}
