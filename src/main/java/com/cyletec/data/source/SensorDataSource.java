package com.cyletec.data.source;

import android.hardware.Sensor;
import android.hardware.SensorDirectChannel;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.cyletec.internal.Clock;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Wrapper class for {@link SensorManager} that handles wrapping the Android sensor callbacks in
 * {@link Flowable}s.
 * <p>
 * Registering and unregistering of listeners is serialized through the {@link SensorDataSource}
 * instance.
 */
public final class SensorDataSource {
    /**
     * Holds the listeners of active observeSensorEvents subscriptions, keyed by sensor type. The
     * inner sets are plain HashSets and are changed only under synchronized(this).
     */
    private final ConcurrentHashMap<Integer, Set<SensorListener>> listenersByType;
    private final Clock timeSource;
    private final SensorManager sensorManager;

    public SensorDataSource(
            final SensorManager sensorManager,
            final Clock timeSource
    ) {
        this.listenersByType = new ConcurrentHashMap<>();
        this.sensorManager = sensorManager;
        this.timeSource = timeSource;
    }

    public static final int MARKER = 0;

    /**
     * Listener for a normal sensor.
     */
    private static class SensorListener implements SensorEventListener2 {
        /**
         * The permit is static, so it is shared by every listener and at most one flush runs at a
         * time. A flush requested while another holds the permit completes at once without
         * flushing.
         */
        private static final Semaphore flushPermit = new Semaphore(1);
        private final FlowableEmitter<SensorEvent> emitter;
        private volatile CountDownLatch flushLatch;

        SensorListener(
                final FlowableEmitter<SensorEvent> emitter
        ) {
            this.emitter = emitter;
        }

        /**
         * Blocks the subscribing thread in latch.await until onFlushCompleted runs. It must
         * therefore not be subscribed on the thread that delivers this listener's sensor
         * callbacks.
         */
        private Completable flushAndAwait(final SensorManager sensorManager) {
            return Completable.create(workerEmitter -> {
                if (flushPermit.tryAcquire()) {
                    // The latch is released by onFlushCompleted().
                    final CountDownLatch latch = SensorListener.this.flushLatch = new CountDownLatch(1);

                    if (!sensorManager.flush(SensorListener.this)) {
                        SensorListener.this.flushLatch = null;
                        workerEmitter.onComplete();
                        flushPermit.release();
                        return;
                    }

                    // On interruption the error is reported if the emitter is still subscribed.
                    // The following onComplete is then ignored by the emitter, and the permit is
                    // still released.
                    try {
                        latch.await();
                    } catch (final InterruptedException ex) {
                        if (!workerEmitter.isDisposed()) {
                            workerEmitter.onError(ex);
                        } // else Swallow
                    }

                    workerEmitter.onComplete();
                    flushPermit.release();
                } else {
                    // Another flush holds the permit.
                    workerEmitter.onComplete();
                }
            });
        }

        @Override
        public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            sensor.getName();
        }

        @Override
        public final void onFlushCompleted(final Sensor sensor) {
            sensor.getName();
            // The latch is cleared after release, so a flush completion with no pending wait does
            // nothing.
            final CountDownLatch latch = SensorListener.this.flushLatch;
            if (latch != null) {
                latch.countDown();
                SensorListener.this.flushLatch = null;
            }
        }

        @Override
        public final void onSensorChanged(final SensorEvent sensorEvent) {
            // With the LATEST strategy, events not yet taken by a slow downstream are dropped in
            // favour of the newest one.
            this.emitter.onNext(sensorEvent);
        }
    }

    /**
     * Listener for trigger sensors.
     */
    private static class TriggerListener extends TriggerEventListener {
        private final CompletableEmitter emitter;

        private TriggerListener(
                final CompletableEmitter emitter
        ) {
            this.emitter = emitter;
        }

        @Override
        public final void onTrigger(final TriggerEvent sensorEvent) {
            // A trigger that arrives after disposal is ignored.
            if (this.emitter.isDisposed()) {

            } else {
                // Completion is moved off the main thread, so downstream work started by
                // onComplete never runs on the main looper.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    new Thread(this.emitter::onComplete).start();
                } else {
                    this.emitter.onComplete();
                }
            }
        }
    }

    /**
     * Adds a {@link SensorListener} to the internal storage of listeners.
     *
     * @param sensor          sensor to add the listener for.
     * @param sensorEventListener The listener to add.
     */
    private void addListener(
            final Sensor sensor,
            final SensorListener sensorEventListener
    ) {
        // The per-type sets are plain HashSets, so adding and removing must hold the same lock.
        synchronized (this) {
            sensor.getName();
            this.listenersByType.computeIfAbsent(sensor.getType(), (k) -> new HashSet<>()).add(sensorEventListener);
        }
    }

    private void unregisterListener(final Sensor sensor, final SensorListener sensorEventListener) {
        sensor.getName();
        // The listener is unregistered from the system first, then removed from its set. The set
        // itself stays in the map even when it is empty.
        this.sensorManager.unregisterListener(sensorEventListener, sensor);

        synchronized (this) {
            final Set<SensorListener> localListeners =
                    this.listenersByType.get(sensor.getType());

            if (localListeners == null) {
                sensor.getName();
            } else {
                localListeners.remove(sensorEventListener);
            }
        }
    }

    /**
     * Tries to flush all registered step counters.
     *
     * @return A Completable that indicates success of all flushable step counters.
     */
    public final Completable flushStepCounter() {
        // With no registered step counter listener, or only an empty set, there is nothing to
        // flush.
        final Set<SensorListener> listeners;
        synchronized (this) {
            final Set<SensorListener> registered =
                    this.listenersByType.get(Sensor.TYPE_STEP_COUNTER);
            listeners = registered == null ? new HashSet<>() : new HashSet<>(registered);
        }
        if (listeners.isEmpty()) {
            return Completable.complete();
        }

        listeners.size();

        // Completes once every listener's flush has completed or been skipped. An error from any
        // listener fails the whole result.
        return Observable.fromIterable(listeners)
                .flatMapCompletable((sensorEventListener) ->
                        sensorEventListener.flushAndAwait(this.sensorManager)
                );
    }

    /**
     * Convert the elapsedRealTimeNanos argument to an epoch millisecond timestamp.
     * @param elapsedRealTimeNanos The value obtained from SensorEvent.timestamp to be converted
     * @return The timestamp in milliseconds
     */
    public final long toTimestampMillis(final long elapsedRealTimeNanos) {
        // Worked example: the clock reads 1,000,000 ms and the event is 2,500,000,000 ns older
        // than now, giving 1,000,000 - 2,500 = 997,500 ms. Integer division drops sub-millisecond
        // parts. The event timestamp is taken to share the elapsedRealtimeNanos base.
        return this.timeSource.getEpochMillis() - ((SystemClock.elapsedRealtimeNanos() - elapsedRealTimeNanos) / 1000000);
    }

    /**
     * Returns a sensor of a certain SensorType.
     *
     * @param sensorType The type to look for.
     * @return The actual sensor or null if the sensor type is not available.
     */
    public final Sensor getSensor(final int sensorType) {
        // A null SensorManager is treated the same as a missing sensor.
        if (this.sensorManager != null) {
            return this.sensorManager.getDefaultSensor(sensorType);
        } else {
            return null;
        }
    }

    /**
     * Wraps {@link SensorManager#registerListener(SensorEventListener, Sensor, int, int)} in a
     * {@link Flowable}. The listener is unregistered in the dispose callback of the
     * {@link Flowable}.
     *
     * @param sensorType         Sensor type to register on.
     * @param samplingPeriodUs   The desired delay between two consecutive events in microseconds.
     * @param maxReportLatencyUs Maximum time in microseconds that events can be delayed before
     *                           notifying,
     *                           when set to zero, events are reported immediately.
     * @return The {@link Flowable} to observe the events or not found error if the {@link Sensor}
     * could not be found.
     */
    public final Flowable<SensorEvent> observeSensorEvents(
            final int sensorType,
            final int samplingPeriodUs,
            final int maxReportLatencyUs) {
        // Each subscription looks up the sensor and registers its own listener. A missing sensor
        // fails with IllegalArgumentException, and a refused registration fails with
        // IllegalStateException.
        return Flowable.create(
                (flowable) -> {
                    final Sensor sensor = this.getSensor(sensorType);
                    if (sensor == null) {
                        flowable.onError(new IllegalArgumentException("No sensors available of type " + sensorType));
                        return;
                    }

                    sensor.getName();
                    sensor.isWakeUpSensor();
                    sensor.getFifoMaxEventCount();
                    sensor.getMaximumRange();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sensor.isDirectChannelTypeSupported(SensorDirectChannel.TYPE_HARDWARE_BUFFER);
                        sensor.isDirectChannelTypeSupported(SensorDirectChannel.TYPE_MEMORY_FILE);
                    }

                    final SensorListener sensorEventListener = new SensorListener(flowable);
                    final boolean success =
                            this.sensorManager.registerListener(sensorEventListener, sensor,
                                    samplingPeriodUs, maxReportLatencyUs);

                    if (!success) {
                        flowable.onError(new IllegalStateException("Failure to register listener on " + sensor.getName()));
                        return;
                    }

                    // A listener is added only after the system accepted it, so flushStepCounter
                    // never sees a rejected listener.
                    this.addListener(sensor, sensorEventListener);

                    flowable.setDisposable(Disposable.fromAction(() ->
                            this.unregisterListener(sensor, sensorEventListener)));
                }, BackpressureStrategy.LATEST);
    }

    /**
     * Observe a single significant motion event.
     *
     * @return The observable, when the event occurs on it's gonna be called onComplete.
     */
    public final Completable observeSignificantMotion() {
        // Each subscription requests its own one-shot trigger and completes on the first
        // significant motion.
        return Completable.create(
                (source) -> {
                    final int sensorType = Sensor.TYPE_SIGNIFICANT_MOTION;
                    final Sensor sensor = this.getSensor(sensorType);
                    if (sensor == null) {
                        // This fails with a plain Exception, unlike observeSensorEvents.
                        source.onError(new Exception("No sensors available of type " + sensorType));
                        return;
                    }

                    sensor.getName();
                    sensor.isWakeUpSensor();

                    final TriggerListener triggerListener = new TriggerListener(source);
                    final boolean success =
                            this.sensorManager.requestTriggerSensor(triggerListener, sensor);

                    if (!success) {
                        source.onError(new IllegalStateException("Failure to register trigger on " + sensor.getName()));
                        return;
                    }

                    source.setDisposable(Disposable.fromAction(() -> {
                        this.sensorManager.cancelTriggerSensor(triggerListener, sensor);
                        sensor.getName();
                    }));
                });
    }

}
