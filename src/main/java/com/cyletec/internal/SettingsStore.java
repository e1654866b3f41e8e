package com.cyletec.internal;

import com.cyletec.model.api.data.MonitoringStrategy;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;

/**
 * A persistent configuration repository that handles loading and storing of configuration values
 */
public interface SettingsStore {

    /**
     * Get the user identifier
     *
     * @return the user identifier
     */
    Single<String> getUserId();

    /**
     * Gets the currently configured API key available from the configuration
     *
     * @return the API key string, or empty if absent
     */
    Maybe<String> getApiKey();

    /**
     * Get the monitoring strategy for background and location updates
     *
     * @return the monitoring strategy
     */
    Single<MonitoringStrategy> getMonitoringStrategy();

    /**
     * Gets whether the user is opted out for the service
     *
     * @return whether user has opted out
     */
    Single<Boolean> isOptedOut();

    /**
     * Get instant when the device synced context data with the backend
     *
     * @return the instant when the device last synced context data
     */
    Maybe<Instant> getLastSyncTime();

    /**
     * Batches updates to multiple configuration values
     *
     * @return an editor for multiple configuration update
     */
    SettingsEditor edit();

    /**
     * Clears all config values
     *
     * @return completion or error
     */
    Completable clear();

    /**
     * Provides methods to batch update multiple configuration values
     */
    interface SettingsEditor {
        /**
         * Setters return a SettingsEditor, so several values can be chained in one batch before
         * commit.
         */
        SettingsEditor setApiKey(String apiKey);

        SettingsEditor setMonitoringStrategy(MonitoringStrategy monitoringStrategy);

        SettingsEditor setOptedOut(boolean optedOut);

        /**
         * Records when context data was last synced with the backend; getLastSyncTime reads it
         * back.
         */
        SettingsEditor setLastSyncTime(Instant instant);

        /**
         * Applies the batched values. The returned Completable reports completion or the storage
         * error.
         */
        Completable commit();
    }
}
