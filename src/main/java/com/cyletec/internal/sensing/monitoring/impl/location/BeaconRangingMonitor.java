/*
 * Stores beacon ranging batches reported by the sync source and schedules ranging again when the
 * start-ranging broadcast arrives. onStart registers the broadcast receiver and subscribes to the
 * source's batches. Each batch runs through storeRanging, which writes a started event, the batch
 * entries and an ended event inside one transactor call, then records the monitor timestamp. The
 * receiver calls sharedRanging, which loads the ranging config and schedules a sync. Broadcasts
 * that arrive while a scheduling is still in flight reuse the same Completable, held in
 * pendingRanging under the instance lock. onStop undoes registration and subscriptions.
 */
package com.cyletec.internal.sensing.monitoring.impl.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyletec.data.persistence.model.sensing.ApplicationEvent;
import com.cyletec.internal.AppEventType;
import com.cyletec.internal.Clock;
import com.cyletec.internal.CompletableTask;
import com.cyletec.internal.ConditionMonitor;
import com.cyletec.internal.ContextProvider;
import com.cyletec.internal.FeatureStatus;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.SensingBatch;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.SensingDataStore;
import com.cyletec.internal.SensingSampleDao;
import com.cyletec.internal.SyncSource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Monitor that stores the beacon ranging results reported by {@link SyncSource} and
 * reschedules ranging when the start ranging broadcast is received.
 */
public class BeaconRangingMonitor extends ConditionMonitor {

	private final ContextProvider contextProvider;
	private final CompletableTask transactor;
	private final KeyValueStore beaconRanger;
	private final SyncSource availability;
	private final SensingDataStore beaconStore;
	private final SensingSampleDao eventStore;
	/**
	 * Holds the batch subscription and every receiver-triggered scheduling; onStop clears it,
	 * which disposes them but leaves the container usable for a later onStart.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * True only between registerReceiver in onStart and unregisterReceiver in onStop, so onStop
	 * unregisters at most once per start.
	 */
	private boolean rangingStarted;
	/**
	 * The scheduling currently in flight, or null when none; read and written only while holding
	 * this instance's lock.
	 */
	private Completable pendingRanging;
	private final BroadcastReceiver rangingReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String actual = BeaconRangingMonitor.this.simpleName;
			intent.toString();
			// Only the start-ranging action leads to scheduling; any other action is ignored.
			if ("com.cyletec.beacon.action.start_ranging".equals(intent.getAction())) {
				final String actual1 = BeaconRangingMonitor.this.simpleName;
				// sharedRanging() itself runs at once on the receiver's thread, including its
				// blocking status read; subscribeOn moves only the subscription to the returned
				// Completable onto io. Success and failure are both ignored.
				disposables.add(BeaconRangingMonitor.this.sharedRanging()
						.subscribeOn(Schedulers.io())
						.subscribe(() -> {
							final String simpleName =
									BeaconRangingMonitor.this.simpleName;
						}, error -> {
							final String simpleName =
									BeaconRangingMonitor.this.simpleName;
						}));
			}
			else {
				final String actual2 = BeaconRangingMonitor.this.simpleName;
				intent.getAction();
			}
		}
	};

	public BeaconRangingMonitor(
			final SensingDao sensingDao,
			final Clock clock,
			final SyncSource availability,
			final SensingDataStore beaconStore,
			final SensingSampleDao eventStore,
			final CompletableTask transactor,
			final KeyValueStore beaconRanger,
			final ContextProvider contextProvider) {
		super("beacons", sensingDao, clock);
		this.contextProvider = contextProvider;
		this.availability = availability;
		this.beaconStore = beaconStore;
		this.eventStore = eventStore;
		this.transactor = transactor;
		this.beaconRanger = beaconRanger;
	}

	@Override
	protected final Single<Boolean> checkAvailable() {
		// When the source is already enabled, true is returned without reporting any status.
		if (this.availability.isEnabled()) {
			return Single.just(true);
		}
		// Deferred so the availability is read at subscription time. It is mapped to a reason for
		// disableWithError, e.g. MISSING_PERMISSION gives "denied", and false is emitted once that
		// completes.
		return Completable.defer(() -> {
			final RecognitionAvailability status = this.availability.getTracker();
			String status1;
			switch (status) {
				case NOT_AVAILABLE:
					status1 = "unavailable";
					break;
				case MISSING_PERMISSION:
					status1 = "denied";
					break;
				case DISABLED:
					status1 = "disabled";
					break;
				default:
					status1 = "unknown";
			}
			return this.disableWithError(status1);
		}).andThen(Single.just(false));
	}

	/**
	 * The started and ended events carry the batch's own start and end times rather than the
	 * clock's. All three writes are built inside the transactor supplier so they run in a fixed
	 * order, and recordTimestamp runs only after they complete.
	 */
	private Completable storeRanging(final com.cyletec.internal.SensingBatch beaconRanging) {
		beaconRanging.getEntries().size();
		final ApplicationEvent start = new ApplicationEvent.Builder(AppEventType.BEACON_RANGING_STARTED)
				.setTimestamp(beaconRanging.getStartTime())
				.build();
		final ApplicationEvent end =
				new ApplicationEvent.Builder(AppEventType.BEACON_RANGING_ENDED)
						.setTimestamp(beaconRanging.getEndTime())
						.build();
		return this.transactor.fromSupplier(() -> this.eventStore.insert(start)
						.andThen(this.beaconStore.deleteRecords(beaconRanging.getEntries()))
						.andThen(this.eventStore.insert(end))
		).andThen(this.recordTimestamp());
	}

	private Completable sharedRanging() {
		// Blocks the caller until the feature status is known. Any status other than ENABLED
		// completes at once without scheduling.
		if (FeatureStatus.ENABLED == this.fetchStatus().blockingGet()) {
			synchronized (this) {
				// The first caller builds the pipeline; callers arriving before it terminates get
				// the same instance.
				if (this.pendingRanging == null) {
					this.pendingRanging = this.beaconRanger.load()
							.flatMapCompletable(config -> this.availability.scheduleSync(
									config.getKnownBeacons(),
									config.getBeaconRangingInterval()
							))
							.toObservable()
							.doOnTerminate(() -> {
								// Clearing on completion or error lets the next broadcast build a
								// fresh scheduling. The lock is needed because another thread may
								// be checking the field at the same moment.
								synchronized (this) {
									this.pendingRanging = null;
								}
							})
							.share()
							.ignoreElements();
				}
				return this.pendingRanging;
			}
		}
		return Completable.complete();
	}

	@Override
	public final boolean isRunning() {
		// Reflects the source's state, not whether onStart has run.
		return this.availability.isEnabled();
	}

	@Override
	protected final void onStart() {
		// The receiver is registered before the flag is set, so onStop's guard matches what was
		// actually registered.
		this.contextProvider.getContext().registerReceiver(this.rangingReceiver,
				new IntentFilter("com.cyletec.beacon.action.start_ranging")
		);
		this.rangingStarted = true;

		// A failed store is mapped to completion. That ends this subscription, so later batches
		// are not stored until onStart subscribes again.
		this.disposables.add(this.availability
				.observeValues()
				.subscribeOn(Schedulers.io())
				.flatMapCompletable(this::storeRanging)
				.onErrorResumeNext(error -> Completable.fromAction(() -> {
					//no-op
				}))
				.subscribe(() -> {
					//no-op
				})
		);
	}

	@Override
	protected final void onStop() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// call is guarded by the flag and that exception is also caught.
		if (this.rangingStarted) {
			try {
				this.contextProvider.getContext().unregisterReceiver(this.rangingReceiver);
			}
			catch (final IllegalArgumentException ignored) {
				//no-op
			}
			this.rangingStarted = false;
		}

		this.disposables.clear();
	}
}
