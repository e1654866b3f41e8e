/*
 * Creates and caches per-key persistent stores on top of one encrypted storage, and can wipe most
 * of them at once. Typed stores and key-value stores are created lazily on first request through
 * the store provider and reused afterwards, so every caller asking for the same key shares one
 * instance. clearAll clears each cached store except the sticky typed ones, clears the image
 * cache, and only after those finish clears the storage keys.
 */
package com.cyletec.internal;

import android.content.Context;

import com.cyletec.data.api.model.metrics.MetricsConfig;
import com.cyletec.data.persistence.file.impl.BitmapCache;
import com.cyletec.data.persistence.model.sensing.config.SensingConfig;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Completable;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataStoreManager {

    private final FileStoreProvider storeFactory;
    private final EncryptedStreams storage;
    private final ImageCache storeCleaner;

    /**
     * Both maps hold only stores already requested, so clearAll cannot clear a store that was
     * never fetched.
     */
    private final Map<String, CachedFileStore> keyValueStores = new ConcurrentHashMap<>();
    private final Map<String, ReactiveStore<?>> typedStores = new ConcurrentHashMap<>();

    /**
     * Typed stores under these keys survive clearAll. The filter is not applied to key-value
     * stores, which are always cleared.
     */
    private static final Set<String> STICKY_STORES = Set.of(
            "credentials",
            "config",
            "device",
            "settings"
    );

    private <T> ReactiveStore<T> getTypedStore(String key, Class<T> clazz, String filename) {
        //noinspection unchecked
        synchronized (this) {
            // The lookup and the insert run under the instance lock, so two threads asking for a
            // new key cannot create two stores for it. The cast relies on each key always being
            // requested with the same class.
            var store = (ReactiveStore<T>) typedStores.get(key);
            if (store == null) {
                store = storeFactory.getObjectStorage(key, clazz, filename);
                typedStores.put(key, store);
            }
            return store;
        }
    }

    private CachedFileStore getKeyValueStore(String key) {
        // Same locked lazy creation as getTypedStore, for plain file stores.
        synchronized (this) {
            var store = keyValueStores.get(key);
            if (store == null) {
                store = storeFactory.getFileStorage(key);
                keyValueStores.put(key, store);
            }
            return store;
        }
    }

    /**
     * Clears all data stores, except for the credentials, config, device and settings stores.
     * Errors of the single clear operations are ignored.
     */
    public Completable clearAll() {
        // Clear all typed stores
        var typedStoreCompletables = typedStores.entrySet().stream()
                .filter(entry -> !STICKY_STORES.contains(entry.getKey()))
                .map(Map.Entry::getValue)
                .map(store -> store.clear().onErrorComplete());

        // Clear all key-value stores
        var keyValueCompletables = keyValueStores.values().stream()
                .map(store -> store.clear().onErrorComplete());

        // Clear the image cache
        var clearImages = Stream.of(storeCleaner.clearAll().onErrorComplete());

        // Merge all
        var allDeletes = Stream.concat(typedStoreCompletables, keyValueCompletables);
        // merge runs every clear concurrently. Each clear has onErrorComplete, so one failing
        // store neither stops the others nor fails the result.
        var modules = Completable.merge(Stream.concat(allDeletes, clearImages).collect(Collectors.toList()));

        // Afterwards clear the keys of the storage
        return modules.andThen(Completable.fromAction(storage::clearKeys).onErrorComplete());
    }

    public DataStoreManager(ContextProvider contextProvider, ObjectMapper mapper, MetricsSink2 metricsPersistence, BitmapUtils bitmapUtils) {
        // The storage is built first because the store provider and clearAll both depend on it.
        this.storage = createStorage(contextProvider.getContext());
        this.storeFactory = new FilePersistenceFactory(contextProvider, storage, mapper, metricsPersistence);
        this.storeCleaner = new ImageCache2(new BitmapDiskCache(contextProvider.getContext()), new BitmapCache(), bitmapUtils);
    }

    public static EncryptedStreams createStorage(Context context) {
        // Files live in the app's no-backup directory, which Android auto backup excludes.
        return new EncryptedStreams(new SecureStore(context.getNoBackupFilesDir()));
    }

    public ReactiveStore<BookmarkKeys> getConfigStore() {
        // Most typed stores pass this same filename and differ only by key.
        return getTypedStore("config", BookmarkKeys.class, "com.cyletec.config");
    }

    public ReactiveStore<Token> getCredentialsStore() {
        return getTypedStore("credentials", Token.class, "com.cyletec.credentials");
    }

    public EncryptedStreams getStorage() {
        return storage;
    }

    public ReactiveStore<SyncSettings> getDeviceStore() {
        return getTypedStore("device", SyncSettings.class, "com.cyletec.config");
    }

    @Deprecated(forRemoval = true)
    public ReactiveStore<EventsMessage> getFeedStore() {
        return getTypedStore("feed", EventsMessage.class, "com.cyletec.config");
    }

    public ImageCache getStoreCleaner() {
        return storeCleaner;
    }

    public ReactiveStore<NavigationPath> getJourneyStateGraphStore() {
        return getTypedStore("journey_state_graph", NavigationPath.class, "com.cyletec.config");
    }

    public ReactiveStore<MetricsConfig> getMetricsStore() {
        return getTypedStore("metrics", MetricsConfig.class, "com.cyletec.config");
    }

    public CachedFileStore getProfileAvatarStore() {
        // The only key-value store here, so clearAll clears it even though sticky keys are kept.
        return getKeyValueStore("profile_avatar");
    }

    public ReactiveStore<SensingConfig> getSensingConfigStore() {
        return getTypedStore("sensing_config", SensingConfig.class, "com.cyletec.config");
    }

    public ReactiveStore<SdkConfig> getSettingsStore() {
        // Its key is in STICKY_STORES, so this store survives clearAll.
        return getTypedStore("settings", SdkConfig.class, "com.cyletec.config");
    }

    public ReactiveStore<UploadStatus> getSensingSettingsStore() {
        return getTypedStore("sensing_settings", UploadStatus.class, "com.cyletec.config");
    }

    public ReactiveStore<SensingSnapshot> getIntentMetadataStore() {
        return getTypedStore("intent_metadata", SensingSnapshot.class, "com.cyletec.config");
    }

    public ReactiveStore<UserStateSnapshot> getUserStateStore() {
        return getTypedStore("user_state", UserStateSnapshot.class, "com.cyletec.config");
    }
}
