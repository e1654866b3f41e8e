package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Source of the client configuration downloaded for the configured api key: base URLs, client id
 * and legal info.
 */
public interface SyncSource2 {

    /**
     * The base URL stored under the given placeholder host, or empty if the config has none.
     */
    Maybe<String> findBaseUrl(String host);

    Observable<ClientConfig> observeClientConfig();

    Single<ClientConfig> getConfig();

    /**
     * Downloads the config again and stores it.
     */
    Completable refresh();

    boolean isSyncRequired();

    String getClientId();

    Completable clearConfig();
}
