package com.cyletec.data.repo.sensing.impl;

import com.cyletec.data.api.model.sensing.SensingRecord;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

/**
 * Uploads each emitted batch and requests the next one once the upload has completed.
 */
class SyncSubscriber extends DisposableSubscriber<SensingRecord> {
    final SensingSyncRepository outer;
    final CompletableEmitter emitter;

    /**
     * Initializes subscriber.
     *
     * @param repo Sync manager reference.
     * @param emitter Completable receiving completion and error callbacks.
     */
    SyncSubscriber(final SensingSyncRepository repo, final CompletableEmitter emitter) {
        this.outer = repo;
        this.emitter = emitter;
    }

    /**
     * Fired when starting the subscription.
     */
    @Override
    protected final void onStart() {
        // Only one batch is requested at a time; the next request comes after its upload
        // completes.
        request(1);
    }

    /**
     * Uploads the given batch.
     *
     * @param item SensingRecord snapshot item.
     */
    @Override
    public final void onNext(final SensingRecord item) {
        // On success the next batch is requested, which starts a new pass in pendingBatches. The
        // upload is tracked so that disposing clearSession cancels it.
        outer.disposables.add(
                outer.uploadSnapshot(item)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> request(1),
                                error -> {
                                    // Once the caller has disposed, an error would go to the
                                    // global RxJava error handler, so the emitter is completed
                                    // instead.
                                    if (emitter.isDisposed()) {
                                        emitter.onComplete();
                                    } else {
                                        emitter.onError(error);
                                    }
                                }));
    }

    /**
     * Completes the downstream emitter.
     */
    @Override
    public final void onComplete() {
        // Reached after the last pass finds nothing pending, or after the interval check finishes.
        emitter.onComplete();
    }

    /**
     * Fired upon pipeline errors.
     *
     * @param throwable exception to handle.
     */
    @Override
    public final void onError(final Throwable throwable) {
        // Same rule as for upload errors: a disposed caller gets completion instead of an
        // undeliverable error.
        if (emitter.isDisposed()) {
            emitter.onComplete();
        } else {
            emitter.onError(throwable);
        }
    }
}
