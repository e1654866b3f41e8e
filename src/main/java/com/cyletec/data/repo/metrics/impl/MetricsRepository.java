package com.cyletec.data.repo.metrics.impl;

import com.cyletec.data.api.model.metrics.TimestampedMetric;
import com.cyletec.internal.AccountConfig;
import com.cyletec.internal.CountSource;
import com.cyletec.internal.EventApi;
import com.cyletec.internal.MetricsDao;
import com.cyletec.internal.RecordStore2;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * An implementation of {@link RecordStore2} which stores data locally before processing it and preparing
 * it for upload.
 */
public class MetricsRepository implements RecordStore2 {
    /**
     * Request sizes are NO_OP_VALUE + 1, so one batch at a time.
     */
    public static final int NO_OP_VALUE = 0;

    private final Flowable<Long> metricCount;
    /**
     * User identity attached to uploaded metrics.
     */
    final AccountConfig deviceInfo;
    /**
     * RX endpoint for uploading metrics to remote stores.
     */
    final EventApi metricsUploader;
    /**
     * Local store to save and retrieve recorded metrics.
     */
    final MetricsDao metricsStore;

    /**
     * Constructor method.
     *
     * @param metricsStore   local store for metrics
     * @param metricsUploader remote API endpoint for storing metrics
     * @param deviceInfo  identity of the configured user
     * @param countSource      observable source of updates in the number of local metrics
     */
    public MetricsRepository(
            final MetricsDao metricsStore,
            final EventApi metricsUploader,
            final AccountConfig deviceInfo,
            final CountSource countSource) {
        this.metricsStore = metricsStore;
        this.metricsUploader = metricsUploader;
        this.deviceInfo = deviceInfo;
        // LATEST keeps only the newest count for a slow subscriber. replay(1).refCount() shares one
        // subscription to the count source while subscribers exist and replays the latest count to
        // late ones.
        this.metricCount = Flowable.<Long>create(emitter -> emitter.setDisposable(countSource.observeTables("metric")
                .doOnComplete(emitter::onComplete)
                .subscribe(emitter::onNext, emitter::onError)), BackpressureStrategy.LATEST)
                .replay(1)
                .refCount();
    }

    @Override
    public final Single<Integer> count() {
        return metricsStore.countAll();
    }

    @Override
    public final Flowable<Long> observeIds() {
        return metricCount;
    }

    /**
     * Uploads the stored metrics batch by batch, clearing the store after each uploaded batch.
     */
    @Override
    public final Completable deleteAll() {
        // The timestamp is taken once, so every batch uses the same countSince cutoff. Disposing
        // the returned Completable disposes the generator, the subscriber and every pending upload
        // held in the composite.
        return Completable.create(emitter -> {
            final long currentTimestamp = System.currentTimeMillis();
            final CompositeDisposable disposable = new CompositeDisposable();
            final SyncSubscriber subscriber = new SyncSubscriber(this, disposable, emitter);
            generateMetricBatches(disposable, currentTimestamp)
                    .doOnComplete(() -> {
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(subscriber);
            disposable.add(subscriber);
            emitter.setDisposable(disposable);
        });
    }

    private Flowable<List<TimestampedMetric>> generateMetricBatches(
            final CompositeDisposable disposable,
            final long currentTimestamp) {
        // Each requested batch runs one store query. countSince is used only when no count above
        // zero is pending. An empty or missing batch ends the stream.
        return Flowable.generate(emitter -> disposable.add(metricsStore
                .countPending()
                .filter(count -> count > 0)
                .switchIfEmpty(this.metricsStore.countSince(500, currentTimestamp))
                .flatMap(meta -> metricsStore.fetchSummaries())
                .filter(e -> !e.isEmpty())
                .switchIfEmpty(Completable.fromAction(emitter::onComplete).toMaybe())
                .subscribe(emitter::onNext, emitter::onError)));
    }
}
