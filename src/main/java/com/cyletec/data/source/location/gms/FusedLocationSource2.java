/*
 * Wraps a fused location provider client in RxJava types. Continuous updates are requested and
 * removed against one PendingIntent, and their results arrive through
 * FusedLocationBroadcastReceiver. They are flattened into a single shared stream of individual
 * Location objects. One-shot current and last-known lookups are each turned into a Maybe, which is
 * empty when the client reports no location and no exception. requestUpdates only registers the
 * request, so callers must also subscribe to getLocations to receive anything.
 */
package com.cyletec.data.source.location.gms;

import android.app.PendingIntent;
import android.location.Location;

import com.cyletec.service.source.FusedLocationBroadcastReceiver;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public class FusedLocationSource2 {

    private final FusedLocationProviderClient client;
    private final PendingIntent pendingIntent;
    /**
     * Shared by all subscribers through replay(1).refCount(1). The first subscriber connects to
     * the receiver stream, and the last one leaving disconnects it. A late subscriber first gets
     * the most recent location. Each delivered list is split into single Locations, and BUFFER
     * keeps all of them when downstream is slow.
     */
    private final Flowable<Location> locationFlow = Flowable.<Location>create(emitter -> {
        CompositeDisposable disposables = new CompositeDisposable();
        disposables.add(FusedLocationBroadcastReceiver.observeLocations()
                .observeOn(Schedulers.io())
                .flatMap(locations -> Observable.fromIterable(locations))
                .subscribe(emitter::onNext, error -> emitter.onError(error)));
        // Disposing the emitter clears the composite, which disposes the receiver subscription.
        emitter.setDisposable(Disposable.fromAction(disposables::clear));
    }, BackpressureStrategy.BUFFER).replay(1).refCount(1);

    public FusedLocationSource2(FusedLocationProviderClient fusedClient, PendingIntent intent) {
        client = fusedClient;
        pendingIntent = intent;
    }

    final Flowable<Location> getLocations() {
        return locationFlow;
    }

    /**
     * Completes once the client's task succeeds. A cancelled task fails with
     * CancellationException, and a failed task that carries no exception fails with UnknownError.
     * Locations themselves are not delivered here but through getLocations.
     */
    final Completable requestUpdates(LocationRequest request) {
        return Completable.create(emitter -> {
            request.toString();
            client.requestLocationUpdates(request, pendingIntent)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(
                                    task.isCanceled()
                                            ? new CancellationException("Location request was cancelled")
                                            : Objects.requireNonNullElseGet(task.getException(),
                                                    () -> new UnknownError("Unknown error requesting location")));
                        }
                    });
        }).observeOn(Schedulers.io());
    }

    /**
     * Uses the same pendingIntent as requestUpdates, so this removes exactly the request
     * registered there.
     */
    final void stopUpdates() {
        client.removeLocationUpdates(pendingIntent);
    }

    /**
     * High-accuracy one-shot lookup. A non-null result becomes onSuccess, a failure with an
     * exception becomes onError, and any other outcome completes empty. A SecurityException thrown
     * synchronously, for example when location permission is missing, becomes onError.
     */
    final Maybe<Location> getCurrentLocation() {
        return Maybe.<Location>create(emitter -> {
            var tokenSource = new CancellationTokenSource();

            try {
                client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, tokenSource.getToken())
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult() != null) {
                                emitter.onSuccess(task.getResult());
                            } else {
                                var e = task.getException();

                                if (e == null) {
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(e);
                                }
                            }
                        });
            } catch (SecurityException e) {
                emitter.onError(e);
            }

            // Disposing the Maybe cancels the token, which cancels the pending current-location
            // request.
            emitter.setDisposable(Disposable.fromAction(tokenSource::cancel));
        }).observeOn(Schedulers.io());
    }

    /**
     * Applies the same success/empty/error mapping as getCurrentLocation to the last cached
     * location. No cancellation token is involved here.
     */
    final Maybe<Location> getLastLocation() {
        return Maybe.<Location>create(emitter -> {
            try {
                client.getLastLocation()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult() != null) {
                                emitter.onSuccess(task.getResult());
                            } else {
                                var e = task.getException();

                                if (e == null) {
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(e);
                                }
                            }
                        });
            } catch (SecurityException e) {
                emitter.onError(e);
            }
        }).observeOn(Schedulers.io());
    }
}
