package com.cyletec.internal;

import com.cyletec.data.config.impl.DeviceConfigStore;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Interface to decouple account information to the datasource.
 */
public interface AccountConfig {

    /**
     * The userId used by this account.
     *
     * @return userId
     */
    String getUserId();

    /**
     * Clears the local account data.
     *
     * @return {@link Completable}
     */
    Completable clearData();

    /**
     * Reset the local configuration for this account.
     *
     * @return {@link Completable}
     */
    Completable reset();

    /**
     * Pause all account actions.
     *
     * @return {@link Completable}
     */
    Completable pause();

    /**
     * Resume the account actions.
     *
     * @return {@link Completable}
     */
    Completable resume();

    /**
     * @return {@link DeviceConfigStore.DeviceConfigEditor}
     */
    DeviceConfigStore.DeviceConfigEditor edit();

    /**
     * Delete user account.
     *
     * @return {@link Completable}
     */
    Completable delete();

    /**
     * @return {@link Single} containing the consumer configuration
     */
    Single<DeviceRegistration> fetchConfig();

    /**
     * Editor to update the information of the user account.
     */
    interface Editor {

        /**
         * Apply the necessary modification to the account information.
         *
         * @return {@link Completable}
         */
        Completable commit();

        /**
         * Reset the user account information.
         *
         * @return {@link Completable}
         */
        Completable save();
    }

}
