/*
 * Drives MetricsRepository's upload one batch at a time. It requests a batch, posts it with the
 * account's user id, clears the metric store, and only then requests the next batch. Upload errors
 * go to the Completable's emitter, which also completes when the batch stream ends.
 */
package com.cyletec.data.repo.metrics.impl;

import com.cyletec.data.api.model.metrics.TimestampedMetric;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

import java.util.List;

class SyncSubscriber extends DisposableSubscriber<List<TimestampedMetric>> {
    final MetricsRepository metricsRepository;
    final CompositeDisposable disposable;
    final CompletableEmitter emitter;

    SyncSubscriber(
            final MetricsRepository metricsRepository,
            final CompositeDisposable disposable,
            final CompletableEmitter emitter) {
        this.metricsRepository = metricsRepository;
        this.disposable = disposable;
        this.emitter = emitter;
    }

    @Override
    public final void onNext(final List<TimestampedMetric> timestampedMetrics) {
        // Each upload is added to the shared CompositeDisposable, so disposing the outer
        // Completable cancels any upload in flight. The next batch is requested only after the
        // clear, so batches never overlap.
        this.disposable.add(
                metricsRepository.metricsUploader.postEvents(
                        metricsRepository.deviceInfo.getUserId(),
                        timestampedMetrics)
                        .flatMapCompletable(response -> Completable.defer(metricsRepository.metricsStore::clear))
                        .subscribeOn(Schedulers.io())
                        .subscribe(() -> request(MetricsRepository.NO_OP_VALUE + 1), error -> {
                            // Once the emitter is disposed, an error is not forwarded as an error.
                            if (emitter.isDisposed()) {
                                emitter.onComplete();
                            } else {
                                emitter.onError(error);
                            }
                        })
        );
    }

    @Override
    public final void onComplete() {
        emitter.onComplete();
    }

    @Override
    public final void onError(final Throwable t) {
        emitter.onError(t);
    }

    @Override
    protected final void onStart() {
        // NO_OP_VALUE + 1 requests exactly one batch.
        request(MetricsRepository.NO_OP_VALUE + 1); // only initial request
    }
}
