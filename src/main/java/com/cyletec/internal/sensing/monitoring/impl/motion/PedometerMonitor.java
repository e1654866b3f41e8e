/*
 * Stores step counter samples through the session controller as ScoredTimestamp values and
 * remembers the last count. pullData re-registers that count with the current time after preparing
 * the source. Each sample from observeValues is converted and registered under the instance lock,
 * which pullData also takes, so the count and its registration stay paired. flush starts the
 * controller and onStop stops it, blocking until done.
 */
package com.cyletec.internal.sensing.monitoring.impl.motion;

import com.cyletec.data.source.motion.StepCounterSource;
import com.cyletec.internal.Clock;
import com.cyletec.internal.ConditionMonitor;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.SessionController;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.ScoredTimestamp;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * This monitor tracks user's pedometer values using {@link StepCounterSource} and stores them
 * through {@link SessionController}, also when data is pulled from the source
 */
public class PedometerMonitor extends ConditionMonitor {

	private final StepCounterSource motionSource;
	private final SessionController stepStore;
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * The step count of the most recent sample; 0 until the first sample arrives. Accessed only
	 * under this instance's lock.
	 */
	private int lastStepCount;

	public PedometerMonitor(
			final SensingDao sensingDao,
			final Clock clock,
			final StepCounterSource motionSource,
			final SessionController stepStore) {
		super("pedometer", sensingDao, clock, true);
		this.motionSource = motionSource;
		this.stepStore = stepStore;
	}

	@Override
	protected final Single<Boolean> checkAvailable() {
		if (this.motionSource.isEnabled()) {
			return Single.just(true);
		}
		return Completable.defer(() -> {
			final RecognitionAvailability status = this.motionSource.checkPrerequisites();
			String status1;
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

	private Completable storeStepSample(final ScoredTimestamp sample) {
		// Updating the count and obtaining the register Completable happen under one lock, so
		// pullData never sees a count without its registration having been requested.
		synchronized (this) {
			this.lastStepCount = sample.getScore();
			return this.stepStore.register(sample);
		}
	}

	@Override
	public final boolean isRunning() {
		return this.motionSource.isEnabled();
	}

	@Override
	public final Completable flush() {
		// Flushing here means starting the step controller; no sample is read.
		return this.stepStore.start();
	}

	@Override
	protected final void onStart() {
		this.disposables.add(this.motionSource
				.observeValues()
				.observeOn(Schedulers.io())
				.map(sample -> {
					// Keeps the sample's own time; only pullData uses the clock.
					final long timestamp = sample.getTimestamp();
					return new ScoredTimestamp(sample.getSteps(), timestamp);
				})
				.flatMapCompletable(this::storeStepSample)
				.onErrorResumeNext(e -> this.disableWithError("unknown"))
				.subscribe(() -> {
					//no-op
				})
		);
	}

	@Override
	protected final void onStop() {
		this.disposables.clear();
		// Blocks the calling thread until the controller has stopped.
		this.stepStore.stop()
				.blockingAwait();
	}

	@Override
	protected final Completable pullData() {
		// The deferred block runs only after prepare completes, so it reads the count as it stands
		// then. A count of 0 skips registering. Otherwise, e.g. 1200, it registers 1200 at the
		// current clock time. An InterruptedException completes quietly; any other error is passed
		// on.
		return this.motionSource.prepare().andThen(Completable.defer(() -> {
			synchronized (this) {
				if (this.lastStepCount == 0) {
					return Completable.complete();
				}
				final long timestamp = this.clock.getEpochMillis();
				return this.stepStore.register(new ScoredTimestamp(lastStepCount, timestamp));
			}
		})).onErrorComplete(throwable -> {
			if (throwable instanceof InterruptedException) {
				return true;
			}
			return false;
		});
	}
}
