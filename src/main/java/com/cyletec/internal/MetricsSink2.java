package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.Metric;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * Accepts metrics for upload.
 */
@FunctionalInterface
public interface MetricsSink2 {
    /**
     * Submits a new metric for upload and blocks until it is handled.
     *
     * @param metric The metric to upload.
     */
    default void submitMetric(Metric metric) {
        // A null metric makes fromCallable empty, so nothing is submitted and the call returns at
        // once. Otherwise the calling thread waits, and a submit error is rethrown.
        Maybe.fromCallable(() -> metric)
                .flatMapCompletable(m -> submitMetrics(() -> Single.just(m)))
                .blockingAwait();
    }

    /**
     * Submits metrics for upload.
     *
     * @param metricsSource The metrics to upload.
     * @return completes when the metrics have been handled.
     */
    Completable submitMetrics(Supplier<? extends SingleSource<? extends Metric>> metricsSource);
}
