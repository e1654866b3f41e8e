/*
 * Gathers user state from a repository stream, a notification stream and on-demand lookups into
 * one BehaviorSubject that observers read. emitState turns an already expired state into
 * IDLE_FALLBACK before publishing it. An internal pipeline merges consecutive states, drops
 * repeats, starts a timer that publishes IDLE_FALLBACK at each state's expiry time, and persists
 * each distinct state through updateUserState. All three subscriptions start in the constructor,
 * so a state can be published as soon as construction ends.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.context.UserStateInfo;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.time.Duration;
import java.time.Instant;

/**
 * Register and publish current user state.
 */
public final class UserStateTracker {

    private final UserStateRepository stateSource;

    private final JourneyIntentProvider stateRepository;

    /**
     * Holds the latest state, so late subscribers, including the pipeline subscribed after the
     * sources, still receive the most recent value.
     */
    private final BehaviorSubject<UserStateInfo> stateSubject = BehaviorSubject.create();

    private final Clock clock;

    /**
     * At most one expiry timer is pending; scheduleExpiry cancels the previous timer before
     * starting a new one.
     */
    private TimedActions.TimedActionHandle expiryTask;

    /**
     * Creates new user state tracker.
     *
     * @param stateSource    store for state info
     * @param stateRepository repository for state info
     */
    public UserStateTracker(
            final UserStateRepository stateSource,
            final NotificationManager notificationManager,
            final JourneyIntentProvider stateRepository,
            final Clock clock
    ) {
        final CompositeDisposable disposeBag = new CompositeDisposable();
        this.stateSource = stateSource;
        this.stateRepository = stateRepository;
        this.clock = clock;
        // Errors from both source streams are ignored, so a failing source stops its own updates
        // without affecting the other.
        disposeBag.add(this.stateSource
                .getUserState()
                .subscribeOn(Schedulers.io())
                .subscribe(this::emitState, t -> {
                }));
        disposeBag.add(notificationManager
                .getUserState()
                .observeOn(Schedulers.io())
                .subscribe(this::emitState, t -> {
                }));
        // onErrorComplete keeps one failed scheduling or persisting step from ending the whole
        // pipeline.
        disposeBag.add(stateSubject
                .subscribeOn(Schedulers.io())
                .scan(this::mergeStates)
                .distinctUntilChanged()
                .flatMapCompletable(info -> scheduleExpiry(info).onErrorComplete())
                .subscribe(() -> {
                }, t -> {
                }));
    }

    /**
     * Used by scan, which passes the first state through unchanged. An equal new state returns the
     * previous instance, which distinctUntilChanged then drops; an expired previous state or a
     * different new state is replaced by the new one.
     */
    private UserStateInfo mergeStates(final UserStateInfo lastState, final UserStateInfo newState) {
        if (lastState.isExpired(clock.getEpochMillis())) {
            return newState;
        } else if (lastState.equals(newState)) {
            return lastState;
        } else {
            return newState;
        }
    }

    private Completable scheduleExpiry(final UserStateInfo info) {
        return Completable.defer(() -> Completable.fromAction(() -> {
                    if (expiryTask != null) {
                        expiryTask.cancel();
                        expiryTask = null;
                    }

                    // An expiry of 0 or less means the state never times out, so no timer is
                    // started. With an expiry ten seconds ahead of the clock, onExpired runs about
                    // ten seconds later.
                    if (info.getExpires() > 0) {
                        final Instant instant = Instant.ofEpochMilli(info.getExpires());
                        expiryTask = TimedActions.delayed(
                                this::onExpired,
                                Duration.between(clock.getInstant(), instant)
                        );
                    }
                }))
                .andThen(stateSource.updateUserState(info));
    }

    /**
     * Stream of user state.
     *
     * @return stream for observing user state
     */
    public final Observable<UserStateInfo> observeStates() {
        return stateSubject.distinctUntilChanged().hide();
    }

    /**
     * Synchronized with emitState so calls to onNext on the subject never overlap between the
     * timer thread and other callers.
     */
    final synchronized void onExpired() {
        expiryTask = null;
        stateSubject.onNext(UserStateInfo.IDLE_FALLBACK);
    }

    /**
     * Determine current user state.
     *
     * @return single for retrieving current user state
     * @deprecated Use {@link #observeStates} instead.
     */
    @Deprecated(forRemoval = true)
    public final Single<UserStateInfo> getCurrentState() {
        // Reads from the journey intent provider and, as a side effect, publishes the result into
        // the shared subject.
        return stateRepository
                .getUserState()
                .doOnSuccess(this::emitState);
    }

    final synchronized void emitState(final UserStateInfo info) {
        // A state whose expiry has already passed is published as IDLE_FALLBACK instead.
        final UserStateInfo result = info.isExpired(clock.getEpochMillis())
                ? UserStateInfo.IDLE_FALLBACK : info;
        stateSubject.onNext(result);
    }

}
