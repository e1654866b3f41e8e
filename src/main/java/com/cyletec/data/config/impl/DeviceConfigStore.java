/*
 * Keeps the device registration in a reactive store together with a synced flag and pushes
 * unsynced changes to the remote device API. Edits are merged into the stored registration and
 * marked unsynced. sharedUpdates then sends them in one shared run, looping until nothing unsynced
 * is left or the account is not registered. resume flips a synced registration back to unsynced so
 * it is sent again, pause deletes the remote device and purges the store, and the registered
 * receiver re-queues the config on locale and time-zone changes. Syncing, pause and resume do
 * nothing unless the account reports itself registered.
 */
package com.cyletec.data.config.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.cyletec.internal.AccountConfig;
import com.cyletec.internal.AccountStore;
import com.cyletec.internal.AuthSession;
import com.cyletec.internal.CachedConfigRepository;
import com.cyletec.internal.DeviceApi;
import com.cyletec.internal.DeviceRegistration;
import com.cyletec.internal.ReactiveStore;
import com.cyletec.internal.SyncSettings;
import com.cyletec.internal.SyncSource2;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.model.domain.account.TermsVersion;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

public final class DeviceConfigStore implements AccountConfig {
    // Read by the change receiver's result callbacks
    public static final int LOG_LEVEL = 0;

    private final DeviceApi remoteSource;
    private final ReactiveStore<SyncSettings> store;
    private final SyncSource2 localStore;
    private final Completable sharedUpdates;
    private final ContentResolver resolver;
    private final AccountStore consentSource;

    /**
     * Accumulates field changes in one builder. save merges them into the store locally, while
     * commit also triggers a remote sync.
     */
    public final class DeviceConfigEditor implements Editor {

        private final DeviceRegistration.Builder builder;

        DeviceConfigEditor() {
            builder = new DeviceRegistration.Builder();
        }

        public final DeviceConfigEditor setMonitoringEnabled(boolean monitoringEnabled) {
            builder.setCollectLocations(monitoringEnabled);
            return this;
        }

        public final DeviceConfigEditor setContextProcessingEnabled(boolean contextProcessingEnabled) {
            builder.setContextProcessingEnabled(contextProcessingEnabled);
            return this;
        }

        public final DeviceConfigEditor setMonitoringStrategy(MonitoringStrategy monitoringStrategy) {
            builder.setMonitoringStrategy(monitoringStrategy);
            return this;
        }

        public final DeviceConfigEditor setPushToken(String pushToken) {
            builder.setPushToken(pushToken);
            return this;
        }

        public final DeviceConfigEditor setAcceptedTermsVersion(TermsVersion termsVersion) {
            builder.setTermsVersion(termsVersion);
            return this;
        }

        @Override
        public final Completable commit() {
            // Sync errors are swallowed, so commit fails only if the local save fails.
            return save().andThen(sharedUpdates.onErrorComplete());
        }

        @Override
        public final Completable save() {
            return applyEdit(builder);
        }
    }

    public DeviceConfigStore(Context context, DeviceApi remoteSource, ReactiveStore<SyncSettings> store, CachedConfigRepository localStore, AuthSession consentSource) {
        this.remoteSource = remoteSource;
        this.store = store;
        this.localStore = localStore;
        this.resolver = context.getContentResolver();
        this.consentSource = consentSource;
        // share lets concurrent subscribers join one running sync instead of starting several, and
        // disposing the last subscriber disposes the underlying sync. ignoreElements turns the
        // result into a Completable.
        this.sharedUpdates = Observable.<SyncSettings>create(emitter -> {
                    // The sync runs on the io scheduler, and its completion or error ends the
                    // shared stream.
                    var disposable = syncFromRemote().subscribeOn(Schedulers.io()).subscribe(emitter::onComplete, emitter::onError);
                    emitter.setDisposable(Disposable.fromAction(disposable::dispose));
                })
                .share()
                .ignoreElements();
        var intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // All fields are set before the receiver or resume can use them, including
        // defaultValueSupplier, whose initializer runs before this constructor body.
        context.registerReceiver(new ConfigChangeReceiver(this), intentFilter);
        // Startup re-queues a previously synced registration; the subscription is not kept.
        resume().subscribe();
    }

    private Completable syncFromRemote() {
        // Sends the unsynced registration, then calls itself again so any edit made in the
        // meantime is also sent. The recursion stops once currentSettings is empty because the
        // account is not registered or everything is synced.
        return currentSettings()
                .flatMapCompletable(current -> Single.defer(() -> remoteSource.registerDevice(current))
                        .flatMapCompletable(response -> store.refresh(defaultValueSupplier, previous -> {
                            // Marks the settings synced only if the stored config still equals the
                            // one sent. An edit made during the request stays unsynced and is sent
                            // by a further request.
                            if (current.equals(previous.getConfig())) {
                                return Maybe.just(new SyncSettings(current, true));
                            }
                            return Maybe.empty();
                        }).andThen(Completable.defer(this::syncFromRemote))));
    }

    private Maybe<DeviceRegistration> currentSettings() {
        // Maybe.defer re-reads the registration state and the store on each subscription, which
        // each recursive pass of syncFromRemote relies on.
        return Maybe.defer(() -> consentSource.isRegistered()
                .filter(loggedIn -> loggedIn)
                .flatMap(loggedIn -> store.find())
                .filter(settings -> !settings.isSynced())
                .map(SyncSettings::getConfig));
    }

    public final Completable applyEdit(DeviceRegistration.Builder builder) {
        // Fills client id, language and platform on the builder before merging, so these follow
        // the local config and the current default locale. If reading the local config fails, this
        // step is skipped.
        return store.refresh(defaultValueSupplier,
                previous -> localStore.getConfig()
                        .flatMapCompletable(settings -> Completable.fromAction(() -> builder
                                .setClientId(settings.getClientId())
                                .setLanguage(Locale.getDefault().toString())
                                .setPlatform("android")))
                        .onErrorComplete()
                        .andThen(Maybe.defer(() -> {
                            var updated = builder.merge(previous.getConfig());
                            // An edit that changes nothing returns empty, so no new unsynced value
                            // is stored and no needless sync follows.
                            if (updated.equals(previous.getConfig())) {
                                return Maybe.empty();
                            }
                            // A real change is stored unsynced so the next sync sends it.
                            return Maybe.just(new SyncSettings(updated, false));
                        }))
        );
    }

    private final Supplier<Single<SyncSettings>> defaultValueSupplier = () ->
            Single.just(SyncSettings.DEFAULT);

    @Override
    @SuppressWarnings("HardwareIds")
    public final String getUserId() {
        // Returns the platform ANDROID_ID, read from the content resolver on each call.
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    @Override
    public final Completable clearData() {
        // Sends a registration built from the stored config with location collection and context
        // processing off and an empty push token. Remote failures are swallowed.
        return store.fetch(defaultValueSupplier)
                .flatMap(settings -> Single.just(new DeviceRegistration.Builder()
                        .setContextProcessingEnabled(false)
                        .setCollectLocations(false)
                        .setPushToken("")
                        .merge(settings.getConfig())))
                .flatMapCompletable(registration -> Completable.defer(() ->
                        remoteSource.registerDevice(registration).ignoreElement().onErrorComplete()));
    }

    @Override
    public final Completable reset() {
        // Returns the shared sync itself: nothing runs until it is subscribed, and joining an
        // ongoing run does not start another.
        return this.sharedUpdates;
    }

    @Override
    public final Completable pause() {
        // Only when registered: deletes the remote device, then purges the local store so nothing
        // stale is synced later.
        return consentSource.isRegistered()
                .filter(loggedIn -> loggedIn)
                .flatMapCompletable(success -> remoteSource.deleteDevice()
                        .flatMapCompletable(response -> store.purge()));
    }

    @Override
    public final Completable resume() {
        return consentSource.isRegistered()
                .filter(loggedIn -> loggedIn)
                .flatMapCompletable(success -> Completable.defer(() ->
                        store.refresh(defaultValueSupplier, settings -> {
                            var config = settings.getConfig();
                            // Only a non-empty registration that is already synced is flipped to
                            // unsynced, so the next sync resends it; anything else is left alone.
                            // resume itself does not contact the remote API.
                            if (!DeviceRegistration.EMPTY.equals(config)
                                    && settings.isSynced()) {
                                return Maybe.just(new SyncSettings(config, false));
                            }
                            return Maybe.empty();
                        })))
                .onErrorResumeNext(error -> store.purge());
    }

    @Override
    public final Completable delete() {
        return store.replace(defaultValueSupplier, previous -> Single.create(emitter -> {
                    var config = previous.getConfig();
                    // Keeps identity and strategy fields, resets everything else from EMPTY, drops
                    // the terms version and turns location collection and context processing off.
                    // The result is stored unsynced.
                    var updated = new DeviceRegistration.Builder()
                            .setPlatform(config.getPlatform())
                            .setClientId(config.getClientId())
                            .setLanguage(config.getLanguage())
                            .setPushToken(config.getPushToken())
                            .setMonitoringStrategy(config.getMonitoringStrategy())
                            .setTermsVersion((TermsVersion) null)
                            .setCollectLocations(false)
                            .setContextProcessingEnabled(false)
                            .merge(DeviceRegistration.EMPTY);
                    emitter.onSuccess(new SyncSettings(updated, false));
                }))
                .onErrorResumeNext(error -> store.purge().onErrorComplete(x -> true));
    }

    @Override
    public final Single<DeviceRegistration> fetchConfig() {
        // Returns the stored registration regardless of its synced state.
        return store.fetch(defaultValueSupplier).map(SyncSettings::getConfig);
    }

    @Override
    public final DeviceConfigEditor edit() {
        return new DeviceConfigEditor();
    }

}
