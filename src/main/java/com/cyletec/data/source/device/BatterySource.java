/*
 * Turns battery-changed broadcasts and on-demand BatteryManager reads into timestamped
 * BatteryState values. Level and status are pushed into two separate PublishSubjects, and
 * subscribeBatteryUpdates joins them with combineLatest. That join runs when the shared stream
 * gets its first subscriber, and the battery receiver is registered at the same time. refreshState
 * writes into the same subjects, so its readings reach callers only while the stream is
 * subscribed. When the last subscriber leaves, the join is disposed and the receiver is
 * unregistered; the next subscriber registers it again.
 */
package com.cyletec.data.source.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.cyletec.internal.Clock;
import com.cyletec.internal.ContextProvider;
import com.cyletec.internal.FlowableSetting;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import net.jcip.annotations.Immutable;

/**
 * Provides access to battery level and status readings.
 * <p>
 * Readings come from the battery changed broadcast. The stream is shared by all subscribers and
 * replays the latest state.
 */
public class BatterySource implements FlowableSetting<BatterySource.BatteryState> {
    public static final int MARKER = 0;
    private final PublishSubject<Float> levelSubject;
    private final PublishSubject<Integer> statusSubject;
    private final BroadcastReceiver batteryReceiver;
    private final Flowable<BatteryState> stateStream;
    private final ContextProvider contextProvider;
    private final BatteryManager batteryManager;
    private final IntentFilter batteryChangedFilter;

    @Immutable
    public static final class BatteryState {
        private final long timestamp;
        private final float level;
        private final int status;

        public BatteryState(final long timestamp, final float level, final int status) {
            this.timestamp = timestamp;
            this.level = level;
            this.status = status;
        }

        public final float getLevel() {
            return this.level;
        }

        public final int getStatus() {
            return this.status;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }
    }

    private void handleBatteryIntent(final Intent intent) {
        if (intent != null) {
            // Missing extras default to -1.
            final int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The result is a fraction, not a percentage: 45/100 gives 0.45. Float division never
            // throws, so a scale of 0 yields Infinity (or NaN when the level is also 0), and two
            // missing extras give -1/-1 = 1.0.
            final float batteryLevelPct = ((float)batteryLevel) / batteryScale;

            this.levelSubject.onNext(batteryLevelPct);

            final int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            this.statusSubject.onNext(batteryStatus);
        }
    }

    private void subscribeBatteryUpdates(
            final ContextProvider contextProvider,
            final Clock clock,
            final FlowableEmitter<BatteryState> emitter) {
        if (this.isEnabled()) {
            // The call returns the current sticky battery intent, or null, which
            // handleBatteryIntent ignores.
            final Intent stickyIntent = contextProvider.getContext().registerReceiver(this.batteryReceiver, this.batteryChangedFilter);
            this.handleBatteryIntent(stickyIntent);

            // combineLatest emits once level and status have each been pushed after this
            // subscription, and then again on each new value from either. Each BatteryState gets
            // its timestamp from the clock at combination time, not from the broadcast.
            final Disposable statesDisposable =
                    Flowable.combineLatest(
                                    this.levelSubject.hide().toFlowable(BackpressureStrategy.BUFFER),
                                    this.statusSubject.hide().toFlowable(BackpressureStrategy.BUFFER),
                                    (level, status) -> new BatteryState(clock.getEpochMillis(), level, status))
                            .subscribe(emitter::onNext, emitter::onError);

            // The combined stream is disposed before the receiver is removed. unregisterReceiver
            // throws IllegalArgumentException for a receiver that is not registered, and that
            // exception is ignored here.
            emitter.setDisposable(Disposable.fromAction(() -> {
                statesDisposable.dispose();
                try {
                    contextProvider.getContext().unregisterReceiver(batteryReceiver);
                } catch (final IllegalArgumentException ex) {
                    // Swallow Intentional
                }
            }));
        } else {
            emitter.onError(new IllegalStateException("Missing BatteryManager system service"));
        }
    }

    /**
     * Default constructor for {@code BatterySource}, requires suitable Android Context and Clock objects.
     *  @param contextProvider Android Context required to access battery.
     * @param clock   The clock source used for looking up the timestamp of the readings.
     */
    public BatterySource(
            final ContextProvider contextProvider, final Clock clock) {
        // A PublishSubject stores no value, so anything pushed while nothing is subscribed is
        // lost.
        this.levelSubject = PublishSubject.create();
        this.statusSubject = PublishSubject.create();
        this.batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                BatterySource.this.handleBatteryIntent(intent);
            }
        };

        this.batteryManager = (BatteryManager)contextProvider.getContext().getSystemService(Context.BATTERY_SERVICE);
        this.contextProvider = contextProvider;

        // Through replay(1).refCount(1), only the first subscriber runs subscribeBatteryUpdates.
        // Later subscribers share that connection and receive the last state. When the count drops
        // to zero, the upstream is disposed.
        this.stateStream = Flowable.<BatteryState>create(
                (emitter) -> this.subscribeBatteryUpdates(
                        contextProvider,
                        clock,
                        emitter
                        ), BackpressureStrategy.LATEST)
                .replay(1)
                .refCount(1);
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        // The result is fixed at construction, because batteryManager is looked up once and never
        // reassigned.
        return Flowable.just(this.batteryManager != null);
    }

    @Override
    public final Flowable<BatteryState> observeValues() {
        return this.stateStream;
    }

    @Override
    public final String getName() {
        return "a";
    }

    /**
     * Fetches on demand the battery state.
     *
     * @return Completable event when finished or failed.
     */
    public final Completable refreshState() {
        // The action runs on each subscription and on the subscribing thread; a missing
        // BatteryManager ends the Completable with an error.
        return Completable.fromAction(() -> {
            if (this.batteryManager == null) {
                throw new IllegalStateException("Not available, check availability before trying to pull data");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The capacity property is a percentage from 0 to 100, so dividing by 100 matches
                // the broadcast's fraction; for example, 80 gives 0.8.
                final float batteryLevelPct = ((float)this.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)) / 100.0f;
                this.levelSubject.onNext(batteryLevelPct);

                final int batteryStatus = this.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                this.statusSubject.onNext(batteryStatus);
            } else {
                // Passing a null receiver returns the current sticky battery intent without
                // registering anything.
                final Intent intent = this.contextProvider.getContext().registerReceiver(null, this.batteryChangedFilter);
                this.handleBatteryIntent(intent);
            }
        });
    }
}
