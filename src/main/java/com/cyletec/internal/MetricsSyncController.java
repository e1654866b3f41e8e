/*
 * Turns metrics syncing on or off depending on whether the client config holds the metrics URL for
 * the current registration state. The constructor subscribes for the life of the instance, derives
 * one boolean from config and registration, and for each change toggles the reporter, enqueues or
 * cancels the metrics worker, and starts or stops foreground-triggered syncs. sync() deletes all
 * records from the store matching the registration state, shared by concurrent callers.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MetricsSyncController implements Syncable {
    private final RecordStore2 metricsUploader;
    private final RecordStore2 metricsAppUploader;
    private final MonitoringRepository appState;
    private final MetricsReporter workerStarter;
    private final WorkScheduler jobRunner;
    /**
     * Holds the foreground subscriptions started while syncing is enabled; clearing it stops
     * foreground-triggered syncs.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The in-flight sync shared by concurrent callers; guarded by this object's monitor and reset
     * to null when the sync ends.
     */
    private Completable cachedSync;

    public MetricsSyncController(final RecordStore2 metricsUploader,
                                final RecordStore2 metricsAppUploader,
                                final MetricsReporter workerStarter,
                                final MonitoringRepository appState,
                                final WorkScheduler jobRunner,
                                final SyncSource2 syncSource) {
        this.metricsUploader = metricsUploader;
        this.metricsAppUploader = metricsAppUploader;
        this.workerStarter = workerStarter;
        this.appState = appState;
        this.jobRunner = jobRunner;
        // The 100 ms debounce plus distinctUntilChanged means a burst of config and registration
        // updates yields at most one syncMetrics call, and only when the endpoint check actually
        // flips.
        Flowable.combineLatest(
                        syncSource.observeClientConfig()
                                .toFlowable(BackpressureStrategy.LATEST),
                        appState.isRegistered(),
                        this::checkEndpoint)
                .debounce(100, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .flatMapCompletable(this::syncMetrics)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * A registered user is checked against the common metrics URL key, an unregistered one against
     * the app metrics URL key.
     */
    private boolean checkEndpoint(final ClientConfig c, final boolean useCommon) {
        return c.hasUrl(useCommon ? "http://metrics_url_base" : "http://metrics_app_url_base");
    }

    /**
     * The three steps run in parallel through mergeArray; each failure is turned into completion,
     * so one failing step never ends the constructor's subscription.
     */
    private Completable syncMetrics(final boolean appSync) {
        return Completable.mergeArray(
                workerStarter.setEnabled(appSync),
                Completable.defer(() -> selectJob(appSync))
                        .onErrorComplete(),
                Completable.fromAction(() -> {
                            if (appSync) {
                                // Each transition of isForeground to true triggers a sync whose
                                // errors are ignored.
                                disposables.add(appState.isForeground()
                                        .distinctUntilChanged()
                                        .filter(sync -> sync)
                                        .observeOn(Schedulers.io())
                                        .flatMapCompletable(u -> Completable.defer(() -> sync()
                                                .onErrorComplete(e -> true)))
                                        .subscribeOn(Schedulers.io())
                                        .subscribe());
                            } else {
                                disposables.clear();
                            }
                        }))
                .onErrorComplete(e -> true);

    }

    private CompletableSource selectJob(final boolean sync) {
        if (sync) {
            return jobRunner.enqueueMetrics();
        } else {
            return jobRunner.cancelWorkByTag("com.cyletec.jobs.MetricsWorker");
        }
    }

    @Override
    public final Completable sync() {
        synchronized (this) {
            // Reusing the cached Completable makes concurrent callers share one deleteAll; the
            // doOnTerminate reset lets the next call after completion or error start a new one.
            if (cachedSync == null) {
                cachedSync = appState.isRegistered()
                        .firstOrError()
                        .flatMapCompletable(useCommon -> (useCommon ? metricsUploader : metricsAppUploader).deleteAll())
                        .doOnTerminate(() -> {
                            synchronized (this) {
                                cachedSync = null;
                            }
                        })
                        .cache();
            }
            return cachedSync;
        }
    }
}
