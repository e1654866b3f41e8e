package com.cyletec.internal.sensing.location;

import android.location.Location;

import com.cyletec.internal.MaxAgeListener;
import com.cyletec.internal.ScanMode;
import com.cyletec.internal.LocationService;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.GeoUtils;
import com.cyletec.internal.LocationProvider;
import com.cyletec.internal.MonitoringRepository;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeEmitter;
import io.reactivex.rxjava3.core.MaybeOnSubscribe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class LocationSensor extends ModeSensor implements MaxAgeListener {
	private final CompositeDisposable subscriptions;
	private final CompositeDisposable locationSubscriptions;
	private final PublishSubject<Location> locationUpdates;
	private final BehaviorSubject<Boolean> enabledSubject;
	private final MonitoringRepository sensorSource;
	private final LocationProvider locationClient;
	private final LocationService locationMapper;
	private final KeyValueStore configProvider;
	private final Observable<Location> locationStream;
	private boolean throttled;
	private Disposable monitorDisposable;
	private static final String TAG = "b";
	/**
	 * This caps the foreground continuation interval: 600000 ms is 10 minutes, so a configured
	 * 900000 becomes 600000.
	 */
	private static final long MAX_CONTINUATION_INTERVAL_MS = 600000L;

	public LocationSensor(MonitoringRepository sensorSource, LocationProvider locationClient, LocationService locationMapper, KeyValueStore configProvider) {
		super();
		this.subscriptions = new CompositeDisposable();
		this.locationSubscriptions = new CompositeDisposable();
		this.locationUpdates = PublishSubject.create();
		this.enabledSubject = BehaviorSubject.createDefault(false);
		this.sensorSource = sensorSource;
		this.locationClient = locationClient;
		this.locationMapper = locationMapper;
		this.configProvider = configProvider;
		// The last known location followed by live updates, shared between all subscribers
		this.locationStream = Observable.create(new ObservableOnSubscribe<Location>() {
			@Override
			public void subscribe(ObservableEmitter<Location> emitter) {
				// Every location updates the enabled flag before matching; an empty match drops
				// that location. share() keeps one upstream subscription for all subscribers.
				emitter.setDisposable((Observable.concatArray(lastKnownLocation().toObservable(), locationUpdates.hide()).flatMapMaybe(location -> Completable.fromAction(() -> enabledSubject.onNext(GeoUtils.isUsable(location))).andThen(locationMapper.matchLocation(location))).doOnComplete(emitter::onComplete).subscribe(emitter::onNext, emitter::onError)));
			}
		}).share();
	}

	private final Completable syncThrottle(boolean enabled) {
		// In the foreground the config flag decides; leaving the foreground always disables the
		// throttle.
		return enabled ? (this.configProvider.load().flatMapCompletable(config -> {
			return config.isForegroundBurstingEnabled() ? this.enableThrottle() : this.disableThrottle();
		})) : this.disableThrottle();
	}

	private final Completable applyConfig(boolean enabled) {
		return this.configProvider.load().flatMapCompletable(config -> Completable.fromAction(() -> {
			if(config.isCheckedInBurstingEnabled()) {
				locationClient.keepPendingFor(config.getSingleShotBurstingContinuationInterval());
			}
		}));
	}

	/**
	 * ACTIVE and BURSTING switch the client active; PASSIVE and OFF switch it inactive.
	 */
	private final Completable applyMode(ScanMode mode) {
		return Completable.fromAction(() -> {
			boolean burstingEnabled;
			switch(mode) {
				case ACTIVE:
				case BURSTING:
					burstingEnabled = true;
					break;
				default:
					burstingEnabled = false;
					break;
			}
			locationClient.setActive(burstingEnabled);
		});
	}

	/**
	 * This does nothing when already throttled, so repeated foreground emissions turn bursting on
	 * once.
	 */
	private final Completable enableThrottle() {
		return Maybe.create(new MaybeOnSubscribe<Boolean>() {
			@Override
			public void subscribe(MaybeEmitter<Boolean> emitter) {
				if(throttled) {
					emitter.onComplete();
				} else {
					emitter.onSuccess(true);
				}
			}
		}).flatMapCompletable(ignored -> Completable.fromAction(() -> {
			throttled = true;
			locationClient.setManualHold(true);
		}));
	}

	private final Completable disableThrottle() {
		Maybe<Boolean> maybeIfThrottled = Maybe.create(new MaybeOnSubscribe<Boolean>() {
			@Override
			public void subscribe(MaybeEmitter<Boolean> emitter) {
				if(throttled) {
					emitter.onSuccess(true);
				} else {
					emitter.onComplete();
				}
			}
		});
		// Before bursting is turned off, a positive foreground continuation interval becomes the
		// max age, capped at 10 minutes; zero or negative leaves it unchanged. Config errors are
		// ignored so bursting is still switched off.
		return maybeIfThrottled.flatMapCompletable(ignored -> this.configProvider.load().flatMapCompletable(config -> Completable.fromAction(() -> {
			if(config.isForegroundBurstingEnabled()) {
				long intervalMs;
				if((intervalMs = config.getForegroundBurstingContinuationInterval()) > 0L) {
					intervalMs = Math.min(intervalMs, MAX_CONTINUATION_INTERVAL_MS);
					locationClient.keepActiveFor(intervalMs);
				}
			}
		})).onErrorComplete().andThen(Completable.fromAction(() -> {
			locationClient.setManualHold(false);
			throttled = false;
		})));
	}

	public Maybe<Location> lastKnownLocation() {
		// The result is empty while stopped, so a stream subscribed then carries only live
		// updates.
		return this.isStarted() ? this.locationClient.getCurrentOrFreshLocation().flatMap(this.locationMapper::matchLocation) : Maybe.empty();
	}

	public Flowable<Boolean> enabledFlow() {
		return this.enabledSubject.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
	}

	public Flowable<Location> locationFlow() {
		// BUFFER keeps every location for slow subscribers.
		return this.locationStream.hide().toFlowable(BackpressureStrategy.BUFFER);
	}

	public Maybe<Location> getLocationWithin(long timeout, TimeUnit unit) {
		// If no location and no completion arrive within the time, this fails with
		// TimeoutException.
		return this.lastKnownLocation().timeout(timeout, unit);
	}

	@Override
	protected void onStart() {
		this.monitorDisposable = (this.locationClient.observeEnabled()).flatMapCompletable(enabled -> Completable.fromAction(() -> {
			if(enabled) {
				// Updates are forwarded only while started; an error in the update stream sets the
				// client inactive and ends this subscription.
				this.subscriptions.add(((this.locationClient.observeValues()).filter(next -> isStarted()).flatMapCompletable(next -> Completable.fromAction(() -> locationUpdates.onNext(next)))).onErrorResumeNext(error -> applyMode(ScanMode.OFF)).subscribe(() -> {
					
				} ));
				this.subscriptions.add((this.sensorSource.isForeground().observeOn(Schedulers.io()).flatMapCompletable(foreground -> this.syncThrottle(foreground).onErrorComplete())).subscribe(() -> {
					
				} , error -> {
					
				} ));
				this.subscriptions.add((this.sensorSource.isMonitoringEnabled().observeOn(Schedulers.io()).flatMapCompletable(monitoring -> this.applyConfig(monitoring).onErrorComplete())).subscribe(() -> {
					
				} , error -> {
					
				} ));
				// The current mode is replayed at once, but applyMode runs on the io scheduler, so
				// for PASSIVE or OFF it can override setActive(true) below afterwards.
				this.subscriptions.add(((this.modes.distinctUntilChanged().observeOn(Schedulers.io()).flatMapCompletable(this::applyMode)).onErrorComplete(error -> true)).subscribe(() -> {
					
				} ));
				this.locationClient.setActive(true);
			} else {
				this.locationClient.setActive(false);
				this.locationClient.setManualHold(false);
				this.subscriptions.clear();
			}
		})).doOnTerminate(() -> {
			// This runs when the availability stream completes or fails: it drops all
			// subscriptions and resets the throttle flag.
			subscriptions.clear();
			locationSubscriptions.clear();
			synchronized(this) {
				throttled = false;
			}
		}).subscribe(() -> {
			
		} , error -> {
			
		} );
	}

	@Override
	protected void onStop() {
		// The field is cleared after disposing, so a second stop does nothing.
		Disposable disposable = this.monitorDisposable;
		if(disposable != null) {
			disposable.dispose();
			this.monitorDisposable = null;
		}
	}

	/**
	 * With booster a fresh fix is requested, otherwise the cached one; the location itself is
	 * discarded. When not started this completes at once.
	 */
	public Completable fetchLocation(boolean booster) {
		if(this.isStarted()) {
			Maybe maybe;
			Action action;
			if(booster) {
				maybe = this.locationClient.requestSingleLocation();
				action = () -> {
					
				};
			} else {
				maybe = this.locationClient.getCurrentOrFreshLocation();
				action = () -> {
					
				};
			}
			return maybe.switchIfEmpty(Completable.fromAction(action).toMaybe()).subscribeOn(Schedulers.newThread()).ignoreElement();
		}
		return Completable.complete();
	}

	public Completable fetchLastLocation() {
		return fetchLocation(false);
	}

	@Override
	public void onMaxAgeChanged(long maxAgeMs) {
		this.locationClient.keepActiveFor(maxAgeMs);
	}
}
