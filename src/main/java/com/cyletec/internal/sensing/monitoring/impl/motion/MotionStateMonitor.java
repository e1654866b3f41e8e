/*
 * Reduces each activity history from the metrics source to its single most likely activity and
 * stores it as a Motion record only when it changes. onStart picks the highest-count activity,
 * excluding tilting and on-foot, and builds a Motion. scan and distinctUntilChanged then drop
 * repeats before the insert. onStop disposes the stream and blocks while inserting an UNKNOWN
 * record with count 0 at the current time.
 */
package com.cyletec.internal.sensing.monitoring.impl.motion;

import com.cyletec.data.model.source.ActivityHistory;
import com.cyletec.data.persistence.model.sensing.Motion;
import com.cyletec.internal.MetricsSource;
import com.cyletec.internal.ActivityType;
import com.cyletec.internal.Clock;
import com.cyletec.internal.ConditionMonitor;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.SensingDao4;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Comparator;

/**
 * This monitor tracks user's most likely activity using {@link MetricsSource} and stores this
 * information as {@link Motion} records
 */
public class MotionStateMonitor extends ConditionMonitor {

	private final MetricsSource activitySource;
	private final SensingDao4 activityStore;
	private final CompositeDisposable disposables = new CompositeDisposable();

	public MotionStateMonitor(
			final SensingDao sensingDao,
			final Clock clock,
			final MetricsSource activitySource,
			final SensingDao4 activityStore) {
		super("motion", sensingDao, clock);
		this.activitySource = activitySource;
		this.activityStore = activityStore;
	}

	/**
	 * Entries of type TILTING or ON_FOOT are dropped and the largest count wins. For example,
	 * STILL 40, ON_FOOT 70 and IN_VEHICLE 55 select IN_VEHICLE 55. An empty or fully filtered
	 * history gives an empty Maybe, so that history produces no record.
	 */
	private static Maybe<ActivityHistory.ActivityEntry> selectMostLikelyActivity(
			final ActivityHistory activityHistory) {
		return Maybe.fromOptional(activityHistory.getActivities()
				.stream()
				.filter(entry -> entry.getType() != ActivityType.TILTING &&
						entry.getType() != ActivityType.ON_FOOT)
				.max(Comparator.comparing(ActivityHistory.ActivityEntry::getCount))
		);
	}

	@Override
	protected final Single<Boolean> checkAvailable() {
		if (this.activitySource.isEnabled()) {
			return Single.just(true);
		}
		return Completable.defer(() -> {
			final RecognitionAvailability status = this.activitySource.provideLogger();
			String status1;
			switch (status) {
				// DISABLED has no case here and is reported as "unknown".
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
				.flatMapMaybe(history -> selectMostLikelyActivity(history)
						.map(activity -> {
							// The clock is read per record. The history timestamp is used when
							// positive, otherwise the current time.
							final long currentTime = this.clock.getEpochMillis();
							return new Motion.Builder(activity.getType())
									.setTimestamp(history.getTimestamp() > 0
											? history.getTimestamp()
											: currentTime)
									.setRecordedAt(currentTime)
									.setCount(activity.getCount())
									.build();
						}))
				.scan((previous, current) -> {
					if (previous.getActivityType() == current.getActivityType() &&
							previous.getConfidence() == current.getConfidence()) {
						return previous;
					}
					else {
						return current;
					}
				})
				.distinctUntilChanged()
				.doOnNext(motion -> motion.getActivityType())
				.flatMapCompletable(this.activityStore::insertSensingRecord)
				.onErrorResumeNext(e -> this.disableWithError("unknown"))
				.subscribeOn(Schedulers.io())
				.subscribe(() -> {
					//no-op
				})
		);
	}

	@Override
	protected final void onStop() {
		this.disposables.clear();
		final long currentTime = this.clock.getEpochMillis();
		// Marks the end of tracking. Because the stream is disposed first, this is the last record
		// written for this run.
		this.activityStore.insertSensingRecord(new Motion.Builder(ActivityType.UNKNOWN)
				.setTimestamp(currentTime)
				.setRecordedAt(currentTime)
				.setCount(0)
				.build()
		).blockingAwait();
	}
}
