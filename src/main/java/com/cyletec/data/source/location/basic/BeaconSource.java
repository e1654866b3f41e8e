package com.cyletec.data.source.location.basic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Beacon based location - ranging for iBeacon signals in the local region.
 * <p/>
 * For the beacon layout {@code m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24} these are the meanings of the fields:
 * <ul>
 * <li>m - matcher on the bytes 2-3. In this case 0x0215 is iBeacon</li>
 * <li>i - identifier (byte offsets, 0-indexed)
 *     <ul>
 *         <li>id1 - the uuid with offset 4-19 </li>
 *         <li>id2 - major with offset 20-21 </li>
 *         <li>id3 - minor with offset 22-23 </li>
 *     </ul>
 * </li>
 * <li>p - the txPower value at offset 24</li>
 * </ul>
 */
public class BeaconSource {

    /**
     * Starts as false, so observers see "disabled" until an adapter is found. It stays false when
     * the device has no BLE or no adapter.
     */
    private final BehaviorSubject<Boolean> enabledSubject = BehaviorSubject.createDefault(false);
    /**
     * One subject is shared by every rangeBeacons call. Each active range subscription receives
     * the results of every registered notifier, not only its own.
     */
    private final PublishSubject<Collection<Beacon>> beaconsSubject = PublishSubject.create();

    private final BeaconManager beaconManager;

    /**
     * beaconManager stays null when BLE is missing, there is no BluetoothManager or adapter, or
     * adapter access throws SecurityException. Ranging then fails with IllegalStateException.
     */
    public BeaconSource(final Context context) {
        BeaconManager buildingBeaconManager = null;
        final boolean hasBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (hasBle) {
            BluetoothAdapter adapter;
            try {
                final BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = btManager != null ? btManager.getAdapter() : null;

                if (adapter != null) {
                    buildingBeaconManager = BeaconManager.getInstanceForApplication(context.getApplicationContext());

                    buildingBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

                    // Seeded with the current adapter state before the receiver is registered, so
                    // the first observers get a real value rather than the default.
                    enabledSubject.onNext(adapter.isEnabled());
                    final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
                        @Override
                        public final void onReceive(final Context context, final Intent intent) {
                            // Only STATE_ON counts as enabled. Intermediate turning-on/turning-off
                            // states and a missing extra all report false.
                            enabledSubject.onNext(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON);
                        }
                    };
                    context.registerReceiver(stateChangeReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                }
            } catch (final SecurityException ignore) {
                // accessing the bluetooth adapter is not possible now, ranging reports an error
                // when the #beaconManager field is null.
            }
        }

        beaconManager = buildingBeaconManager;
    }

    /**
     * this source will emit values indicating the bluetooth adapter state of the device
     */
    public final Flowable<Boolean> observeEnabled() {
        // Repeated broadcasts of the same state are dropped, and only the newest state is kept
        // under backpressure.
        return enabledSubject.hide().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Ranges for the uuids and emits the detected {@link Beacon} values. The values emitted may be
     * empty, e.g. if no {@link Beacon}s in ranges.
     * @param duration the total amount of milliseconds to scan for, after this period the flow will terminate
     * @param uuids the beacon ids to scan for, better known as the region uuid that the beacon is broadcasting
     * @return the found beacon values
     */
    public final Flowable<Collection<Beacon>> rangeBeacons(final long duration, final Collection<String> uuids) {
        return Flowable.create(emitter -> {
            Arrays.toString(uuids.toArray());
            if (beaconManager == null) {
                emitter.onError(new IllegalStateException("beaconManager not available"));
            } else {

                // Each uuid is matched on id1 only; null major/minor match any value. An
                // unparsable uuid throws here, and Flowable.create routes that to onError.
                final List<Region> regions = uuids.stream()
                        .map(beaconUuid -> new Region(beaconUuid, Identifier.parse(beaconUuid), null, null))
                        .collect(Collectors.toList());

                // Fails before ranging starts, either when no uuid was given or when duration is
                // zero or negative.
                if (regions.isEmpty() || duration <= 0) {
                    emitter.onError(new IllegalArgumentException("No beacons to range for, or no time to do it in"));
                    return;
                }
                final CompositeDisposable disposable = new CompositeDisposable();

                // A null or empty callback becomes an empty list, so subscribers still see scan
                // cycles that found nothing.
                final RangeNotifier beaconsRangedNotifier = (beacons, region) -> {
                    if (beacons != null && !beacons.isEmpty()) {
                        beacons.size();
                        beaconsSubject.onNext(beacons);
                    } else {
                        beaconsSubject.onNext(Collections.emptyList());
                    }
                };
                // Subscribed to the subject before ranging starts, so the first results are not
                // lost.
                disposable.add(beaconsSubject.subscribe(emitter::onNext, (e) -> emitter.onError(e)));

                // Ranging starts on subscription, and the flow completes after duration ms, e.g.
                // 10000 ends it 10 s after start.
                disposable.add(Completable.defer(() ->
                        Completable.fromAction(() -> {
                            beaconManager.addRangeNotifier(beaconsRangedNotifier);
                            regions.forEach(beaconManager::startRangingBeacons);
                        })
                                .andThen(Completable.timer(duration, TimeUnit.MILLISECONDS)))

                        .subscribe(() -> {
                                    emitter.onComplete();
                                },
                                (t) -> {
                                    emitter.onError(t);
                                }));

                // Runs on completion, error and cancellation alike. It stops ranging for this
                // call's regions and removes its notifier.
                emitter.setDisposable(Disposable.fromAction(() -> {
                    disposable.clear();

                    regions.forEach(beaconManager::stopRangingBeacons);
                    beaconManager.removeRangeNotifier(beaconsRangedNotifier);
                }));
            }
        }, BackpressureStrategy.BUFFER);
    }
}
