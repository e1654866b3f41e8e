/*
 * Passes walking and running events from a TimedEventListener into a sensing store while the
 * ConditionMonitor base has this detector started. Availability and running state both follow
 * monitor.isEnabled. When the monitor is unavailable or the event stream fails, the base class is
 * asked to disable with "unavailable" or "unknown". onStart subscribes on the IO scheduler, and
 * onStop disposes that subscription.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class WalkingDetector extends ConditionMonitor {
    private final TimedEventListener monitor;
    private final SensingDao4 eventSink;
    /**
     * Holds the onStart subscription. clear disposes it but keeps the container usable for a later
     * start.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public WalkingDetector(SensingDao samples, Clock clock,
                           TimedEventListener monitor, SensingDao4 eventSink) {
        super("walking", samples, clock);
        this.monitor = monitor;
        this.eventSink = eventSink;
    }

    private Completable sendEvent(TimedEvent event) {
        return eventSink.insertSensorSample(
                new ActivityTransitionEvent2(event.getTimestamp(), event.getType(), event.getEvent()));
    }

    @Override
    protected final Single<Boolean> checkAvailable() {
        if (monitor.isEnabled()) {
            return Single.just(true);
        } else {
            // Disabling completes first, then false is emitted.
            return disableWithError("unavailable").andThen(Single.just(false));
        }
    }

    @Override
    public final boolean isRunning() {
        return monitor.isEnabled();
    }

    @Override
    protected final void onStart() {
        // Events of other activity types are dropped, and each kept event is written through
        // sendEvent. Any write or stream error switches to disableWithError, which ends the
        // subscription instead of resubscribing.
        disposables.add(monitor.observeValues()
                .filter(event -> ActivityType.WALKING == event.getType() ||
                        ActivityType.RUNNING == event.getType())
                .flatMapCompletable(this::sendEvent)
                .onErrorResumeNext(
                        error -> disableWithError("unknown"))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }));
    }

    @Override
    protected final void onStop() {
        disposables.clear();
    }
}
