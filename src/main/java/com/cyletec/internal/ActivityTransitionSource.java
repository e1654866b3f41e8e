/*
 * Turns Play services activity transition events into TimedEvent values on one shared stream. On
 * first subscription, startTransitionUpdates checks activity recognition permission and Play
 * services availability, registers enter and exit transitions for every tracked activity type, and
 * forwards the updates. Each event is then converted by toTransitionSample. replay(1).refCount(1)
 * shares the registration among subscribers, hands the latest event to new ones, and disposes it
 * when the last subscriber leaves. observeEnabled reports separately whether both activity
 * recognition and coarse location permissions are granted.
 */
package com.cyletec.internal;

import android.os.SystemClock;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides activity transition events from the activity recognition api.
 */
public final class ActivityTransitionSource implements TimedEventListener {

    private final Clock clock;

    private final Flowable<TimedEvent> transitions;

    private final com.cyletec.data.source.LocationStatusMonitor permissionSource;

    private TimedEvent toTransitionSample(final ActivityTransitionEvent event) {
        // Event times are in elapsed-realtime nanoseconds since boot, so the event's age is
        // converted to milliseconds and subtracted from the clock's epoch time. Division binds
        // before the subtraction. Example: clock 1,000,000 ms, now 5,000,000,000 ns, event
        // 3,000,000,000 ns; the age is 2,000 ms, giving 998,000.
        final long eventTimestamp =
                this.clock.getEpochMillis()
                        - (SystemClock.elapsedRealtimeNanos() - event.getElapsedRealTimeNanos())
                        / 1000000L;

        final ActivityType type = ActivityRecognitionManager
                .toActivityType(event.getActivityType());

        final ActivityTransitionType transitionType;
        // An unknown transition type throws inside map, which ends the shared stream with an
        // IllegalArgumentException.
        switch (event.getTransitionType()) {
            case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
                transitionType = ActivityTransitionType.TRANSITION_ENTER;
                break;
            case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
                transitionType = ActivityTransitionType.TRANSITION_EXIT;
                break;
            default:
                final int value = event.getTransitionType();
                final String errorMessage = "Unhandled (previously unknown) transition type: "
                        + value;
                throw new IllegalArgumentException(errorMessage);
        }

        return new TimedEvent(eventTimestamp, type, transitionType);
    }

    private void startTransitionUpdates(
            final ActivityRecognitionManager recognitionManager,
            final FlowableEmitter<? super ActivityTransitionEvent> emitter) {

        // NONE means nothing is blocking. Permission is checked first, so MISSING_PERMISSION wins
        // when both checks would fail.
        RecognitionAvailability availability = RecognitionAvailability.NONE;

        if (!this.permissionSource.isActivityRecognitionGranted()) {
            availability = RecognitionAvailability.MISSING_PERMISSION;
        } else if (!this.permissionSource.isGmsAvailable()) {
            availability = RecognitionAvailability.NOT_AVAILABLE;
        }

        if (RecognitionAvailability.NONE == availability) {
            final CompositeDisposable disposables = new CompositeDisposable();
            final List<ActivityTransition> transitions = new ArrayList<>();

            // Each tracked type adds two entries, one ENTER and one EXIT, so n types give a
            // request with 2n transitions.
            Arrays.stream(ActivityRecognitionManager.TRACKED_ACTIVITY_TYPES)
                    .forEach(activityType -> {
                        final ActivityTransition transitionEnter =
                                new ActivityTransition.Builder()
                                    .setActivityType(activityType)
                                    .setActivityTransition(
                                            ActivityTransition.ACTIVITY_TRANSITION_ENTER
                                            ).build();
                        final ActivityTransition transitionExit =
                                new ActivityTransition.Builder()
                                    .setActivityType(activityType)
                                    .setActivityTransition(
                                            ActivityTransition.ACTIVITY_TRANSITION_EXIT
                                            ).build();
                        transitions.add(transitionEnter);
                        transitions.add(transitionExit);
                    });

            // Updates are subscribed only after the request registration completes. A registration
            // or update error is passed to the emitter as onError.
            disposables.add(
                    recognitionManager.requestTransitionUpdates(
                        new ActivityTransitionRequest(transitions)
                    )
                    .andThen(recognitionManager
                            .getTransitionUpdates())
                    .subscribeOn(Schedulers.io())
                    .subscribe(emitter::onNext, error -> emitter.onError(error))
                );

            // Cancelling the emitter disposes the inner subscription, which stops forwarding
            // updates.
            emitter.setDisposable(Disposable.fromAction(disposables::dispose));
        } else {
            // The availability value is put in the message, and no updates are requested.
            emitter.onError(new IllegalStateException("Prerequisite not fulfilled "
                    + availability));
        }
    }

    public ActivityTransitionSource(
            final ActivityRecognitionManager recognitionManager,
            final Clock clock,
            final com.cyletec.data.source.LocationStatusMonitor permissionSource) {
        this.clock = clock;
        this.permissionSource = permissionSource;
        // LATEST keeps only the newest event when downstream is slow.
        this.transitions = Flowable
                .<ActivityTransitionEvent>create(
                        emitter -> this.startTransitionUpdates(recognitionManager, emitter),
                        BackpressureStrategy.LATEST
                )
                .map(this::toTransitionSample).replay(1).refCount(1);
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        return Flowable
                .combineLatest(this.permissionSource.observeActivityRecognitionGranted(),
                        this.permissionSource.observeCoarseLocationGranted(),
                        (activityRecognitionGranted, coarseLocationPermission) ->
                                activityRecognitionGranted && coarseLocationPermission)
                .distinctUntilChanged();
    }

    @Override
    public final Flowable<TimedEvent> observeValues() {
        return this.transitions;
    }

    @Override
    public final String getName() {
        return "j6";
    }
}
