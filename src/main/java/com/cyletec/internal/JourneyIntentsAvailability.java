/*
 * Permission check that reports true once LocalTable.JOURNEY_INTENTS has been saved to the
 * repository. Instances come only from the nested Factory, which holds the repository.
 */
package com.cyletec.internal;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Single;

public class JourneyIntentsAvailability implements PermissionChecker {
	private final JourneyRecordRepository store;

	@Override
	public final Single<Boolean> check(Context context, Bundle flags) {
		// If the save fails, its error propagates and true is never emitted.
		return this.store.save(LocalTable.JOURNEY_INTENTS).andThen(Single.just(true));
	}

	private JourneyIntentsAvailability(JourneyRecordRepository store) {
		this.store = store;
	}

	public static class Factory implements ItemHolder {
		private final JourneyRecordRepository store;

		public Factory(JourneyRecordRepository store) {
			this.store = store;
		}

		@Override
		public final PermissionChecker create() {
			return new JourneyIntentsAvailability(this.store);
		}
	}
}
