/*
 * Reactive data-access contract for stored Pedometer items and ScoredTimestamp keys: counts,
 * limited recent reads, bulk insert and delete, single-key insert and delete, and clearing.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.Pedometer;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface SensingItemDao {
	Single<Integer> countRecent(int limit, long timestamp);

	Single<Integer> count();

	Single<Integer> countAll();

	/**
	 * Takes the same limit and timestamp arguments as countRecent.
	 */
	Single<List<Pedometer>> getRecent(int limit, long timestamp);

	Single<List<Pedometer>> getAll();

	Single<List<ScoredTimestamp>> getAllKeys();

	Completable deleteAll(Collection<Pedometer> items);

	Completable insertAll(Collection<Pedometer> items);

	Completable clear();

	Completable insert(ScoredTimestamp key);

	Completable delete(ScoredTimestamp key);
}
