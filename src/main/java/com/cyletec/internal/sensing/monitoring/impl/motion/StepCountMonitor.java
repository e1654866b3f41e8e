/*
 * Inserts step counter values from the source directly into the record sink, with no conversion.
 * onStart subscribes on io. Any error reports "unknown" and ends the subscription until the next
 * onStart. flush only prepares the source and ignores its errors.
 */
package com.cyletec.internal.sensing.monitoring.impl.motion;

import com.cyletec.data.source.motion.StepCounterSource;
import com.cyletec.internal.Clock;
import com.cyletec.internal.ConditionMonitor;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.RecordDao;
import com.cyletec.internal.SensingDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * This monitor tracks user's pedometer values using {@link StepCounterSource} and stores them
 * through {@link RecordDao}
 */
public class StepCountMonitor extends ConditionMonitor {

	private final StepCounterSource motionSource;
	private final RecordDao stepSink;
	private final CompositeDisposable disposables = new CompositeDisposable();

	public StepCountMonitor(
			final SensingDao sensingDao,
			final Clock clock,
			final StepCounterSource motionSource,
			final RecordDao stepSink) {
		super("steps", sensingDao, clock);
		this.motionSource = motionSource;
		this.stepSink = stepSink;
	}

	@Override
	protected final Single<Boolean> checkAvailable() {
		if (this.motionSource.isEnabled()) {
			return Single.just(true);
		}
		return Completable.defer(() -> {
			final RecognitionAvailability status = this.motionSource.checkPrerequisites();
			String status1;
			// DISABLED is not listed, so it maps to "unknown"; e.g. MISSING_PERMISSION gives
			// "denied".
			switch (status) {
				case NOT_AVAILABLE:
					status1 = "unavailable";
					break;
				case MISSING_PERMISSION:
					status1 = "denied";
					break;
				default:
					status1 = "unknown";
			}
			return this.disableWithError(status1);
		}).andThen(Single.just(false));
	}

	@Override
	public final boolean isRunning() {
		return this.motionSource.isEnabled();
	}

	@Override
	public final Completable flush() {
		// The predicate accepts every error, so flush always completes even when preparing the
		// source fails.
		return this.motionSource.prepare()
				.onErrorComplete(error -> true);
	}

	@Override
	protected final void onStart() {
		// Each emitted value goes straight to the sink; insertion order follows emission order.
		this.disposables.add(this.motionSource
				.observeValues()
				.observeOn(Schedulers.io())
				.flatMapCompletable(this.stepSink::insert)
				.onErrorResumeNext(e -> this.disableWithError("unknown"))
				.subscribe(() -> {
					//no-op
				})
		);
	}

	@Override
	protected final void onStop() {
		this.disposables.clear();
	}
}
