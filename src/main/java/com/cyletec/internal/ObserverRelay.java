package com.cyletec.internal;

import com.cyletec.model.api.VibeApiObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Objects;

/**
 * Observable wrapper for external API observables. Relays the shared source updates to each {@link VibeApiObserver} on
 * the main thread.
 *
 * @param <T>
 *         The type of the data to observe.
 */
public class ObserverRelay<T> {

    private final Flowable<T> source;
    private final HashMap subscriptions;

    /**
     * @param source
     *         the source flowable for the relay.
     */
    @SuppressWarnings("rawtypes")
    public ObserverRelay(final Flowable<T> source) {
        this.subscriptions = new HashMap();
        // replay(1).refCount() shares one upstream subscription among all observers. The first
        // subscriber starts it, later ones get the latest item replayed, and it is cancelled once
        // the last one disposes. requireNonNull turns a null item into an error.
        this.source = source.replay(1).refCount().doOnNext(Objects::requireNonNull);
    }

    /**
     * @param source
     *         the source observable for the relay.
     */
    public ObserverRelay(final Observable<T> source) {
        // BUFFER keeps every item while the Flowable downstream lags, rather than dropping any.
        this(source.toFlowable(BackpressureStrategy.BUFFER));
    }

    /**
     * Subscribe on inbound data for {@link VibeApiObserver} to get notified on data updates.
     *
     * @param observer
     *         to get updates.
     */
    public final void subscribe(final VibeApiObserver<T> observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }

        synchronized (subscriptions) {
            // A repeat subscribe for an observer already present is ignored. Keys rely on the
            // observer's equals and hashCode.
            if (subscriptions.containsKey(observer)) {
                return;
            }

            // Subscribe an observer.
            final Disposable disposable =
                    source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(update -> Completable.fromAction(
                            () -> observer.onUpdate(update))).doOnError(error -> unsubscribe(observer)).subscribe(() -> { }, error -> { });

            // The entry is stored under the lock, so an unsubscribe that races with this call
            // finds the disposable. If the stream errors, doOnError removes this entry again, and
            // a later subscribe starts fresh.
            subscriptions.put(observer, disposable);
        }
    }

    /**
     * Closes any subscriptions for specific observer.
     *
     * @param observer
     *         to unsubscribe.
     */
    public final void unsubscribe(final VibeApiObserver<T> observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }

        synchronized (subscriptions) {
            // Get disposable for the given observer and remove it from the map.
            final Disposable disposable = (Disposable) subscriptions.remove(observer);
            // An observer that is unknown or already removed is a no-op.
            if (disposable != null) {
                // If disposable exists then dispose it.
                disposable.dispose();
            }
        }
    }
}
