/*
 * Wraps an activity recognition client as two shared reactive streams: raw activity results and a
 * sequence of enter/exit transition events. Both streams only relay what
 * GmsActivityRecognitionBroadcastReceiver observes, while the request methods register the shared
 * PendingIntent with the client. Disposing a stream's last subscriber removes the matching updates
 * from the client and drops its receiver subscriptions. The transition stream subscribes to the
 * activity stream to seed a first ENTER event, then repairs each batch of transition events so
 * every change of activity is preceded by an EXIT of the previous one.
 */
package com.cyletec.internal;

import android.app.PendingIntent;
import android.os.SystemClock;

import com.cyletec.service.source.GmsActivityRecognitionBroadcastReceiver;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class ActivityRecognitionManager {

    private final ActivityRecognitionClient client;
    private final PendingIntent pendingIntent;

    private final Flowable<ActivityRecognitionResult> activityUpdates;

    /**
     * Only these types may seed the first synthetic ENTER event; ON_FOOT, TILTING and UNKNOWN
     * results are dropped by that filter.
     */
    public static final int[] TRACKED_ACTIVITY_TYPES = new int[]{
            DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.RUNNING,
            DetectedActivity.STILL, DetectedActivity.WALKING};

    private final Flowable<ActivityTransitionEvent> transitionUpdates;

    /**
     * Both flowables are only assembled here, so nothing is requested or subscribed until a caller
     * subscribes to them.
     */
    public ActivityRecognitionManager(final ActivityRecognitionClient client,
                                      final PendingIntent pendingIntent) {
        this.client = client;
        this.pendingIntent = pendingIntent;

        // replay(1).refCount(1) shares one receiver subscription among all subscribers, hands late
        // subscribers the latest result, and runs the teardown when the count drops back to zero.
        activityUpdates = Flowable.<ActivityRecognitionResult>create(emitter -> {
                    final CompositeDisposable disposables = new CompositeDisposable();
                    disposables.add(GmsActivityRecognitionBroadcastReceiver.observeActivityResults()
                            .observeOn(Schedulers.io())
                            .doOnComplete(emitter::onComplete)
                            .subscribe(emitter::onNext, emitter::onError));
                    // A SecurityException from removal is swallowed so the receiver subscriptions
                    // are still disposed even without permission.
                    emitter.setDisposable(Disposable.fromAction(() -> {
                        try {
                            client.removeActivityUpdates(pendingIntent);
                        }
                        catch (SecurityException e) {
                            // missing permission
                        }
                        disposables.dispose();
                    }));
                },
                BackpressureStrategy.BUFFER)
                .replay(1)
                .refCount(1);

        // Subscribing here also subscribes to activityUpdates, so both teardowns run once the last
        // transition subscriber leaves.
        transitionUpdates = Flowable.<ActivityTransitionEvent>create(emitter -> {
                    final CompositeDisposable disposables = new CompositeDisposable();
                    // ambArray keeps whichever branch emits first and drops the other: the seeded
                    // branch emits once an activity settles, the direct branch once real
                    // transition results arrive. Inside concat, the second receiver subscription
                    // only starts after the single seed list, and empty batches are filtered so
                    // the scan below can always read the first and last element. firstOrError
                    // fails the stream if activity results complete before any result passes the
                    // 75 confidence filter and the one-second debounce.
                    disposables.add(
                            // prepare initial start event from activity recognition
                            Observable.ambArray(Observable.concat(
                                            // first take initial activity
                                            activityUpdates.flatMapMaybe(r -> Maybe.fromCallable(r::getMostProbableActivity))
                                                    // take only activity staying for at least a second with enough probability
                                                    .filter(activity -> activity.getConfidence() >= 75)
                                                    // only forward tracked activity types
                                                    .filter(activity -> Arrays.stream(TRACKED_ACTIVITY_TYPES)
                                                            .anyMatch(tracked -> tracked == activity.getType()))
                                                    .debounce(1, TimeUnit.SECONDS)
                                                    .firstOrError()
                                                    .map(activity -> Collections.singletonList(
                                                            new ActivityTransitionEvent(activity.getType(),
                                                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                                                                    SystemClock.elapsedRealtimeNanos())))
                                                    .toObservable(),
                                            // then switch to transition events
                                            GmsActivityRecognitionBroadcastReceiver.observeTransitionResults()
                                                    .map(ActivityTransitionResult::getTransitionEvents)
                                                    .filter(list -> list.size() > 0)),
                                    // or transition events directly, whichever emits first
                                    GmsActivityRecognitionBroadcastReceiver.observeTransitionResults()
                                            .map(ActivityTransitionResult::getTransitionEvents)
                                            .filter(list -> list.size() > 0))
                                    .observeOn(Schedulers.io())
                                    // make sequence sane
                                    .scan((l1, l2) -> {
                                        // scan passes the first batch through unchanged;
                                        // afterwards l1 is the previously emitted repaired list,
                                        // so t1End is the last event already sent downstream.
                                        ActivityTransitionEvent t1End = l1.get(l1.size() - 1);
                                        ActivityTransitionEvent t2Start = l2.get(0);
                                        ActivityTransitionEvent t2End = l2.get(l2.size() - 1);
                                        ArrayList<ActivityTransitionEvent> sane = new ArrayList<>();
                                        // insert missing transitions
                                        if (t1End.getActivityType() != t2Start.getActivityType()) {
                                            // A missing EXIT is only synthesised when the new
                                            // batch opens with an ENTER; for example, if the last
                                            // sent event is WALKING ENTER and the batch starts
                                            // with IN_VEHICLE ENTER at time t, a WALKING EXIT
                                            // stamped t is inserted before it.
                                            if (t2Start.getTransitionType()
                                                    == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                                                sane.add(new ActivityTransitionEvent(t1End.getActivityType(),
                                                        ActivityTransition.ACTIVITY_TRANSITION_EXIT,
                                                        t2Start.getElapsedRealTimeNanos()));
                                                toActivityType(t1End.getActivityType());
                                            }
                                        }
                                        sane.addAll(l2);
                                        // A batch ending in an EXIT gets an UNKNOWN ENTER with the
                                        // same timestamp appended, so the next batch's comparison
                                        // sees UNKNOWN as the current activity; for example, an
                                        // ending RUNNING EXIT is followed by UNKNOWN ENTER.
                                        if (ActivityTransition.ACTIVITY_TRANSITION_EXIT
                                                == t2End.getTransitionType()) {
                                            sane.add(new ActivityTransitionEvent(DetectedActivity.UNKNOWN,
                                                    ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                                                    t2End.getElapsedRealTimeNanos()));
                                            toActivityType(t2End.getActivityType());
                                        }
                                        toActivityType(t1End.getActivityType());
                                        toActivityType(t2End.getActivityType());
                                        return sane;
                                    })
                                    .flatMap(Observable::fromIterable)
                                    .doOnComplete(emitter::onComplete)
                                    .subscribe(emitter::onNext, emitter::onError));
                    emitter.setDisposable(Disposable.fromAction(() -> {
                        try {
                            client.removeActivityTransitionUpdates(pendingIntent);
                        }
                        catch (SecurityException e) {
                            // missing permission
                        }
                        disposables.dispose();
                    }));
                },
                BackpressureStrategy.BUFFER)
                .replay(1)
                .refCount(1);
    }

    final Flowable<ActivityRecognitionResult> getActivityUpdates() {
        return activityUpdates;
    }

    final Flowable<ActivityTransitionEvent> getTransitionUpdates() {
        return transitionUpdates;
    }

    /**
     * Completes when the client task succeeds; the result is delivered on the io scheduler.
     */
    final Completable requestActivityUpdates() {
        return Completable.create(emitter -> {
            Task<Void> task;
            try {
                // The interval argument is 3 * 60 * 1000 = 180000 milliseconds, three minutes
                // between activity detections.
                task = client.requestActivityUpdates(3 * 60 * 1000, pendingIntent);
            }
            catch (SecurityException e) {
                emitter.onError(new IllegalStateException("No permission"));
                return;
            }
            task.addOnCompleteListener(result -> {
                if (result.isSuccessful()) {
                    emitter.onComplete();
                }
                else {
                    // Task failures become a CancellationException when cancelled; every other
                    // failure, ApiException or not, becomes IllegalStateException("Unavailable").
                    final Throwable error;
                    if (result.isCanceled()) {
                        error = new CancellationException("Request was cancelled");
                    }
                    else {
                        Exception exception = result.getException();
                        if (exception instanceof ApiException) {
                            CommonStatusCodes.getStatusCodeString(
                                    ((ApiException) exception).getStatusCode());
                        }
                        error = new IllegalStateException("Unavailable");
                    }
                    emitter.onError(error);
                }
            });
        }).observeOn(Schedulers.io());
    }

    /**
     * Same permission and task handling as requestActivityUpdates, but the terminal event is not
     * moved to the io scheduler, so it arrives on the task listener's thread.
     */
    public final Completable requestTransitionUpdates(final ActivityTransitionRequest request) {
        return Completable.create(emitter -> {
            Task<Void> task;
            try {
                task = client.requestActivityTransitionUpdates(request, pendingIntent);
            }
            catch (SecurityException e) {
                emitter.onError(new IllegalStateException("No permission"));
                return;
            }
            task.addOnCompleteListener(result -> {
                if (result.isSuccessful()) {
                    emitter.onComplete();
                }
                else {
                    final Throwable error;
                    if (result.isCanceled()) {
                        error = new CancellationException("Request was cancelled");
                    }
                    else {
                        Exception exception = result.getException();
                        if (exception instanceof ApiException) {
                            CommonStatusCodes.getStatusCodeString(
                                    ((ApiException) exception).getStatusCode());
                        }
                        error = new IllegalStateException("Unavailable");
                    }
                    emitter.onError(error);
                }
            });
        });
    }

    /**
     * Maps the DetectedActivity integer constants one-to-one onto ActivityType; any other value,
     * including DetectedActivity.UNKNOWN, falls to ActivityType.UNKNOWN.
     */
    static ActivityType toActivityType(final int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return ActivityType.IN_VEHICLE;
            case DetectedActivity.ON_BICYCLE:
                return ActivityType.ON_BICYCLE;
            case DetectedActivity.ON_FOOT:
                return ActivityType.ON_FOOT;
            case DetectedActivity.RUNNING:
                return ActivityType.RUNNING;
            case DetectedActivity.STILL:
                return ActivityType.STILL;
            case DetectedActivity.TILTING:
                return ActivityType.TILTING;
            case DetectedActivity.WALKING:
                return ActivityType.WALKING;
            default:
                return ActivityType.UNKNOWN;
        }
    }
}
