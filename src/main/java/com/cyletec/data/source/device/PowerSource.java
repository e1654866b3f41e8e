/*
 * Reports power-management state as timestamped PowerState values: this package's
 * battery-optimization exemption, device idle, power save and location power save mode. Four
 * BehaviorSubjects hold the latest readings, and refreshState fills them from PowerManager.
 * subscribePowerUpdates runs on the shared stream's first subscription. It registers a receiver
 * for power-save and idle-mode broadcasts that calls refreshState, combines the subjects into
 * PowerState values, and runs one refresh straight away. Below API 28, the location mode is fixed
 * at LOCATION_MODE_NO_CHANGE instead of being read.
 */
package com.cyletec.data.source.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.cyletec.internal.Clock;
import com.cyletec.internal.ContextProvider;
import com.cyletec.internal.FlowableSetting;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import net.jcip.annotations.Immutable;

public class PowerSource implements FlowableSetting<PowerSource.PowerState> {
    public static final int MARKER = 0;
    private final String packageName;
    private final PowerManager powerManager;
    private final BroadcastReceiver powerSaveReceiver;
    private final BehaviorSubject<Boolean> ignoringBatteryOptimizations;
    private final BehaviorSubject<Boolean> deviceIdle;
    private final BehaviorSubject<Boolean> powerSave;
    /**
     * This subject is only written on API 28 and later, so below that it stays empty.
     */
    private final BehaviorSubject<Integer> locationPowerSave;
    private final Flowable<PowerState> stream;

    @Immutable
    public static final class PowerState {
        private final boolean ignoringBatteryOptimizations;
        private final boolean deviceIdle;
        private final boolean powerSaveMode;
        private final long timestamp;
        private final int locationPowerSaveMode;

        private PowerState(
                final long timestamp,
                final boolean ignoringBatteryOptimizations,
                final boolean deviceIdle,
                final boolean powerSaveMode,
                final int locationPowerSaveMode) {
            this.ignoringBatteryOptimizations = ignoringBatteryOptimizations;
            this.deviceIdle = deviceIdle;
            this.powerSaveMode = powerSaveMode;
            this.timestamp = timestamp;
            this.locationPowerSaveMode = locationPowerSaveMode;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final int getLocationPowerSaveMode() {
            return this.locationPowerSaveMode;
        }

        public final boolean isDeviceIdle() {
            return this.deviceIdle;
        }

        public final boolean isIgnoringBatteryOptimizations() {
            return this.ignoringBatteryOptimizations;
        }

        public final boolean isPowerSaveMode() {
            return this.powerSaveMode;
        }
    }

    private void subscribePowerUpdates(
            final ContextProvider contextProvider,
            final Clock clock,
            final FlowableEmitter<PowerState> emitter) {
        if (this.isEnabled()) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            // The receiver is registered before the first refresh, so a mode change between
            // registration and that refresh still triggers another read.
            contextProvider.getContext().registerReceiver(this.powerSaveReceiver, filter);

            final CompositeDisposable disposables = new CompositeDisposable();

            // combineLatest emits only after all four inputs have a value. Because each input
            // drops repeats, a refresh that reads the same values as before produces no new
            // PowerState. Each PowerState gets its timestamp from the clock when it is combined.
            final Disposable serviceJoin =
                    Flowable.combineLatest(
                                    this.ignoringBatteryOptimizations.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST),
                                    this.deviceIdle.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST),
                                    this.powerSave.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST),
                                    Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? Flowable.<Integer>just(PowerManager.LOCATION_MODE_NO_CHANGE) :
                                            this.locationPowerSave.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST),
                                    (ignoringBatteryOptimizations, deviceIdle, powerSaveMode, locationPowerSaveMode) ->
                                            new PowerState(
                                                    clock.getEpochMillis(),
                                                    ignoringBatteryOptimizations,
                                                    deviceIdle,
                                                    powerSaveMode,
                                                    locationPowerSaveMode))
                            .observeOn(Schedulers.io())
                            .subscribe(emitter::onNext, emitter::onError);

            disposables.add(serviceJoin);
            // refreshState is a fromAction Completable with no scheduler, so this initial read
            // runs synchronously on the subscribing thread. It gives the subjects values that let
            // the combined stream emit its first state.
            disposables.add(this.refreshState().subscribe());

            // Clearing the disposables stops the combined stream before the receiver is removed.
            // IllegalArgumentException from unregistering a receiver that is not registered is
            // ignored.
            emitter.setDisposable(Disposable.fromAction(() -> {
                disposables.clear();
                try {
                    contextProvider.getContext().unregisterReceiver(this.powerSaveReceiver);
                } catch (final IllegalArgumentException ex) {
                    // Swallow Intentional
                }
            }));
        } else {
            emitter.onError(new IllegalStateException("Missing PowerManager system service"));
        }
    }

    public PowerSource(final ContextProvider contextProvider, final Clock clock) {
        this.powerSaveReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                // blockingAwait runs the refresh synchronously on the thread delivering the
                // broadcast and rethrows any error it raises.
                PowerSource.this.refreshState().blockingAwait();
            }
        };
        this.ignoringBatteryOptimizations = BehaviorSubject.create();
        this.deviceIdle = BehaviorSubject.create();
        this.powerSave = BehaviorSubject.create();
        this.locationPowerSave = BehaviorSubject.create();

        final Context context = contextProvider.getContext();
        this.powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        this.packageName = context.getPackageName();
        // Through replay(1).refCount(1), only the first subscriber registers the receiver, later
        // ones receive the last state, and the last unsubscribe unregisters it.
        this.stream =
                Flowable.<PowerState>create((emitter) -> this.subscribePowerUpdates(contextProvider, clock, emitter), BackpressureStrategy.LATEST)
                        .replay(1)
                        .refCount(1);
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        return Flowable.just(this.powerManager != null);
    }

    @Override
    public final Flowable<PowerState> observeValues() {
        return this.stream;
    }

    @Override
    public final String getName() {
        return "c";
    }

    public final Completable refreshState() {
        // Each subscription re-reads every value; a missing PowerManager ends the Completable with
        // an error instead.
        return Completable.fromAction(() -> {
            if (this.powerManager == null) {
                throw new IllegalStateException("Check if available before trying to pull data");
            } else {
                // The exemption is checked for this app's own package name, which was read once in
                // the constructor.
                this.ignoringBatteryOptimizations.onNext(this.powerManager.isIgnoringBatteryOptimizations(this.packageName));
                this.deviceIdle.onNext(this.powerManager.isDeviceIdleMode());
                this.powerSave.onNext(this.powerManager.isPowerSaveMode());
                // getLocationPowerSaveMode exists only from API 28, so older versions skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.locationPowerSave.onNext(this.powerManager.getLocationPowerSaveMode());
                }
            }
        });
    }
}
