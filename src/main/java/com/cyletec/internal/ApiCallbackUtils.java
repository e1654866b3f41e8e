/*
 * Bridges RxJava sources to the callback interfaces. Each subscribe helper subscribes on the io
 * scheduler, delivers results on the Android main thread, and passes success, completion and error
 * to the given callbacks. A null source is ignored. orNoop supplies a do-nothing completion
 * callback, so Maybe completion can be wired even when the caller passes none. The helpers return
 * void, so callers get no handle to dispose the subscriptions.
 */
package com.cyletec.internal;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ApiCallbackUtils {
    private static final String TAG = "q";

    private ApiCallbackUtils() {
        // utility class
    }

    /**
     * Returns the callback itself. When it is null, returns a lambda whose onComplete does
     * nothing.
     */
    public static VibeApiCompletableCallback orNoop(final VibeApiCompletableCallback callback) {
        return callback != null ? callback : () -> {
        };
    }

    public static void subscribeCompletable(final Completable completable,
            final VibeApiCompletableCallback completableCallback,
            final VibeApiErrorCallback errorCallback) {
        if (completable == null) {
            return;
        }

        // Without an error callback, subscribe gets only the success consumer. RxJava then sends
        // any error to its global error handler instead of to a callback.
        if (errorCallback == null) {
            completable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(completableCallback::onComplete);
        } else {
            completable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(completableCallback::onComplete, error -> errorCallback.onError((Throwable) error));
        }
    }

    /**
     * A Maybe can succeed with a value, complete empty, or fail. A value goes to singleCallback,
     * empty completion to completableCallback (or a no-op), and failure to errorCallback when one
     * is given.
     */
    public static <T> void subscribeMaybe(
            final Maybe<T> maybe,
            final VibeApiSingleCallback<T> singleCallback,
            final VibeApiCompletableCallback completableCallback,
            final VibeApiErrorCallback errorCallback) {
        if (maybe == null) {
            return;
        }

        // The one-argument subscribe takes only a success consumer, so empty completion is hooked
        // in with doOnComplete instead.
        if (errorCallback == null) {
            maybe.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(orNoop(completableCallback)::onComplete)
                    .subscribe(singleCallback::onSuccess);
        } else {
            maybe.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(singleCallback::onSuccess, error -> errorCallback.onError((Throwable) error),
                            orNoop(completableCallback)::onComplete);
        }
    }

    /**
     * A Single either succeeds or fails. Success goes to singleCallback, and failure goes to
     * errorCallback when one is given.
     */
    public static <T> void subscribeSingle(
            final Single<T> single,
            final VibeApiSingleCallback<T> singleCallback,
            final VibeApiErrorCallback errorCallback) {
        if (single == null) {
            return;
        }

        if (errorCallback == null) {
            single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(singleCallback::onSuccess);
        } else {
            single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(singleCallback::onSuccess, error -> errorCallback.onError((Throwable) error));
        }
    }
}
