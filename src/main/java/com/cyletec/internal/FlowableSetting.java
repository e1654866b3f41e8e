/*
 * Named setting that publishes its values and its enabled flag as Flowable streams.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Flowable;

public interface FlowableSetting<T> {
	String getName();

	Flowable<T> observeValues();

	Flowable<Boolean> observeEnabled();

	/**
	 * Blocks the caller until the first emission; an empty stream counts as disabled.
	 */
	default boolean isEnabled() {
		return observeEnabled().blockingFirst(false);
	}
}
