package com.cyletec.internal.sensing.impl;

import android.content.Context;

import com.cyletec.internal.FeatureController;
import com.cyletec.internal.ScanMode;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.SensingState2;
import com.cyletec.internal.SettingsStore;
import com.cyletec.internal.WorkScheduler;
import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.internal.sensing.location.ModeSensor;
import com.cyletec.internal.sensing.location.TransitNodeLocationTracker;
import com.cyletec.internal.SensingProcessor;
import com.cyletec.internal.SyncScheduler;
import com.cyletec.internal.ActivityState;
import com.cyletec.internal.CacheCleaner;
import com.cyletec.internal.SyncManager;
import com.cyletec.internal.Ticker;
import com.cyletec.service.source.ActivityForegroundTracker;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeEmitter;
import io.reactivex.rxjava3.core.MaybeOnSubscribe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The state runs STOPPED, then PAUSED in startAll, then SENSING in resumeIfPaused; stopIfActive
 * returns it to PAUSED and stopFrom to STOPPED.
 */
public final class SensingController implements SensingProcessor {
	private final CompositeDisposable sensorSubscriptions;
	private final CompositeDisposable timerSubscriptions;
	private final CompositeDisposable requestSubscriptions;
	private final BehaviorSubject<SensingState2> statusSubject;
	private final SettingsStore recorder;
	private final LocationSensor locationSensor;
	private final TransitNodeLocationTracker activitySensor;
	private final CacheCleaner sensingSource;
	private final FeatureController sensingConfig;
	private final SyncScheduler sensingTrigger;
	private final KeyValueStore sensingStore;
	private final Ticker sensingEvents;
	private final WorkScheduler workScheduler;
	private final BehaviorSubject<ScanMode> modeSubject;
	private final PublishSubject<Long> tickSubject;

	/**
	 * A failed location fetch is ignored so clearAll still runs.
	 */
	private final CompletableSource onTick(Long aLong) {
		return (this.locationSensor).fetchLastLocation().onErrorComplete().andThen((this.sensingSource).clearAll());
	}

	private final void pause() {
		this.statusSubject.onNext(SensingState2.PAUSED);
	}

	private final void startSensing() {
		this.statusSubject.onNext(SensingState2.SENSING);
	}

	private final void startAll() {
		synchronized(this) {
			// PAUSED is published before the config subscription below, so setSensingEnabled(true)
			// finds PAUSED and resumes; with STOPPED it would do nothing.
			this.statusSubject.onNext(SensingState2.PAUSED);
			this.sensorSubscriptions.add(this.sensingEvents.getTicks().observeOn(Schedulers.computation()).flatMapCompletable(new Function<Long, CompletableSource>() {
				@Override
				public CompletableSource apply(Long it) {
					// A failing forward is ignored so the tick subscription survives.
					return Completable.fromAction(() -> tickSubject.onNext(it)).onErrorComplete(error -> true);
				}
			}).subscribe(() -> {
				
			} ));
			this.sensorSubscriptions.add(this.observeSensingMode().subscribeOn(Schedulers.io()).subscribe(() -> {
				
			} ));
			// While in the foreground, emit a tick every 10 seconds
			this.sensorSubscriptions.add(ActivityForegroundTracker.observeForeground().flatMapCompletable((new Function<Boolean, CompletableSource>() {
				@Override
				public CompletableSource apply(Boolean it) {
					return Completable.fromAction(() -> {
						if(it) {
							// Observable.timer emits 0L, so every foreground tick carries 0 and
							// comes every 10 seconds. Each true emission adds one more timer;
							// timers end only on a false emission or a stop.
							timerSubscriptions.add(Observable.timer(10, TimeUnit.SECONDS).flatMapCompletable(latest -> Completable.fromAction(() -> tickSubject.onNext(latest))).repeat().subscribeOn(Schedulers.computation()).subscribe());
						} else {
							// This uses clear rather than dispose, so the container still accepts
							// timers in the next foreground period.
							timerSubscriptions.clear();
						}
					});
				}
			})).subscribeOn(Schedulers.computation()).subscribe());
			this.sensingConfig.setEnabled(true);
			this.sensorSubscriptions.add((this.sensingConfig.observeEnabled().flatMapCompletable(this::setSensingEnabled)).subscribeOn(Schedulers.computation()).subscribe());
		}
	}

	private final void stopLocationSensors() {
		synchronized(this) {
			Stream.of(new ModeSensor[]{this.activitySensor, this.locationSensor}).forEach(sensor -> sensor.save(ScanMode.OFF));
			this.statusSubject.onNext(SensingState2.STOPPED);
		}
	}

	/**
	 * When already STOPPED nothing happens, so repeated stops are harmless. Otherwise the order
	 * is: disable, drop ticks and mode updates, pause, switch the sensors off, clear the store,
	 * cancel jobs, publish OFF. The three clears run when this method is called, before the result
	 * is subscribed.
	 */
	private final CompletableSource stopFrom(SensingState2 it) {
		if(SensingState2.STOPPED == it) {
			return Completable.complete();
		} else {
			this.sensingConfig.setEnabled(false);
			this.sensorSubscriptions.clear();
			this.timerSubscriptions.clear();
			// stopIfActive has to run before the sensors are stopped: once the state is STOPPED it
			// returns at once and the request subscriptions would stay open.
			Completable stopLocationSensors = stopIfActive().andThen(Completable.fromAction(this::stopLocationSensors));
			Completable clearCacheStorage = this.sensingStore.clear();
			CompletableSource[] cancelJobsCompletable = new CompletableSource[2];
			WorkScheduler workScheduler = this.workScheduler;
			cancelJobsCompletable[0] = workScheduler.cancelWorkByTag("com.cyletec.jobs.SensingDaemonWorker");
			cancelJobsCompletable[1] = Completable.mergeArray(workScheduler.cancelWorkByTag("com.cyletec.jobs.UploadWorker"), workScheduler.cancelWorkByTag("com.cyletec.jobs.UploadWorker.SingleShot"));
			Completable updateStatus = stopLocationSensors.andThen(clearCacheStorage);
			// OFF is published last, only after all cancellations complete; an error in an earlier
			// step skips it.
			return updateStatus.andThen(Completable.mergeArray(cancelJobsCompletable)).andThen(Completable.fromAction(() -> modeSubject.onNext(ScanMode.OFF)));
		}
	}

	public SensingController(SettingsStore recorder, LocationSensor locationSensor, TransitNodeLocationTracker activitySensor, CacheCleaner sensingSource, FeatureController sensingConfig, SyncManager sensingTrigger, KeyValueStore sensingStore, Ticker sensingEvents, WorkScheduler workScheduler) {
		super();
		this.sensorSubscriptions = new CompositeDisposable();
		this.timerSubscriptions = new CompositeDisposable();
		this.requestSubscriptions = new CompositeDisposable();
		this.statusSubject = BehaviorSubject.createDefault(SensingState2.STOPPED);
		this.modeSubject = BehaviorSubject.createDefault(ScanMode.OFF);
		this.tickSubject = PublishSubject.create();
		this.recorder = recorder;
		this.locationSensor = locationSensor;
		this.activitySensor = activitySensor;
		this.sensingSource = sensingSource;
		this.sensingConfig = sensingConfig;
		this.sensingTrigger = sensingTrigger;
		this.sensingStore = sensingStore;
		this.sensingEvents = sensingEvents;
		this.workScheduler = workScheduler;
	}

	/**
	 * Outside SENSING the keys are replaced by an empty set.
	 */
	private final Completable updateSensors(Set<String> keys) {
		return this.statusSubject.firstElement().flatMapCompletable(it -> SensingState2.SENSING == it ? (this.sensingSource).clearKeys(keys) : (this.sensingSource).clearKeys(Collections.emptySet()));
	}

	/**
	 * This only moves between PAUSED and SENSING; a STOPPED controller is never started here.
	 */
	private final Completable setSensingEnabled(final boolean enabled) {
		return this.statusSubject.firstElement().flatMapCompletable(it -> {
			Completable completable;
			if(enabled) {
				completable = SensingState2.PAUSED == it ? this.resumeIfPaused() : Completable.complete();
			} else {
				completable = SensingState2.SENSING == it ? this.stopIfActive() : Completable.complete();
			}
			return completable;
		});
	}

	// Derives the scan mode from the sensing state and the activity state and forwards it to the sensors
	private final Completable observeSensingMode() {
		Flowable<ScanMode> sensingFlow = Flowable.combineLatest(this.observeSensingStates(), this.sensingConfig.observeEvents(), (SensingState2 state, ActivityState activityState) -> {
			// A known activity state wins even when STOPPED; only UNKNOWN falls back to the
			// sensing state.
			switch(activityState) {
				case PASSIVE:
					return ScanMode.PASSIVE;
				case ACTIVE:
					return ScanMode.ACTIVE;
				case UNKNOWN:
					switch(state) {
						case SENSING:
						case PAUSED:
							return ScanMode.ACTIVE;
						case STOPPED:
						default:
							return ScanMode.OFF;
					}
				default:
					return ScanMode.OFF;
			}
		});
		// The mode is published before the sensors are switched; sensor failures are swallowed so
		// later mode changes still reach them.
		return sensingFlow.flatMapCompletable(mode -> Completable.fromAction(() -> modeSubject.onNext(mode)).andThen(Observable.fromArray(new ModeSensor[]{locationSensor, activitySensor}).flatMapCompletable(sensor -> sensor.save(mode)).onErrorComplete())).onErrorComplete(error -> true);
	}

	/**
	 * Any state but STOPPED ends as PAUSED, so a PAUSED controller also has its requests dropped
	 * again.
	 */
	private final Completable stopIfActive() {
		return this.statusSubject.firstOrError().flatMapCompletable(it -> SensingState2.STOPPED == it ? Completable.complete() : Completable.fromAction(this.requestSubscriptions::clear).andThen((this.sensingSource).clearKeys(Collections.emptySet()).onErrorComplete(error -> true)).andThen(Completable.fromAction(this::pause)));
	}

	private final Completable resumeIfPaused() {
		// SENSING is published before the key subscription starts, so the first updateSensors call
		// sees SENSING and applies the keys instead of an empty set.
		return this.statusSubject.firstOrError().flatMapCompletable(it -> SensingState2.PAUSED != it ? Completable.complete() : Completable.fromAction(this::startSensing).andThen(Completable.fromAction(() -> {
			requestSubscriptions.add((this.sensingStore.observeKeys().observeOn(Schedulers.io()).flatMapCompletable(this::updateSensors)).subscribe(() -> {}, error -> {}));
			requestSubscriptions.add((sensingSource.observeCacheSize().flatMapCompletable(this::onTick).andThen(sensingTrigger.sync(true))).subscribeOn(Schedulers.io()).subscribe());
		})).andThen((this.sensingTrigger.sync()).doOnComplete(() -> {
			
		} ).onErrorComplete(error -> true)));
	}

	@Override
	public final Completable start(Context context) {
		return (this.statusSubject.firstElement().flatMap(it -> modeSubject.firstElement().flatMap(mode -> Maybe.create(new MaybeOnSubscribe<Boolean>() {
			@Override
			public void subscribe(MaybeEmitter<Boolean> emitter) {
				// Work proceeds only when sensing in ACTIVE mode or when bursting; any other
				// combination completes without work.
				if(((SensingState2.SENSING == it) && (ScanMode.ACTIVE == mode)) || (ScanMode.BURSTING == mode)) {
					emitter.onSuccess(true);
				} else {
					emitter.onComplete();
				}
			}
		}))).flatMapCompletable(isActive -> this.locationSensor.fetchLastLocation().andThen(this.sensingSource.clearCache(context)).andThen(modeSubject.firstElement().flatMapCompletable(mode -> {
			// The mode is read again here. Without a stored sync time, syncSince(null) runs once;
			// as a Completable turned into a Maybe it yields no value, so the flatMap after it is
			// skipped.
			return (ScanMode.OFF == mode) || (ScanMode.PASSIVE == mode) ? Completable.complete() : this.recorder.getLastSyncTime().switchIfEmpty(sensingTrigger.syncSince(null).toMaybe()).flatMapCompletable(sensingTrigger::syncSince);
		}))));
	}

	@Override
	public final Completable setEnabled(boolean enabled) {
		return enabled ? (this.statusSubject.firstOrError().flatMapCompletable(state -> {
			// Sync and start run in parallel; sync errors are ignored so the start still
			// completes.
			return SensingState2.STOPPED == state ? Completable.mergeArray((sensingTrigger.sync(true).doOnComplete(() -> {
				
			} ).onErrorComplete(error -> true)), Completable.defer(this::startIfStopped)) : Completable.complete();
		})) : (this.statusSubject.firstElement().flatMapCompletable(state -> {
			Completable resumeCompletable;
			if(SensingState2.STOPPED == state) {
				resumeCompletable = Completable.complete();
			} else {
				// If the final sync fails, a forced upload job is queued instead.
				resumeCompletable = Completable.defer(this::stopCurrent).andThen((sensingTrigger.sync(true).doOnComplete(() -> {
					
				} ).onErrorResumeNext(error -> workScheduler.enqueueForcedUpload())));
			}
			return resumeCompletable;
		}));
	}

	@Override
	public final Flowable<Long> observeTimestamps() {
		// LATEST keeps only the newest tick for a slow subscriber.
		return this.tickSubject.hide().toFlowable(BackpressureStrategy.LATEST);
	}

	@Override
	public final Flowable<SensingState2> observeSensingStates() {
		// New subscribers get the current state at once; repeated PAUSED writes are not emitted
		// again.
		return this.statusSubject.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
	}

	@Override
	public final Flowable<ScanMode> observeDeviceStates() {
		return this.modeSubject.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST).observeOn(Schedulers.io());
	}

	final Completable startIfStopped() {
		return this.statusSubject.firstOrError().flatMapCompletable(state -> {
			Completable startFlow;
			if(SensingState2.STOPPED != state) {
				startFlow = Completable.complete();
			} else {
				WorkScheduler scheduler = this.workScheduler;
				// The daemon and periodic upload jobs are queued only after startAll has run.
				startFlow = Completable.fromAction(this::startAll).andThen(Completable.mergeArray(scheduler.enqueueSensingDaemon(), scheduler.enqueuePeriodicUpload()));
			}
			return startFlow;
		});
	}

	final Completable stopCurrent() {
		return this.statusSubject.firstOrError().flatMapCompletable(state -> this.stopFrom(state));
	}
}
