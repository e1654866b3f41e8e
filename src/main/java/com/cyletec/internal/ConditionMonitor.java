package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.data.persistence.model.sensing.SensingRecord2;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Base Vibe implementation for a module with start and stop life cycle.
 */
public abstract class ConditionMonitor implements VibeService2 {

	protected final String moduleName;
	/**
	 * getClass makes each subclass instance report its own simple name.
	 */
	protected final String simpleName = getClass().getSimpleName();

	protected final Clock clock;
	private final SensingDao recorder;
	/**
	 * The default value means firstOrError always finds a state and never fails for lack of an
	 * emission. Every module starts DISABLED.
	 */
	private final BehaviorSubject<FeatureStatus> stateSubject =
			BehaviorSubject.createDefault(FeatureStatus.DISABLED);

	/**
	 * There is no initial value, so observeTicks emits nothing until recordTimestamp first runs.
	 */
	private final BehaviorSubject<Long> timestampSubject = BehaviorSubject.create();
	/**
	 * reset only pulls data when this flag is true.
	 */
	private final boolean startEnabled;

	/**
	 * Constructs a new {@link ConditionMonitor} by injecting acceptable dependencies,
	 * with pulling data disabled.
	 *
	 * @param moduleName identifying the module.
	 * @param recorder   for storing state changes and errors.
	 * @param clock      for timestamping changes.
	 */
	protected ConditionMonitor(
			@NonNull final String moduleName,
			@NonNull final SensingDao recorder,
			@NonNull final Clock clock) {
		this(moduleName,
				recorder,
				clock,
				false);
	}

	/**
	 * Constructs a new {@link ConditionMonitor} by injecting acceptable dependencies.
	 *
	 * @param moduleName  identifying the module.
	 * @param recorder    for storing state changes and errors.
	 * @param clock       for timestamping changes.
	 * @param startEnabled true if data may be pulled while the module is enabled.
	 */
	protected ConditionMonitor(@NonNull final String moduleName,
	                           @NonNull final SensingDao recorder,
	                           @NonNull final Clock clock,
	                           final boolean startEnabled) {
		this.moduleName = moduleName;
		this.clock = clock;
		this.recorder = recorder;
		this.startEnabled = startEnabled;
	}

	/**
	 * Checks whether the module can be started.
	 *
	 * @return single returning availability.
	 */
	@NonNull
	protected abstract Single<Boolean> checkAvailable();

	@NonNull
	@Override
	public final String getName() {
		return moduleName;
	}

	/**
	 * Swallows any error raised while stopping.
	 *
	 * @param throwable the error.
	 * @return always true.
	 */
	private boolean ignoreError(@NonNull final Throwable throwable) {
		// stop uses this so that a failure in onStop or in recording completes silently.
		return true;
	}

	/**
	 * Updates the state of the module, recording enable and disable changes.
	 *
	 * @param state enum type being applied.
	 * @return chained completable with state switch.
	 */
	@NonNull
	private Completable setState(@NonNull final FeatureStatus state) {
		// defer reads the clock and builds the record at subscription, not when setState is
		// called. Only ENABLED and DISABLED are recorded. The subject is updated only after the
		// insert succeeds, so an insert failure leaves the state unchanged and propagates.
		return Completable.defer(() -> {
					final FeatureStatus enableStatus = FeatureStatus.ENABLED;
					if (enableStatus == state ||
							FeatureStatus.DISABLED == state) {
						final boolean enableState = enableStatus == state;
						return recorder.insert(
								new SensingRecord2.Builder(moduleName)
										.withTimestamp(clock.getEpochMillis())
										.withEnabled(enableState)
										.build()
						);
					}
					state.name();
					return Completable.complete();
				})
				.andThen(Completable.fromAction(() -> stateSubject.onNext(state)));
	}

	/**
	 * Called to initialize module and start extraction.
	 */
	protected abstract void onStart();

	/**
	 * Called to stop the extraction.
	 */
	protected abstract void onStop();

	/**
	 * Subclasses constructed with startEnabled true are expected to override this. Otherwise reset
	 * fails with this error.
	 */
	@NonNull
	protected Completable pullData() {
		return Completable.error(
				new UnsupportedOperationException(
						"Method not implemented to pull data from " + moduleName));
	}

	@Override
	public final Completable reset() {
		// Data is pulled only when startEnabled is true and the state is ENABLED. In every other
		// case the Maybe completes empty and reset completes without pulling. onComplete after
		// onSuccess has no effect.
		return stateSubject.firstOrError()
				.flatMapMaybe(state -> Maybe.<Boolean>create(emitter -> {
					if (startEnabled && FeatureStatus.ENABLED == state) {
						emitter.onSuccess(true);
					} else if (startEnabled) {
						state.name();
					}
					emitter.onComplete();
				}))
				.flatMapCompletable(startState -> pullData());
	}

	@Override
	public final Observable<Long> observeTicks() {
		// Repeated ticks with the same millisecond are emitted once. hide keeps observers from
		// casting back to the subject.
		return timestampSubject.distinctUntilChanged().hide();
	}

	/**
	 * Returns the current enable status.
	 *
	 * @return the current {@link FeatureStatus}.
	 */
	@NonNull
	@Override
	public final Single<FeatureStatus> fetchStatus() {
		return stateSubject.firstOrError();
	}

	@NonNull
	@Override
	public final Completable start() {
		// start acts only from DISABLED. ENABLED and ERROR complete without change, so a module in
		// ERROR is not restarted here. onStart runs before ENABLED is recorded. Any failure moves
		// the module to ERROR, and start itself never errors.
		return stateSubject.firstOrError()
				.flatMapCompletable(status -> {
					if (FeatureStatus.DISABLED == status) {
						return checkAvailable()
								.flatMapCompletable(startState -> {
									if (startState) {
										return Completable.fromAction(this::onStart)
												.andThen(setState(FeatureStatus.ENABLED));
									} else {
										return disableWithError("unknown");
									}
								});
					} else {
						return Completable.complete();
					}
				})
				.onErrorResumeNext(error ->
						disableWithError("unknown")
								.onErrorComplete());
	}

	@NonNull
	@Override
	public final Completable stop() {
		// Any state other than DISABLED, including ERROR, runs onStop and then records DISABLED.
		// If onStop throws, the state stays as it was and the error is swallowed.
		return stateSubject.firstOrError()
				.flatMapCompletable(status -> {
					FeatureStatus disabled = FeatureStatus.DISABLED;
					if (disabled == status) {
						return Completable.complete();
					} else {
						return Completable.fromAction(this::onStop)
								.andThen(setState(disabled));
					}
				})
				.onErrorComplete(this::ignoreError);
	}

	/**
	 * Marks the module enabled and records the given reason for the change.
	 *
	 * @param reason description of why the vibe is enabled.
	 * @return a Completable that resolves after the state is applied and the enable has been
	 *     stored. If the module is already enabled, the returned Completable will resolve
	 *     immediately.
	 */
	@NonNull
	protected final Completable enableWithReason(@NonNull final String reason) {
		// The status is read at subscription. Unlike setState, a failed insert is ignored and the
		// state still becomes ENABLED.
		return fetchStatus()
				.flatMapCompletable(status -> Completable.defer(() -> {
					if (FeatureStatus.ENABLED == status) {
						return Completable.complete();
					} else {
						String moduleName = this.moduleName;
						return recorder
								.insert(new SensingRecord2.Builder(moduleName)
										.withEnabled(true)
										.withReason(reason)
										.withTimestamp(clock.getEpochMillis())
										.build())
								.onErrorComplete()
								.andThen(Completable.fromAction(() -> stateSubject
										.onNext(FeatureStatus.ENABLED)));
					}
				}));
	}

	/**
	 * Marks the module as failed and records the given error.
	 *
	 * @param reason describes the error prior to being disabled
	 * @return a Completable that resolves after the error state is applied. If the module is
	 *     already in the error state, it resolves immediately.
	 */
	@NonNull
	protected final Completable disableWithError(@NonNull final String reason) {
		// The status is read at subscription. A failed insert is ignored and the state still
		// becomes ERROR.
		return fetchStatus()
				.flatMapCompletable(status -> Completable.defer(() -> {
					if (FeatureStatus.ERROR == status) {
						return Completable.complete();
					} else {
						String moduleName = this.moduleName;
						return recorder
								.insert(new SensingRecord2.Builder(moduleName)
										.withError(reason)
										.withTimestamp(clock.getEpochMillis())
										.build())
								.onErrorComplete()
								.andThen(Completable.fromAction(() -> stateSubject
										.onNext(FeatureStatus.ERROR)));
					}
				}));
	}

	/**
	 * Emits the current time to observers of {@link #observeTicks()}.
	 *
	 * @return a completable which emits the current timestamp when subscribed to.
	 */
	@NonNull
	protected final Completable recordTimestamp() {
		// The clock is read on each subscription, not when this method is called.
		return Completable.fromAction(() -> timestampSubject.onNext(clock.getEpochMillis()));
	}
}
