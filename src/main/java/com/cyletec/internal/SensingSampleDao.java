/*
 * Declares reactive storage for application events: single or batch insert, full or limited reads,
 * counts over all events or over a range.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

import com.cyletec.data.persistence.model.sensing.ApplicationEvent;

public interface SensingSampleDao {

  Completable insert(ApplicationEvent sampleEvent);

  Completable insertAll(Collection<ApplicationEvent> sampleEvents);

  Single<List<ApplicationEvent>> getAll();

  Single<List<ApplicationEvent>> getRange(int limit, long since);

  Single<Integer> countRange(int limit, long since);

  Single<Integer> count();
}
