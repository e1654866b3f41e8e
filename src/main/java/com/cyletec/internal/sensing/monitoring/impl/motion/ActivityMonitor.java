/*
 * Stores each activity history from the metrics source as a list of Observation records, one per
 * reported activity. onStart subscribes to the source and sends every history through
 * storeActivities. On error it reports "unknown", which ends the subscription. onStop disposes the
 * stream and then blocks while ActivityHistory.EMPTY goes through the same store path.
 */
package com.cyletec.internal.sensing.monitoring.impl.motion;

import com.cyletec.data.model.source.ActivityHistory;
import com.cyletec.internal.MetricsSource;
import com.cyletec.internal.Clock;
import com.cyletec.internal.ConditionMonitor;
import com.cyletec.internal.Observation;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.SensingDao4;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * This monitor tracks user's activities using {@link MetricsSource} and stores this
 * information as {@link Observation} records
 */
public class ActivityMonitor extends ConditionMonitor {

	private final MetricsSource activitySource;
	private final SensingDao4 activityStore;
	private final CompositeDisposable disposables = new CompositeDisposable();

	public ActivityMonitor(
			final SensingDao sensingDao,
			final Clock clock,
			final MetricsSource activitySource,
			final SensingDao4 activityStore) {
		super("activity", sensingDao, clock);
		this.activitySource = activitySource;
		this.activityStore = activityStore;
	}

	/**
	 * The clock is read once, so all entries of one history share the same recorded time. The
	 * history timestamp is used when positive, else that time; e.g. timestamp 0 with clock 5000
	 * gives 5000 for both. Each entry's count becomes its confidence, and the whole list is passed
	 * in a single store call, even when it is empty.
	 */
	private Completable storeActivities(final ActivityHistory activityHistory) {
		final long currentTime = this.clock.getEpochMillis();
		return Observable.fromIterable(activityHistory.getActivities())
				.map(entry -> new Observation.Builder(entry.getType())
						.setTimestamp(activityHistory.getTimestamp() > 0
								? activityHistory.getTimestamp()
								: currentTime)
						.setRecordedTimestamp(currentTime)
						.setConfidence(entry.getCount())
						.build())
				.toList()
				.flatMapCompletable(this.activityStore::deleteDataPoints);
	}

	@Override
	protected final Single<Boolean> checkAvailable() {
		if (this.activitySource.isEnabled()) {
			return Single.just(true);
		}
		return Completable.defer(() -> {
			final RecognitionAvailability status = this.activitySource.provideLogger();
			String status1;
			// DISABLED is not listed here, so it is reported as "unknown".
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
		return this.activitySource.isEnabled();
	}

	@Override
	protected final void onStart() {
		this.disposables.add(this.activitySource
				.observeValues()
				.flatMapCompletable(this::storeActivities)
				.onErrorResumeNext(error -> this.disableWithError("unknown"))
				.subscribeOn(Schedulers.io())
				.subscribe(() -> {
					//no-op
				})
		);
	}

	@Override
	protected final void onStop() {
		this.disposables.clear();
		// Runs after the stream is disposed, so this write cannot interleave with a stream write.
		// It blocks the calling thread until the store completes.
		this.storeActivities(ActivityHistory.EMPTY).blockingAwait();
	}
}
