package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.Metric;
import com.cyletec.data.api.model.metrics.TimestampedMetric;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Metrics are inserted as Metric but deleted and listed as MetricSample. The counts and fetches
 * each emit once through Single.
 */
public interface MetricsDao {

    /**
     * Insert the metrics.
     *
     * @param metrics {@link Metric}
     * @return {@link Completable}
     */
    Completable recordMetric(Metric metrics);

    /**
     * Delete the defined objects.
     *
     * @param metrics {@link MetricSample}
     * @return {@link Completable}
     */
    Completable deleteMetrics(MetricSample... metrics);

    /**
     * Fetch the metric summaries
     *
     * @return {@link Single}
     */
    Single<List<TimestampedMetric>> fetchSummaries();

    /**
     * @return rows count
     */
    Single<Integer> countAll();

    /**
     * @param type metric
     * @return amount of metrics of that type
     */
    Single<Integer> countSince(int type, long sinceMillis);

    /**
     * @return amount of metrics to be processed
     */
    Single<Integer> countPending();

    /**
     * Delete all the data.
     *
     * @return {@link Completable}
     */
    Completable clear();

    /**
     * Fetch all the metrics.
     *
     * @return {@link Single}
     */
    Single<List<MetricSample>> getAll();
}
