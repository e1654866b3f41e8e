/*
 * Pushes metrics through a PublishSubject into one shared flowable, and only produces them while
 * that flowable has a subscriber, as tracked by started. submitMetrics checks the flag, runs the
 * supplier on io and feeds the result to the subject. The constructor registers a log sink that
 * turns each message into an UnclassifiedError metric.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.Metric;
import com.cyletec.data.api.model.metrics.UnclassifiedError;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Captures metrics and make it available as a flowable.
 */
public class MetricsPublisher implements MetricsSink2 {
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final PublishSubject<Metric> metricsSubject = PublishSubject.create();
    /**
     * share gives all subscribers one upstream. The first subscription sets started and forwards
     * the subject on io, and BUFFER keeps every metric for a slow consumer.
     */
    private final Flowable<Metric> metricsStream = Flowable.<Metric>create(emitter -> {
                started = true;
                subscriptions.add(
                        metricsSubject
                                .observeOn(Schedulers.io())
                                .doOnNext(metric -> metric.getType())
                                .subscribe(emitter::onNext, emitter::onError)
                );
                // Clearing subscriptions also disposes metric computations still pending from
                // submitMetrics, since they are added to the same container.
                emitter.setDisposable(Disposable.fromAction(() -> {
                    started = false;
                    subscriptions.clear();
                }));
            },
            BackpressureStrategy.BUFFER)
            .share();
    /**
     * Volatile because it is written on the subscribing thread and read wherever submitMetrics is
     * subscribed.
     */
    private volatile boolean started;

    public MetricsPublisher() {
        Log2.addSinkAtLevel((level, tag, message) ->
                        submitMetrics(
                                () -> Single.create(emitter -> {
                                    // Only the first newline splits the message. With three lines,
                                    // the first becomes the message and the other two stay
                                    // together as the detail; a single line gives a null detail.
                                    var lines = message.split("\n", 2);
                                    emitter.onSuccess(new UnclassifiedError.Builder(lines[0],
                                            lines.length == 1
                                                    ? null
                                                    : lines[1]).build());
                                }))
                                .subscribeOn(Schedulers.io())
                                .subscribe(),
                7
        );
    }

    /**
     * Takes a supplier of a single with {@link Metric} and publishes it to the data stream
     * while the stream is subscribed.
     *
     * @param metric the supplier of metrics to publish.
     * @return a completable that completes immediately.
     */
    @Override
    public final Completable submitMetrics(Supplier<? extends SingleSource<? extends Metric>> metric) {
        // The flag is read at subscription. With no stream subscriber, the supplier is never
        // called and the metric is lost. The returned completable does not wait for the metric,
        // supplier errors are swallowed, and finished subscriptions leave the container.
        return Completable.defer(() -> Completable.fromAction(() -> {
                    if (started) {
                        Single.defer(metric)
                                .onErrorComplete(error -> true)
                                .subscribeOn(Schedulers.io())
                                .subscribe(metricsSubject::onNext, error -> {
                                }, () -> {
                                }, subscriptions);
                    }
                })
        ).onErrorComplete();
    }

    public final Flowable<Metric> getMetricsStream() {
        return metricsStream;
    }
}
