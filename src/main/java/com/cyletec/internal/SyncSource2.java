package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Client configuration, language, background location availability and data uploads.
 */
public interface SyncSource2 {

    Maybe<String> resolve(String path);

    Observable<ClientConfig> observeClientConfig();

    Single<ClientConfig> getClientConfig();

    Completable uploadContentPreferences();

    boolean isBackgroundLocationAvailable();

    String getLanguageCode();

    Completable uploadData();
}
