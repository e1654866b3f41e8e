package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.Visit;

import io.reactivex.rxjava3.core.Completable;

/**
 * Contract for keeping the locally stored sensing region in step with incoming visits.
 */
public interface SensingSync {
	/**
	 * Stores the given visit and its region locally, unless the stored region
	 * already matches the visit.
	 *
	 * @param event the visit to store
	 * @return a completable which signals when the visit has been stored
	 */
	Completable sync(Visit event);

	/**
	 * Records a visit for the currently stored region, if there is one.
	 *
	 * @return {@link Completable} that finishes when the record has been stored.
	 */
	Completable syncAll();
}
