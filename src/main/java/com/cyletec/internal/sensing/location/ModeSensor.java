package com.cyletec.internal.sensing.location;

import com.cyletec.internal.LegSaver;
import com.cyletec.internal.ScanMode;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * started is guarded by this object's monitor, so onStart and onStop alternate and neither runs
 * twice in a row.
 */
public abstract class ModeSensor implements LegSaver {
	private boolean started;
	protected final BehaviorSubject<ScanMode> modes = BehaviorSubject.createDefault(ScanMode.OFF);
	protected abstract void onStart();
	protected abstract void onStop();
	private final void startSensor() {
		synchronized(this) {
			if(!this.started) {
				this.onStart();
				this.started = true;
			}
		}
	}

	private final void stopSensor() {
		synchronized(this) {
			if(this.started) {
				this.onStop();
				this.started = false;
			}
		}
	}

	// Stops the sensor when switching to OFF and starts it when leaving OFF
	@Override
	public Completable save(final ScanMode mode) {
		return Maybe.fromCallable(() -> mode).observeOn(Schedulers.io()).flatMapCompletable(new Function<ScanMode, CompletableSource>() {
			@Override
			public CompletableSource apply(ScanMode mode) {
				return Completable.fromAction(() -> {
					// startSensor and stopSensor enter this monitor again, which Java allows.
					synchronized(ModeSensor.this) {
						// Moving between ACTIVE, PASSIVE and BURSTING neither starts nor stops the
						// sensor; only moves to or from OFF do.
						if(started && (ScanMode.OFF == mode)) {
							ModeSensor.this.stopSensor();
						} else {
							if(ScanMode.OFF == modes.getValue() && (ScanMode.OFF != mode)) {
								ModeSensor.this.startSensor();
							}
						}
						if(mode != modes.getValue()) {
							modes.onNext(mode);
						}
						
					}});
			}});
	}

	public boolean isStarted() {
		synchronized(this) {
			return this.started;
		}
	}
}
