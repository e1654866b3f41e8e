/*
 * Serves a ClientConfig cached in a ReactiveStore of BookmarkKeys entries, each tagged with the
 * api key it was fetched for. Reads go through getCachedConfigEntry, which accepts a cached entry
 * only if it belongs to the current api key and otherwise purges the cache. getConfig falls back
 * to refresh and a second cache read when nothing usable is cached. refresh sends the cached hash
 * to the config API, saves the returned body and hash, and shares one in-flight sync among
 * concurrent callers. isSyncRequired and getClientId block the calling thread.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Caches the {@link ClientConfig} for the configured api key and syncs it with the config api.
 */
public final class CachedConfigRepository implements SyncSource2 {

    private final ConfigApi configRemote;

    private final ReactiveStore<BookmarkKeys> configCache;

    private final String apiKey;

    /**
     * Guarded by this object's monitor. It is non-null while a sync is shared among callers and
     * reset to null once that sync terminates.
     */
    private Completable pendingSync;

    /**
     * Creates a new Config sync source.
     *
     * @param config      Api to use
     * @param apiKeyParam ApiKey to use
     * @param cache       Store used to persist
     */
    public CachedConfigRepository(final ConfigApi config, final String apiKeyParam,
            final ReactiveStore<BookmarkKeys> cache) {
        this.apiKey = apiKeyParam;
        this.configRemote = config;
        this.configCache = cache;
    }

    private Maybe<BookmarkKeys> getCachedConfigEntry() {
        return this.configCache.find()
                .flatMap(entry -> Maybe.defer(() -> {
                    //check if the api key is set && if the entry belongs to it
                    if (this.apiKey != null && this.apiKey.equals(entry.getKey())) {
                        return Maybe.just(entry);
                    }
                    // For an entry of another key, the cache is purged and clearConfig ignores
                    // purge errors. The result is then empty when an api key is set, or an
                    // IllegalStateException when the key is null.
                    return Completable.defer(this::clearConfig)
                            .andThen(Completable.create(emitter -> {
                                if (this.apiKey == null) {
                                    emitter.onError(new IllegalStateException(
                                            "Unable to retrieve config, api key not set"));
                                } else {
                                    emitter.onComplete();
                                }
                            }))
                            .toMaybe();
                }));
    }

    @Override
    public final Maybe<String> findBaseUrl(final String key) {
        // A key with no URL gives an empty result. onErrorComplete also turns any failure to load
        // the config into an empty result.
        return this.getConfig()
                .flatMapMaybe(config -> Maybe.<String>create(emitter -> {
                    final String value = config.getUrl(key);
                    if (value == null) {
                        emitter.onComplete();
                    } else {
                        emitter.onSuccess(value);
                    }
                }))
                .onErrorComplete();
    }

    @Override
    public final Single<ClientConfig> getConfig() {
        // Example: empty cache → refresh → read again. If the cache is still empty after a
        // successful refresh, the error below is emitted.
        return this.getCachedConfigEntry()
                .switchIfEmpty(this.refresh()
                        .andThen(Maybe.defer(this::getCachedConfigEntry).switchIfEmpty(
                                Single.error(
                                        new IllegalStateException("Unexpected cached config null "
                                                + "but sync successful, api-key set?")))))
                .map(BookmarkKeys::getDetails);
    }

    @Override
    public final Observable<ClientConfig> observeClientConfig() {
        // Emits the current config first, then each config the cache later reports. Consecutive
        // equal configs are dropped.
        return Observable
                .concat(this.getConfig().toObservable(),
                        this.configCache.observe()
                                .map(BookmarkKeys::getDetails))
                .distinctUntilChanged();
    }

    @Override
    public final Completable refresh() {
        synchronized (CachedConfigRepository.this) {
            // Concurrent callers get the same Completable, and cache() replays its result to every
            // subscriber. With a null api key, fromCallable completes empty and the sync finishes
            // without a fetch. When the cache is empty, BookmarkKeys.EMPTY provides the hash that
            // is sent.
            if (this.pendingSync == null) {
                this.pendingSync = Maybe.fromCallable(() -> this.apiKey)
                        .flatMapSingle(key -> this.configCache.fetch(() -> Single.just(BookmarkKeys.EMPTY))
                                    .flatMap(existingConfig ->
                                                this.configRemote
                                                    .fetchConfig(key, existingConfig.getHash())
                                    )
                        )
                        .flatMapCompletable(result ->
                                ResponseHandler.handleResponse(result,
                                        (bodyContent, newHash) ->
                                                this.configCache.save(
                                                        Single.just(
                                                                new BookmarkKeys(
                                                                        this.apiKey,
                                                                        newHash,
                                                                        bodyContent
                                                                )
                                                        )
                                                )
                                )
                        )
                        .doOnTerminate(() -> {
                            // Clearing under the same lock lets the next refresh call build a
                            // fresh sync.
                            synchronized (CachedConfigRepository.this) {
                                this.pendingSync = null;
                            }
                        })
                        .cache();
            }
            return this.pendingSync;
        }
    }

    @Override
    public final boolean isSyncRequired() {
        // Returns true only when a config is cached for this key and it does not disable the
        // device identifier, and false when nothing is cached. If the cache holds an entry while
        // the api key is null, blockingGet rethrows the IllegalStateException.
        return this.getCachedConfigEntry()
                .map(BookmarkKeys::getDetails)
                .map(config -> !config.isDeviceIdentifierDisabled())
                .switchIfEmpty(Single.just(false))
                .blockingGet();
    }

    @Override
    public final String getClientId() {
        // Maybe.blockingGet returns null when no matching config is cached.
        return this.getCachedConfigEntry()
                .map(BookmarkKeys::getDetails)
                .map(ClientConfig::getClientId)
                .blockingGet();
    }

    @Override
    public final Completable clearConfig() {
        // Purge errors are swallowed, so clearing always completes.
        return this.configCache.purge()
                .onErrorComplete(err -> true);
    }
}
