package com.cyletec.data.repo.sensing.impl;

import com.cyletec.data.api.model.sensing.SensingRecord;
import com.cyletec.data.model.source.ActivityHistory;
import com.cyletec.data.persistence.model.sensing.ApplicationEvent;
import com.cyletec.data.persistence.model.sensing.BatteryLevel;
import com.cyletec.data.persistence.model.sensing.BatteryState;
import com.cyletec.data.persistence.model.sensing.BeaconRecord;
import com.cyletec.data.persistence.model.sensing.Location2;
import com.cyletec.data.persistence.model.sensing.SensingRecord2;
import com.cyletec.data.persistence.model.sensing.Motion;
import com.cyletec.data.persistence.model.sensing.NetworkState;
import com.cyletec.data.persistence.model.sensing.Pedometer;
import com.cyletec.data.persistence.model.sensing.Pressure;
import com.cyletec.data.persistence.model.sensing.RegionEvent;
import com.cyletec.data.persistence.model.sensing.Visit;
import com.cyletec.data.util.DateTimeUtil;
import com.cyletec.internal.UploadStatus;
import com.cyletec.internal.UploadRecord;
import com.cyletec.internal.ReactiveStore;
import com.cyletec.internal.SensingDao;
import com.cyletec.internal.Clock;
import com.cyletec.internal.SensingDao2;
import com.cyletec.internal.SensingSampleDao;
import com.cyletec.internal.SensingItemDao;
import com.cyletec.internal.SensingDao3;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.SensingDao4;
import com.cyletec.internal.Observation;
import com.cyletec.internal.ActivityTransitionEvent2;
import com.cyletec.internal.SensingSampleDao2;
import com.cyletec.internal.RecordDao;
import com.cyletec.internal.StepSample;
import com.cyletec.internal.TimedEvent;
import com.cyletec.internal.CompletableTask;
import com.cyletec.internal.TimestampHolder;
import com.cyletec.internal.SensingRecordDao;
import com.cyletec.internal.SensingEventDao;
import com.cyletec.internal.AxonApi;
import com.cyletec.internal.SensingDao5;
import com.cyletec.internal.SensingDataStore;
import com.cyletec.internal.ServiceLocator2;
import com.cyletec.internal.SessionProvider;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Implementation of {@link SessionProvider} that uploads locally collected sensing data in batches.
 *
 * <p>Each batch is bound to an upload ID kept in the persisted session state. After a successful
 * upload the batch is applied to the local tables; if nothing is pending and the maximum upload
 * interval has passed, the sensing store is flushed.
 */
public class SensingSyncRepository implements SessionProvider {

    /**
     * Declared here but not read anywhere in this class.
     */
    public static final int ZERO = 0;

    // CompositeDisposable for managing background tasks.
    final CompositeDisposable disposables = new CompositeDisposable();

    // API client used to post the batches.
    private final AxonApi source;
    // Persisted upload session state.
    private final ReactiveStore<UploadStatus> syncStateHolder;
    // General key-value store (provides flush(), load(), remove()).
    private final KeyValueStore sensingStore;
    // Runs the combined table updates of an uploaded batch.
    private final CompletableTask batchWriter;
    // Sensor data DAOs and writers.
    private final SensingSampleDao applicationEventWriter;
    private final SensingDao5 batteryLevelWriter;
    private final SensingDataStore batteryStateWriter;
    private final SensingRecordDao beaconWriter;
    private final SensingDao locationWriter;
    private final SensingDao3 sensingStateWriter;
    private final SensingItemDao motionWriter;
    private final SensingEventDao networkStateWriter;
    private final SensingSampleDao2 pedometerWriter;
    private final RecordDao pressureWriter;
    private final SensingDao4 regionEventWriter;
    private final SensingDao2 visitWriter;
    private final Clock clock;

    /**
     * Constructs a new SensingSyncRepository.
     *
     * @param source the API client.
     * @param syncStateHolder the upload session state storage.
     * @param sensingStore the key-value store for sensing settings.
     * @param syncPipeline provider of the batch task and the sensor data DAOs.
     * @param clock the clock for timestamp generation.
     */
    public SensingSyncRepository(
            final AxonApi source,
            final ReactiveStore<UploadStatus> syncStateHolder,
            final KeyValueStore sensingStore,
            final ServiceLocator2 syncPipeline,
            final Clock clock) {
        this.source = source;
        this.syncStateHolder = syncStateHolder;
        this.sensingStore = sensingStore;
        this.batchWriter = syncPipeline.getCompletableTask();
        this.applicationEventWriter = syncPipeline.getSensingSampleDao();
        this.batteryLevelWriter = syncPipeline.getSensingDao5();
        this.batteryStateWriter = syncPipeline.getSensingDataStore();
        this.beaconWriter = syncPipeline.getSensingRecordDao();
        this.locationWriter = syncPipeline.getSensingDao();
        this.sensingStateWriter = syncPipeline.getSensingDao3();
        this.motionWriter = syncPipeline.getSensingItemDao();
        this.networkStateWriter = syncPipeline.getSensingEventDao();
        this.pedometerWriter = syncPipeline.getSensingSampleDao2();
        this.pressureWriter = syncPipeline.getRecordDao();
        this.regionEventWriter = syncPipeline.getSensingDao4();
        this.visitWriter = syncPipeline.getSensingDao2();
        this.clock = clock;
    }

    /**
     * Applies all records of a batch submitted to the server to the local tables.
     *
     * @param builtRecord the assembled sensing record.
     * @return completable finishing the database update.
     */
    private Completable syncBatch(final SensingRecord builtRecord) {

        // Reverses the grouping done in buildSnapshot. For example, one history at time t with two
        // entries gives two Observations, both stamped t, each with 0L as the third argument.
        final List<Observation> toUploadActivities = builtRecord
                .getDataOfType(ActivityHistory.class, "activities")
                .stream()
                .flatMap(it -> it.getActivities().stream().map(ar -> new Observation(it.getTimestamp(), ar.getType(), 0L, ar.getCount())))
                .collect(Collectors.toList());

        toUploadActivities.size();
        builtRecord.getDataOfType(ActivityHistory.class, "activities").size();

        // The keys read here must match the keys passed to addData in buildSnapshot, or the list
        // for that type is not found.
        final List<ApplicationEvent> toUploadEvents = builtRecord.getDataOfType(ApplicationEvent.class, "applicationEvents");
        toUploadEvents.size();
        final List<BatteryLevel> toUploadBatteryLevels = builtRecord.getDataOfType(BatteryLevel.class, "batteryLevels");
        toUploadBatteryLevels.size();
        final List<BatteryState> toUploadBatteryStates = builtRecord.getDataOfType(BatteryState.class, "batteryStates");
        toUploadBatteryStates.size();
        final List<BeaconRecord> toUploadBeacons = builtRecord.getDataOfType(BeaconRecord.class, "beacons");
        toUploadBeacons.size();
        final List<Location2> toUploadLocations = builtRecord.getDataOfType(Location2.class, "locations");
        toUploadLocations.size();
        final List<SensingRecord2> toUploadSensingStates = builtRecord.getDataOfType(SensingRecord2.class, "sensingStates");
        toUploadSensingStates.size();
        final List<Motion> toUploadMotions = builtRecord.getDataOfType(Motion.class, "motions");
        toUploadMotions.size();
        final List<NetworkState> toUploadNetworkStates = builtRecord.getDataOfType(NetworkState.class, "networkStates");
        toUploadBatteryLevels.size();
        final List<Pedometer> toUploadPedometers = builtRecord.getDataOfType(Pedometer.class, "pedometers");
        toUploadPedometers.size();
        final List<Pressure> toUploadPressures = builtRecord.getDataOfType(Pressure.class, "pressures");
        toUploadPressures.size();
        final List<RegionEvent> toUploadRegionEvents = builtRecord.getDataOfType(RegionEvent.class, "regionEvents");
        toUploadRegionEvents.size();
        final List<TimestampHolder> toUploadSignificantMotions = builtRecord.getDataOfType(TimestampHolder.class, "significantMotions");
        toUploadSignificantMotions.size();
        final List<StepSample> toUploadSteps = builtRecord.getDataOfType(StepSample.class, "steps");
        toUploadSteps.size();
        final List<Visit> toUploadVisits = builtRecord.getDataOfType(Visit.class, "visits");
        toUploadVisits.size();
        // Converts the TimedEvent objects built for the upload back into ActivityTransitionEvent2
        // for the local update.
        final List<ActivityTransitionEvent2> toUploadWalkingEvents = builtRecord
                .getDataOfType(TimedEvent.class, "walkingEvents")
                .stream()
                .map(it -> new ActivityTransitionEvent2(it.getTimestamp(), it.getType(), it.getEvent()))
                .collect(Collectors.toList());
        toUploadWalkingEvents.size();

        // Every list comes from the same record that was posted, so the local update covers
        // exactly the rows sent. All writes are merged and run together; the first failing write
        // fails the whole completable.
        return batchWriter.fromSupplier(() ->
                // Updates all tables touched by the uploaded batch.
                Completable.mergeArray(
                        applicationEventWriter.insertAll(toUploadEvents),
                        batteryLevelWriter.deleteReadings(toUploadBatteryLevels),
                        batteryLevelWriter.insertBatches(toUploadBatteryStates),
                        batteryStateWriter.insertRecords(toUploadBeacons),
                        beaconWriter.insertAll(toUploadLocations),
                        locationWriter.insertAll(toUploadSensingStates),
                        sensingStateWriter.insertAll(toUploadNetworkStates),
                        regionEventWriter.markDataPointsUploaded(toUploadActivities),
                        regionEventWriter.deleteSensorSamples(toUploadWalkingEvents),
                        regionEventWriter.insertSensingRecords(toUploadMotions),
                        regionEventWriter.deleteActivityRecords(toUploadSignificantMotions),
                        motionWriter.insertAll(toUploadPedometers),
                        networkStateWriter.insertAll(toUploadPressures),
                        pedometerWriter.insertSamples(toUploadRegionEvents),
                        pressureWriter.insertAll(toUploadSteps),
                        visitWriter.insertAll(toUploadVisits)));
    }

    /**
     * Generates an asynchronous flowable producing batch snapshots until nothing is pending.
     *
     * @param finalTimestamp time threshold of sensor upload.
     * @return flowable emitting built SensingRecords to POST.
     */
    private Flowable<SensingRecord> pendingBatches(final long finalTimestamp) {
        // Each downstream request runs one pass: open a session for rows up to finalTimestamp,
        // build its snapshot and emit it. SyncSubscriber requests the next pass only after an
        // upload finishes, so passes never overlap. Each pass waits for its snapshot on the
        // requesting thread, so the emitter is signalled before the generator returns.
        return Flowable.generate(emitter -> {
            final SensingRecord record = openSession(finalTimestamp)
                    .flatMapSingle(this::buildSnapshot)
                    .blockingGet();
            if (record == null) {
                emitter.onComplete();
            } else {
                emitter.onNext(record);
            }
        });
    }

    /**
     * Builds a snapshot of database rows for the current upload session.
     *
     * @param runId upload ID associated with all retrieved rows.
     * @return single yielding SensingRecord with db rows.
     */
    private Single<SensingRecord> buildSnapshot(final UUID runId) {
        return Single.create(emitter -> {
            // The builder is bound to runId, so every row list added below belongs to this upload
            // ID.
            final SensingRecord.SensingRecordBuilder builder = new SensingRecord.SensingRecordBuilder(runId);

            // A one-element array lets the lambda write the count, because a captured local
            // variable must be effectively final.
            final int[] dataCount = {0};

            // Observations are grouped by timestamp into one ActivityHistory each. For example,
            // rows at t1, t1 and t2 give two histories, with two entries and one entry.
            final List<ActivityHistory> activities = regionEventWriter
                    .getAllObservations()
                    .doOnSuccess(co -> dataCount[0] = co.size())
                    .flatMapObservable(Observable::fromIterable)
                    .groupBy(Observation::getTimestamp)
                    .flatMapSingle(
                            observable -> observable
                                    .map(it -> new ActivityHistory.ActivityEntry(it.getSource(), it.getConfidence()))
                                    .toList()
                                    .map(list -> {
                                        if (list.isEmpty()) {
                                            return ActivityHistory.EMPTY;
                                        }
                                        return new ActivityHistory(
                                                Objects.requireNonNull(observable.getKey()),
                                                list);
                                    }))
                    .toList()
                    .blockingGet();
            activities.size();
            builder.addData("activities", activities);

            // Each read blocks the calling thread. This runs on the io scheduler because
            // pendingBatches subscribes there, and the reads happen one after another.
            final List<ApplicationEvent> applicationEvents = applicationEventWriter.getAll().blockingGet();
            applicationEvents.size();
            builder.addData("applicationEvents", applicationEvents);

            final List<BatteryLevel> batteryLevels = batteryLevelWriter.getAllReadings().blockingGet();
            batteryLevels.size();
            builder.addData("batteryLevels", batteryLevels);

            final List<BatteryState> batteryStates = batteryLevelWriter.getAllBatches().blockingGet();
            batteryStates.size();
            builder.addData("batteryStates", batteryStates);

            final List<BeaconRecord> beacons = batteryStateWriter.getAllRecords().blockingGet();
            beacons.size();
            builder.addData("beacons", beacons);

            final List<Location2> locations = beaconWriter.getAll().blockingGet();
            locations.size();
            builder.addData("locations", locations);

            final List<SensingRecord2> sensingStates = locationWriter.getAll().blockingGet();
            sensingStates.size();
            builder.addData("sensingStates", sensingStates);

            final List<NetworkState> networkStates = sensingStateWriter.getAll().blockingGet();
            networkStates.size();
            builder.addData("networkStates", networkStates);

            final List<TimestampHolder> significantMotions = regionEventWriter.getAllActivityRecords().blockingGet();
            significantMotions.size();
            builder.addData("significantMotions", significantMotions);

            final List<Motion> motions = regionEventWriter.getSensingRecords().blockingGet();
            motions.size();
            builder.addData("motions", motions);

            final List<Pedometer> pedometers = motionWriter.getAll().blockingGet();
            pedometers.size();
            builder.addData("pedometers", pedometers);

            final List<Pressure> pressures = networkStateWriter.getAll().blockingGet();
            pressures.size();
            builder.addData("pressures", pressures);

            final List<RegionEvent> regionEvents = pedometerWriter.getAllSamples().blockingGet();
            regionEvents.size();
            builder.addData("regionEvents", regionEvents);

            final List<StepSample> steps = pressureWriter.getAll().blockingGet();
            steps.size();
            builder.addData("steps", steps);

            final List<Visit> visits = visitWriter.getAll().blockingGet();
            visits.size();
            builder.addData("visits", visits);

            final List<TimedEvent> walkingEvents = regionEventWriter
                    .getSensorSamples()
                    .map(it -> it.stream()
                            .map(transition -> new TimedEvent(
                                    transition.getTimestamp(),
                                    transition.getActivity(),
                                    transition.getTransition()))
                            .collect(Collectors.toList()))
                    .blockingGet();
            walkingEvents.size();
            builder.addData("walkingEvents", walkingEvents);

            emitter.onSuccess(builder.build());
        });
    }

    /**
     * Returns the upload ID of the open session, or starts a new session if rows are pending.
     *
     * @param ttl threshold limit timestamp.
     * @return maybe yielding the upload session ID, or empty if nothing to upload.
     */
    private Maybe<UUID> openSession(final long ttl) {
        // An upload ID already stored in the session is reused without counting rows. A null ID
        // makes fromCallable complete empty, which falls through to the count below.
        return getSession()
                .flatMapMaybe(it -> Maybe.fromCallable(it::getUploadId))
                .switchIfEmpty(Maybe.create(emitter -> {
                    DateTimeUtil.toIsoString(ttl);
                    // The sum only decides whether a new session is needed; the total itself is
                    // ignored downstream. Every count gets 500 and the same ttl threshold.
                    final int expectedTotal = applicationEventWriter.countRange(500, ttl).blockingGet()
                            + batteryLevelWriter.countReadingsSince(500, ttl).blockingGet()
                            + batteryLevelWriter.countBatchesSince(500, ttl).blockingGet()
                            + batteryStateWriter.countRecordsBatch(500, ttl).blockingGet()
                            + beaconWriter.countBatch(500, ttl).blockingGet()
                            + locationWriter.countBatch(500, ttl).blockingGet()
                            + sensingStateWriter.countBatch(500, ttl).blockingGet()
                            + regionEventWriter.countSensorSamplesInRange(500, ttl).blockingGet()
                            + regionEventWriter.countRecordsInRange(500, ttl).blockingGet()
                            + regionEventWriter.countActivityRecordsInRange(500, ttl).blockingGet()
                            + regionEventWriter.countDataPointsInRange(500, ttl).blockingGet()
                            + motionWriter.countRecent(500, ttl).blockingGet()
                            + networkStateWriter.countBatch(500, ttl).blockingGet()
                            + pedometerWriter.countSamples(500, ttl).blockingGet()
                            + pressureWriter.countRange(500, ttl).blockingGet()
                            + visitWriter.countRange(500, ttl).blockingGet();
                    // With a zero total the Maybe completes empty, no upload ID is stored, and the
                    // pass ends the batch stream.
                    if (expectedTotal > 0) {
                        emitter.onSuccess(expectedTotal);
                    } else {
                        emitter.onComplete();
                    }
                }).flatMap(i -> {
                    // The ID is saved into the session before it is returned, so the snapshot and
                    // any later pass that reads the session see the same ID.
                    final UUID uuid = UUID.randomUUID();

                    // The session is read again so that only the upload ID changes and every other
                    // stored field is kept.
                    return getSession()
                            .map(payloadResult -> payloadResult.builder().setUploadId(uuid).build())
                            .flatMapCompletable(this::saveState)
                            .andThen(Maybe.just(uuid));
                }));
    }

    /**
     * Posts the snapshot and then applies it to the local tables.
     *
     * @param packet SensingRecord representing the snapshot.
     * @return completable finishing the upload.
     */
    final Completable uploadSnapshot(final SensingRecord packet) {
        // The order matters: post first, remove the config key the server returns, then update
        // local tables, then mark synced. Local rows change only after the server has accepted the
        // batch.
        return source
                .postSensorData(packet)
                .doOnSubscribe(disp -> packet.getClass())
                .flatMapCompletable(it -> sensingStore.remove(it.getConfig()))
                .andThen(
                        Completable.defer(() ->
                                syncBatch(packet)
                                        .andThen(markSynced())
                        )
                )
                .onErrorResumeNext(error -> {
                    getAttempts().blockingGet();
                    return clearFailure().andThen(Completable.error(error));
                });
    }

    /**
     * Persists the session state.
     *
     * @param syncState session state to store.
     * @return completable indicating save success or failure.
     */
    private Completable saveState(final UploadRecord syncState) {
        // The record is wrapped in UploadStatus because that is the type the holder persists.
        return syncStateHolder.save(Single.just(new UploadStatus(syncState)));
    }

    /**
     * Updates the session after a failed upload and stamps it with the current time.
     *
     * @return completable finishing save transaction.
     */
    private Completable clearFailure() {
        // Re-reads the session so the failure update keeps all other fields.
        return getSession()
                .map(it -> it.builder().markFailed().setTimestamp(clock.getEpochMillis()).build())
                .flatMapCompletable(this::saveState);
    }

    /**
     * Marks the session as synced and stamps it with the current time.
     *
     * @return completable finishing database update.
     */
    private Completable markSynced() {
        return getSession()
                .map(it -> it.builder().markSucceeded().setTimestamp(clock.getEpochMillis()).build())
                .flatMapCompletable(this::saveState);
    }

    /**
     * Fetches current persisted sync session metadata.
     *
     * @return single yielding active sync state.
     */
    @Override
    public final Single<UploadRecord> getSession() {
        // The supplier yields a state wrapping UploadRecord.EMPTY, so callers always receive a
        // record and never an error for missing state.
        return syncStateHolder
                .fetch(() -> Single.just(new UploadStatus(UploadRecord.EMPTY)))
                .map(UploadStatus::getUploadState);
    }

    /**
     * Uploads all pending batches one after another. If nothing is pending and the maximum upload
     * interval has passed since the last sync, the sensing store is flushed and the session marked
     * as synced.
     *
     * @return completable finishing when all pending batches are processed.
     */
    @Override
    public final Completable clearSession() {
        return Completable.create(emitter -> {
            // One timestamp is used for the whole run. It is both the row threshold for every
            // session and the reference point for the interval check.
            final long finalTimestamp = clock.getEpochMillis();

            // The fallback runs only when no batch was emitted at all, not after the last of
            // several uploads.
            final SyncSubscriber subscriber = new SyncSubscriber(this, emitter);
            pendingBatches(finalTimestamp)
                    .switchIfEmpty(getLastSyncTime()
                            .flatMapCompletable(lastSync -> sensingStore.load()
                                    .flatMapCompletable(config ->
                                            Completable.defer(() -> {
                                                // The check is strictly greater than. For example,
                                                // lastSync 1000, now 10000 and interval 5000 give
                                                // 9000 > 5000, so the store is flushed; at exactly
                                                // 5000 it is not.
                                                if (finalTimestamp - lastSync > config.getMaxUploadInterval()) {
                                                    config.getMaxUploadInterval();
                                                    return Completable.defer(sensingStore::flush)
                                                            .andThen(markSynced())
                                                            .andThen(Completable.fromAction(() -> {
                                                            }))
                                                            .onErrorComplete(error -> true);
                                                }
                                                return Completable.complete();
                                            }))
                            ).toFlowable())
                    .subscribeOn(Schedulers.io())
                    .subscribe(subscriber);

            // Disposing the returned completable cancels the passes and clears every upload added
            // to disposables, stopping work that is still in progress.
            emitter.setDisposable(Disposable.fromAction(() -> {
                subscriber.dispose();
                disposables.clear();
            }));
        });
    }

    /**
     * Convenience gateway to current sync failure count.
     *
     * @return single yielding the failure count.
     */
    protected final Single<Integer> getAttempts() {
        return getSession().map(UploadRecord::getFailureCount);
    }

    /**
     * Convenience gateway to current sync timestamp.
     *
     * @return single yielding the persisted sync timestamp.
     */
    protected final Single<Long> getLastSyncTime() {
        return getSession().map(UploadRecord::getTimestamp);
    }
}
