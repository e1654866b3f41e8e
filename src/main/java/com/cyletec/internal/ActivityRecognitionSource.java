/*
 * Turns activity-recognition results into a shared stream of ActivityHistory samples, gated on
 * permission and Play services availability. Nothing is requested until observeValues is
 * subscribed. At that point the emitter checks provideLogger, subscribes to the update stream and
 * then requests updates. observeEnabled works on its own and reports whether both needed
 * permissions are granted.
 */
package com.cyletec.internal;

import com.cyletec.data.model.source.ActivityHistory;
import com.cyletec.data.source.LocationStatusMonitor;

import com.google.android.gms.location.ActivityRecognitionResult;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.stream.Collectors;

public final class ActivityRecognitionSource implements MetricsSource {
    private final FlowableOnSubscribe<ActivityRecognitionResult> activityEmitter;
    private final LocationStatusMonitor deviceState;
    private Flowable<ActivityHistory> cachedActivities;

    public ActivityRecognitionSource(ActivityRecognitionManager activityRecognitionClient,
            LocationStatusMonitor capabilities) {
        deviceState = capabilities;
        activityEmitter = emitter -> {
            var availabilityState = provideLogger();

            // Any state but NONE fails the subscriber, with the state in the message, before
            // anything is subscribed or requested.
            if (RecognitionAvailability.NONE != availabilityState) {
                emitter.onError(new IllegalStateException("Prerequisite not fulfilled " + availabilityState));
                return;
            }

            var disposable = new CompositeDisposable();
            disposable.add(activityRecognitionClient.getActivityUpdates()
                    .subscribeOn(Schedulers.io())
                    .subscribe(emitter::onNext, emitter::onError));
            // The result stream is already subscribed by now. The request's completion is ignored,
            // and only its error reaches the emitter.
            var current = activityRecognitionClient.requestActivityUpdates();
            disposable.add(current.subscribe(() -> { }, emitter::onError));
            // Cancelling downstream disposes both the result subscription and the request
            // subscription together.
            emitter.setDisposable(Disposable.fromAction(disposable::dispose));
        };
    }

    @Override
    public final RecognitionAvailability provideLogger() {
        // Permission is checked before GMS, so a device lacking both reports MISSING_PERMISSION;
        // NONE means nothing blocks recognition.
        if (!deviceState.isActivityRecognitionGranted()) {
            return RecognitionAvailability.MISSING_PERMISSION;
        } else if (deviceState.isGmsAvailable()) {
            return RecognitionAvailability.NONE;
        } else {
            return RecognitionAvailability.NOT_AVAILABLE;
        }
    }

    /**
     * Keeps the order of the probable activities and takes the sample time from the result itself.
     */
    private ActivityHistory toActivitySample(ActivityRecognitionResult result) {
        var activities = result.getProbableActivities()
                .stream()
                .map(activity -> new ActivityHistory.ActivityEntry(
                        ActivityRecognitionManager.toActivityType(activity.getType()),
                        activity.getConfidence()))
                .collect(Collectors.toList());
        return new ActivityHistory(result.getTime(), activities);
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        // Emits true only while both permissions are granted; repeats are dropped, so true, true,
        // false yields true, false.
        return Flowable.combineLatest(
                deviceState.observeActivityRecognitionGranted(),
                deviceState.observeCoarseLocationGranted(),
                (haveActivityPermission, haveCoarseLocationPermission) ->
                        haveActivityPermission && haveCoarseLocationPermission).distinctUntilChanged();
    }

    @Override
    public final Flowable<ActivityHistory> observeValues() {
        // Synchronized so that concurrent first callers share one flowable. LATEST keeps only the
        // newest result for a slow consumer, and replay(1) hands late subscribers the last sample.
        // refCount(1) disposes the emitter when the last subscriber leaves, so a later subscriber
        // reruns the prerequisite check.
        synchronized (this) {
            if (cachedActivities == null) {
                cachedActivities = Flowable.create(activityEmitter, BackpressureStrategy.LATEST)
                        .map(this::toActivitySample)
                        .replay(1)
                        .refCount(1);
            }

            return cachedActivities;
        }
    }

    @Override
    public final String getName() {
        return "i6";
    }
}
