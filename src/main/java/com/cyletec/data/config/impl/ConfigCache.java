/*
 * Keeps the SDK configuration in a reactive store and exposes its fields as Rx values, falling
 * back to SdkConfig.DEFAULT through a shared supplier. Every write goes through store.replace,
 * whose callback receives the current config and returns a whole new SdkConfig, so each change
 * rebuilds the full record. Construction immediately restamps the stored config with the clock
 * time and keeps the previous timestamp for getLastSyncTime2. Edits are batched in an editor, and
 * its commit copies every field not set on it from the config current at that moment.
 */
package com.cyletec.data.config.impl;

import com.cyletec.internal.Clock;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.ReactiveStore;
import com.cyletec.internal.SdkConfig;
import com.cyletec.internal.SettingsStore;
import com.cyletec.internal.SettingsStore.SettingsEditor;
import com.cyletec.model.api.data.MonitoringStrategy;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

import java.security.SecureRandom;
import java.time.Instant;

public final class ConfigCache implements SettingsStore {

    private final Supplier<Single<SdkConfig>> defaultSupplier = () ->
            Single.just(SdkConfig.DEFAULT);
    // Timestamp stored before this instance replaced it
    private long lastSyncTime;
    private final ReactiveStore<SdkConfig> store;
    private static final String TAG = "c";

    /**
     * Collects changes and applies them in one replace on commit. Each keep flag stays true until
     * its setter runs, and a true flag means that field is copied from the stored config.
     */
    private class ConfigCacheEditor implements SettingsEditor {

        private boolean keepApiKey = true;
        private boolean keepEnabled = true;
        private boolean keepExpiry = true;
        private boolean keepStrategy = true;

        private MonitoringStrategy monitoringStrategy;
        private String apiKey;
        private boolean enabled;
        private Instant expiry;

        @Override
        public final SettingsEditor setMonitoringStrategy(MonitoringStrategy monitoringStrategy) {
            this.monitoringStrategy = monitoringStrategy;
            this.keepStrategy = false;
            return this;
        }

        @Override
        public final SettingsEditor setApiKey(String apiKey) {
            this.apiKey = apiKey;
            this.keepApiKey = false;
            return this;
        }

        @Override
        public final SettingsEditor setLastSyncTime(Instant lastSyncTime) {
            // The value given here is stored as the config's active interval end, which
            // getLastSyncTime reads back.
            this.expiry = lastSyncTime;
            this.keepExpiry = false;
            return this;
        }

        @Override
        public final SettingsEditor setOptedOut(boolean optedOut) {
            // The flag is stored as the config's active state, which isOptedOut returns.
            this.enabled = optedOut;
            this.keepEnabled = false;
            return this;
        }

        @Override
        public final Completable commit() {
            return ConfigCache.this.store.replace(ConfigCache.this.defaultSupplier,
                    current -> {
                        // Unset fields are read inside the callback, so they reflect the stored
                        // config at commit time rather than when the editor was created.
                        if (keepApiKey)
                            apiKey = current.getApiKey();
                        if (keepEnabled)
                            enabled = current.isActive();
                        if (keepExpiry)
                            expiry = current.getActiveIntervalEnd();
                        final String strategy;
                        if (keepStrategy)
                            strategy = current.getMonitoringStrategy();
                        else if (monitoringStrategy == null)
                            strategy = null;
                        else
                            strategy = EnumJson.enumToString(monitoringStrategy);
                        // The timestamp and database password cannot be edited here and are always
                        // carried over.
                        return Single.just(new SdkConfig(current.getTimestamp(), enabled, expiry, apiKey, strategy, current.getDatabasePassword()));
                    }
            );
        }
    }

    public ConfigCache(ReactiveStore<SdkConfig> store, Clock clock) {
        this.store = store;
        // The subscription is not kept. If reading or writing fails, the store is purged instead.
        store.replace(defaultSupplier, current -> {
                    lastSyncTime = current.getTimestamp();
                    return Single.just(new SdkConfig(clock.getEpochMillis(),
                            current.isActive(),
                            current.getActiveIntervalEnd(),
                            current.getApiKey(),
                            current.getMonitoringStrategy(),
                            current.getDatabasePassword()
                    ));
                })
                .onErrorResumeNext(error -> store.purge())
                .subscribe();
    }

    @Override
    public Completable clear() {
        // Resets the timestamp to 0, deactivates, and clears expiry and password, keeping only the
        // API key and strategy. On failure the store is purged and any purge error is swallowed,
        // so clear always completes.
        return store.replace(defaultSupplier, current -> Single.just(new SdkConfig(0L, false, null, current.getApiKey(), current.getMonitoringStrategy(), null)))
                .onErrorResumeNext(error -> store.purge().onErrorComplete(x -> true));
    }

    @Override
    public final Single<Boolean> isOptedOut() {
        return store.fetch(defaultSupplier).map(SdkConfig::isActive);
    }

    @Override
    public final Maybe<Instant> getLastSyncTime() {
        return store.fetch(defaultSupplier).flatMapMaybe(config -> Maybe.fromCallable(config::getActiveIntervalEnd));
    }

    @Override
    public Single<String> getUserId() {
        synchronized (store) {
            // Returns the stored database password. When the store is empty or has none, it
            // generates and stores one first, then re-reads it so the caller gets exactly what was
            // persisted.
            return store.find()
                    .flatMap(config -> Maybe.fromCallable(config::getDatabasePassword))
                    .switchIfEmpty(store.replace(defaultSupplier, config -> {
                                // Keeps a password that another caller stored in the meantime
                                if (config.getDatabasePassword() != null)
                                    return Single.just(config);
                                // Generates a random 32-character password
                                var random = new SecureRandom();
                                var length = 32;
                                var stringBuilder = new StringBuilder(length);
                                for (int i = 0; i < length; i++) {
                                    // nextFloat is in [0, 1), so the offset is 0 to 78 and each
                                    // character falls between '0' (48) and '~' (126).
                                    stringBuilder.append((char) ('0' + (int) (random.nextFloat() * 79)));
                                }
                                return Single.just(new SdkConfig(config.getTimestamp(), config.isActive(), config.getActiveIntervalEnd(), config.getApiKey(), config.getMonitoringStrategy(), stringBuilder.toString()));
                            })
                            .andThen(Maybe.defer(store::find)
                                    .flatMap(config -> Maybe.fromCallable(config::getDatabasePassword))
                                    .switchIfEmpty(Single.error(new IllegalStateException("Unexpected error, password missing after generated")))));
        }
    }

    /**
     * Holds the timestamp the constructor read before overwriting it; it stays 0 until that
     * replace callback has run.
     */
    public final long getLastSyncTime2() {
        return this.lastSyncTime;
    }

    @Override
    public final SettingsEditor edit() {
        return new ConfigCacheEditor();
    }

    public final long getLastSyncTimeBlocking() {
        return this.store.fetch(defaultSupplier).map(SdkConfig::getTimestamp).blockingGet();
    }

    @Override
    public Maybe<String> getApiKey() {
        return store.fetch(defaultSupplier).flatMapMaybe(config -> Maybe.fromCallable(config::getApiKey));
    }

    @Override
    public Single<MonitoringStrategy> getMonitoringStrategy() {
        // A stored null strategy maps to NO_MONITORING; otherwise the string is turned back into
        // the enum.
        return store.fetch(defaultSupplier).flatMap(config -> Single.just(config.getMonitoringStrategy() == null
                ? MonitoringStrategy.NO_MONITORING
                : EnumJson.enumFromString(MonitoringStrategy.class, config.getMonitoringStrategy())));
    }
}
