/*
 * Keeps the sensing library's configuration in a ReactiveStore of SensingConfig entries, each
 * holding a hash, a version code, a BeaconConfig and a monitor set, with an empty default. The
 * constructor migrates the stored entry to version code 7573. flush sends the stored hash to the
 * API, and syncConfig applies the response: it passes modification values to the location service
 * and saved-place store, rewrites or purges the stored entry, and pushes the new config and
 * monitors into two BehaviorSubjects. observe and observeKeys seed those subjects from the store
 * before returning them, so subscribers see the stored value and later sync results.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.config.SensingConfig;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.Set;

/**
 * Coordinator for persisted configurations of the sensing library.
 */
public class SensingConfigRepository implements KeyValueStore {
    private final AxonApi configService;

    private final ReactiveStore<SensingConfig> configCache;

    /**
     * Used as the fallback value whenever the store holds no entry, so reads never come back
     * empty.
     */
    private final Supplier<Single<SensingConfig>> configSupplier = () -> Single
            .just(SensingConfig.EMPTY);

    /**
     * A BehaviorSubject hands its latest value to each new subscriber; syncConfig and observe push
     * into it.
     */
    private final BehaviorSubject<BeaconConfig> configSubject = BehaviorSubject
            .create();

    /**
     * Holds the current monitor set. clear resets it to an empty set.
     */
    private final BehaviorSubject<Set<String>> tagsSubject = BehaviorSubject
            .create();

    private final LocationService sensingApi;

    private final SavedPlaceStore journeyApi;

    public SensingConfigRepository(
            final AxonApi configService,
            final ReactiveStore<SensingConfig> configCache,
            final LocationService sensingApi,
            final SavedPlaceStore journeyApi) {
        this.configService = configService;
        this.configCache = configCache;
        this.sensingApi = sensingApi;
        this.journeyApi = journeyApi;

        //migrates a stored config of another version to the current version, dropping its hash
        this.configCache.refresh(this.configSupplier,
                currentConfig -> {
                    //already at the current version, nothing to migrate
                    if (currentConfig.getConfigVersionCode() == 7573) {
                        // The onErrorResumeNext after this call purges the store if the migration
                        // fails.
                        return Maybe.empty();
                    } else {
                        // Because the hash is null, the next remove call sees a mismatch for any
                        // snapshot hash and triggers a flush.
                        var migrated = new SensingConfig(null, 7573,
                                currentConfig.getConfig(), currentConfig.getMonitors());

                        return Maybe.just(migrated);
                    }
                })
                .onErrorResumeNext(throwable -> configCache.purge())
                .subscribe();
    }

    @Override
    public final Completable remove(final String snapshotHash) {
        // Example: with a stored hash "x", remove("x") completes at once, while remove("y"), or
        // any call when the stored hash is null, runs flush.
        return this.configCache
                .fetch(this.configSupplier)
                .flatMapCompletable(existingConfig -> {
                    var existingHash = existingConfig.getConfigHash();

                    if (existingHash != null && existingHash.equals(snapshotHash)) {
                        //same hash => stored config is up to date
                        return Completable.complete();
                    } else {
                        //hash differs -> sync the config from the server
                        return Completable
                                .defer(this::flush)
                                //but don't fail if the sync fails
                                .onErrorComplete(throwable -> true);
                    }
                });
    }

    /**
     * A null config or null info purges the store. config.validate() runs at call time, so
     * anything it throws leaves this method directly rather than through the Completable;
     * syncConfig calls it inside defer.
     */
    public final Completable createConfigEntry(final String hash,
            final com.cyletec.data.api.model.sensing.SensingConfig config, final DeviceInfo info) {
        if (config == null || info == null) {
            return this.configCache.purge();
        } else {
            config.validate();

            // The new entry keeps the existing version code, taken from the stored entry or from
            // the empty default, and takes the given hash and the monitors from info.
            return this.configCache.replace(this.configSupplier,
                    existingConfig -> {
                        var motionConfig = new BeaconConfig(
                                config.getMaxPlaceRegions(),
                                config.getMaxConnectedRegions(),
                                config.getMaxUploadIntervalMillis(),
                                config.getMinUploadIntervalMillis(),
                                config.isTryImmediateUpload(),
                                config.isJourneyIntentLocationMonitor(),
                                config.getGeohashLength(),
                                config.getKnownBeacons(),
                                config.getBeaconRangingIntervalMillis(),
                                config.isForegroundBurstingEnabled(),
                                config.isCheckedInBurstingEnabled(),
                                config.getForegroundBurstingContinuationIntervalMillis(),
                                config.getSingleShotBurstingContinuationIntervalMillis(),
                                config.getMaximumCheckedInActiveIntervalMillis(),
                                config.isAssistanceEnabled(),
                                config.isUserPlaceMonitoringEnabled(),
                                config.isSignificantMotionTriggerEnabled(),
                                config.isHideForegroundNotificationWhilePassive()
                        );
                        var newEntry = new SensingConfig(hash, existingConfig.getConfigVersionCode(),
                                motionConfig, info.getMonitors());

                        return Single.just(newEntry);
                    }
            );
        }
    }

    @Override
    public final Single<BeaconConfig> load() {
        // When nothing is stored, this emits the config held by SensingConfig.EMPTY.
        return this.configCache
                .fetch(this.configSupplier)
                .map(SensingConfig::getConfig);
    }

    @Override
    public final Flowable<BeaconConfig> observe() {
        // Each call pushes the stored config into the shared subject again, so existing
        // subscribers receive it too. Unlike observeKeys, repeated values are not filtered.
        return this.load()
                .flatMapCompletable(config -> Completable
                        .fromAction(() -> this.configSubject.onNext(config))
                )
                .andThen(this.configSubject.hide()
                        .toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public final Single<Integer> count() {
        // Always emits 200, whatever is stored.
        return Single.just(200);
    }

    @Override
    public final Completable clear() {
        // Subscribers to observeKeys get the empty set before the purge. Purge errors are ignored,
        // and the config subject is not reset.
        return Completable
                .fromAction(() -> this.tagsSubject.onNext(Collections.emptySet()))
                .andThen(this.configCache.purge()
                        .onErrorComplete(throwable -> true));
    }

    @Override
    public final Completable flush() {
        // The stored hash, or the empty default's hash, is sent. ResponseHandler decides when
        // syncConfigDeferred applies the returned body and new hash.
        return this.configCache
                .fetch(this.configSupplier)
                .flatMap(existingConfig -> this.configService
                        .fetchStillSailing(existingConfig.getConfigHash())
                )
                .flatMapCompletable(result ->
                        ResponseHandler.handleResponse(result, this::syncConfigDeferred));
    }

    @Override
    public final Flowable<Set<String>> observeKeys() {
        // Seeds the subject with the stored monitors on each call. distinctUntilChanged stops a
        // repeated set from reaching subscribers twice in a row.
        return this.configCache
                .fetch(this.configSupplier)
                .flatMapCompletable(config -> Completable
                        .fromAction(() -> this.tagsSubject.onNext(config.getMonitors()))
                )
                .andThen(this.tagsSubject.distinctUntilChanged().hide()
                        .toFlowable(BackpressureStrategy.LATEST));
    }

    private CompletableSource syncConfig(final SensingResponse response, final String newHash) {
        final ModificationState data = response.getData();
        final com.cyletec.data.api.model.sensing.SensingConfig config = response.getConfig();
        final DeviceInfo info = response.getSensors();

        // The three updates run concurrently, and with null data only the entry update runs. The
        // store is read again only after all three complete, so the subjects receive the written
        // entry, or the empty default after a purge.
        return Completable.mergeArray(
                        data == null ? Completable.complete() :
                                this.sensingApi.waitFor(data.getSensingRegionModified()),
                        data == null ? Completable.complete() :
                                this.journeyApi.deleteBefore(data.getTransitNodesModified()),
                        this.createConfigEntry(newHash, config, info)
                )
                .andThen(this.configCache.fetch(this.configSupplier)
                        .flatMapCompletable(newConfig -> Completable.fromAction(() -> {
                            this.configSubject.onNext(newConfig.getConfig());
                            this.tagsSubject.onNext(newConfig.getMonitors());
                        }))
                );
    }

    private Completable syncConfigDeferred(final SensingResponse response, final String newHash) {
        // defer builds the sync only on subscription, so a validation exception thrown by
        // createConfigEntry becomes an error of this Completable.
        return Completable.defer(() -> this.syncConfig(response, newHash))
                .doOnComplete(() -> { })
                .doOnError(error -> { });
    }
}
