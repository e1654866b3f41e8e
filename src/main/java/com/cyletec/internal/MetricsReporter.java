/*
 * Forwards metrics from a publisher to a DAO while metrics are enabled in the settings. The
 * constructor subscribes to the config stream; each change of the enabled flag either adds a
 * subscription to the publisher's stream or clears all such subscriptions. Each incoming metric
 * goes through dispatch, which checks against the current config whether the metric's type is
 * enabled. Network latency metrics must also reach a minimum latency, and STATE metrics are
 * dropped. The remaining metrics are recorded, and any error is swallowed.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.Metric;
import com.cyletec.data.api.model.metrics.MetricsConfig;
import com.cyletec.data.api.model.metrics.NetworkLatencyMetric;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Set;

public class MetricsReporter {

    private final MetricsDao metricSink;

    private final MetricsRepository settings;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Types dropped even when the config enables them; network latency metrics return before this
     * check, so the set never applies to them.
     */
    private final Set<Metric.MetricType> suppressedMetrics = Set.of(Metric.MetricType.STATE);

    public MetricsReporter(MetricsPublisher publisher, MetricsDao metricSink,
            MetricsRepository settings) {
        this.metricSink = metricSink;
        this.settings = settings;
        var flowable = settings.observeMetrics()
                .map(MetricsConfig::isEnabled)
                .distinctUntilChanged()
                .flatMapCompletable(enabled -> Completable.fromAction(() -> {
                    if (enabled) {
                        disposables.add(publisher.getMetricsStream()
                                .flatMapCompletable(this::dispatch)
                                .subscribeOn(Schedulers.io())
                                .subscribe());
                    } else {
                        // clear() disposes every publisher subscription but leaves the composite
                        // usable, so a later enable can add to it again.
                        disposables.clear();
                    }
                }));
        flowable.subscribe();
    }

    public final Completable setEnabled(boolean enabled) {
        return settings.setEnabled(enabled);
    }

    /**
     * Reads the config once per metric: the Maybe is empty if the type is disabled; a latency
     * metric passes when its total time reaches the minimum, so with a 200 ms minimum, 250 ms
     * passes, 200 ms passes and 150 ms is dropped.
     */
    protected final Maybe<Metric> getEligibleMetric(Metric metric) {
        return settings.getMetrics()
                .filter(config -> config.isMetricEnabled(metric.getType()))
                .flatMap(config -> Maybe.create(emitter -> {
                    if (metric instanceof NetworkLatencyMetric) {
                        NetworkLatencyMetric latencyMetric = (NetworkLatencyMetric) metric;
                        if (latencyMetric.getTotalTime()
                                >= config.getMinNetworkLatency().toMillis()) {
                            emitter.onSuccess(latencyMetric);
                        } else {
                            emitter.onComplete();
                        }
                        return;
                    }
                    if (suppressedMetrics.contains(metric.getType())) {
                        emitter.onComplete();
                        return;
                    }
                    emitter.onSuccess(metric);
                }));
    }

    protected final Completable dispatch(Metric metric) {
        return getEligibleMetric(metric)
                .flatMapCompletable(metricSink::recordMetric)
                .onErrorComplete(error -> true);
    }
}
