/*
 * Runs on-demand BLE beacon scans, turns every detected beacon into a BeaconRecord and pushes each
 * whole scan as one SensingBatch into a shared stream. scheduleSync performs the scan and emits
 * into an internal PublishSubject. observeValues hands out a Flowable that relays that subject, so
 * a batch reaches only subscribers present when the scan finishes. Availability comes from the
 * beacon source's enabled flag and from location permission and provider state.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.BeaconRecord;
import com.cyletec.data.source.LocationStatusMonitor;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Set;

/**
 * Ranges BLE beacons on request and publishes the result of each scan as a {@link SensingBatch}.
 */
public class BeaconRanger implements SyncSource {

    private final com.cyletec.data.source.location.basic.BeaconSource beaconSource;
    private final Clock clock;
    private final LocationStatusMonitor permissionSource;
    private final Flowable<SensingBatch> rangingEvents;

    /**
     * Hot bridge from finished scans to rangingEvents. A PublishSubject does not replay, so a
     * batch emitted while nobody is subscribed is lost.
     */
    private final PublishSubject<SensingBatch> rangeSubject = PublishSubject.create();

    public BeaconRanger(com.cyletec.data.source.location.basic.BeaconSource beaconSource,
                        Clock clock,
                        LocationStatusMonitor permissionSource) {
        this.beaconSource = beaconSource;
        this.clock = clock;
        this.permissionSource = permissionSource;

        // Wraps the subject in a Flowable with BUFFER backpressure. publish().refCount(1) then
        // shares one subject subscription among all subscribers, connecting on the first and
        // disposing when the last one leaves.
        rangingEvents = Flowable
                .<SensingBatch>create(emitter -> {
                    final var disposable = new CompositeDisposable();
                    disposable.add(rangeSubject.subscribe(emitter::onNext,
                            emitter::onError));
                    // Ties the subject subscription to the emitter so it is disposed when the
                    // shared upstream is cancelled.
                    emitter.setDisposable(disposable);
                }, BackpressureStrategy.BUFFER)
                .publish()
                .refCount(1);

    }

    @Override
    public final RecognitionAvailability getTracker() {
        // blockingFirst(false) blocks the caller until the source emits its first value, and
        // treats a stream that completes empty as disabled.
        if (!beaconSource.observeEnabled().blockingFirst(false)) {
            return RecognitionAvailability.NOT_AVAILABLE;
        }

        // Permission is checked only once the source is enabled, so a disabled source reports
        // NOT_AVAILABLE even without permission.
        if (!permissionSource.isFineLocationGranted()) {
            return RecognitionAvailability.MISSING_PERMISSION;
        }

        // With the source enabled and permission granted, NONE means usable and DISABLED means the
        // location providers are off.
        return permissionSource.isProvidersEnabled()
                ? RecognitionAvailability.NONE : RecognitionAvailability.DISABLED;

    }

    @Override
    public final Completable scheduleSync(Set<String> configs, long scanPeriod) {
        // A null or empty config set, or a non-positive scan period, completes at once without
        // scanning or publishing any batch.
        if (configs == null || configs.isEmpty() || scanPeriod <= 0) {
            return Completable.complete();
        }

        // The failure is returned as an errored Completable rather than thrown, so it reaches the
        // subscriber.
        if (!isEnabled()) {
            var error = new IllegalStateException("BLE Beacon ranging currently not available");
            return Completable.error(error);
        }


        Arrays.toString(configs.toArray());
        // Taken when scheduleSync is called, not on subscription, so a Completable subscribed
        // later still reports this earlier start.
        long scanStart = clock.getEpochMillis();
        return beaconSource.rangeBeacons(scanPeriod, configs)
                .flatMap(beacons -> {
                    // All records from one emission of rangeBeacons share a single timestamp,
                    // taken when that emission arrives.
                    final long startedAt = clock.getEpochMillis();
                    return Flowable
                            .fromIterable(beacons)
                            .map(beacon -> {
                                final var beaconRecord = new BeaconRecord.BeaconRecordBuilder()
                                        .setTimestamp(startedAt)
                                        .setName(beacon.getBluetoothName())
                                        .setSignal(beacon.getRssi(), beacon.getTxPower())
                                        .setUuid(beacon.getId1().toUuid().toString());
                                // Major and minor identifiers are optional; when one is absent its
                                // setter is skipped and the record is built without it.
                                final var major = beacon.getId2();
                                if (major != null) {
                                    beaconRecord.setMajor(Integer.toString(major.toInt()));
                                }
                                final var minor = beacon.getId3();
                                if (minor != null) {
                                    beaconRecord.setMinor(Integer.toString(minor.toInt()));
                                }
                                return beaconRecord.build();
                            });
                })
                .toList()
                .flatMapCompletable(beacons -> Completable.fromAction(() -> {
                    // toList gathers the records from every emission, so one batch is published
                    // after rangeBeacons completes, spanning scanStart to this time. An empty scan
                    // still publishes a batch with no records; a failed scan publishes none.
                    long end = clock.getEpochMillis();
                    rangeSubject.onNext(new SensingBatch(scanStart, end, beacons));
                }));
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        // Emits true only while the beacon source is enabled, fine location is granted and GMS is
        // available. combineLatest emits nothing until each of the three sources has emitted once.
        return Flowable.combineLatest(
                        beaconSource.observeEnabled(),
                        permissionSource.observeFineLocationGranted(),
                        permissionSource.observeGmsAvailable(),
                        (enabled, permissionPresent, gmsPresent) -> enabled &&
                                permissionPresent && gmsPresent)
                .distinctUntilChanged();
    }

    @Override
    public final Flowable<SensingBatch> observeValues() {
        return rangingEvents;
    }

    /**
     * @return The name of this source.
     */
    @Override
    public final String getName() {
        // Fixed identifier for this source.
        return "d1";
    }
}
