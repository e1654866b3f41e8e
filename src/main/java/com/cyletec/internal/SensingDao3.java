/*
 * Reactive storage of NetworkState rows, with single and bulk inserts, a full read, and a paged
 * read and count that take the same batchSize and offset pair.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.NetworkState;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface SensingDao3 {

    Completable insert(NetworkState state);

    Completable insertAll(Collection<NetworkState> items);

    Single<List<NetworkState>> getAll();

    Single<List<NetworkState>> getBatch(int batchSize, long offset);

    Single<Integer> countBatch(int batchSize, long offset);
}
