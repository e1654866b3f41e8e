/*
 * Wraps a Play Services GeofencingClient in RxJava Completables that add geofences, remove them by
 * request id, and remove all geofences bound to one PendingIntent. Each Completable calls the
 * client only when it is subscribed. It completes from the task's success listener and fails from
 * its failure listener. observeOn moves only the delivery of that final signal to the io
 * scheduler; the client call itself runs on the subscribing thread.
 */
package com.cyletec.internal;

import android.app.PendingIntent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;

public class GeofenceManager {

    private final GeofencingClient client;

    /**
     * The same PendingIntent is used for every add and for clearAll, so clearAll removes exactly
     * the fences this class registered through it.
     */
    private final PendingIntent pendingIntent;

    public GeofenceManager(GeofencingClient client, PendingIntent pendingIntent) {
        this.client = client;
        this.pendingIntent = pendingIntent;
    }

    public final Completable clearAll() {
        return Completable.create(emitter -> client
                .removeGeofences(pendingIntent)
                .addOnSuccessListener(success -> emitter.onComplete())
                .addOnFailureListener(emitter::onError))
                .observeOn(Schedulers.io());
    }

    public final Completable addGeofences(GeofencingRequest geofences) {
        return Completable.create(emitter -> {
                    if (Log.isLoggable("nd", Log.VERBOSE)) {
                        geofences.getGeofences().stream()
                                .map(Geofence::getRequestId)
                                .forEach(id -> {});
                    }
                    // A SecurityException thrown synchronously by the client call is passed to
                    // onError, just like an asynchronous task failure.
                    try {
                        client.addGeofences(geofences, pendingIntent)
                                .addOnSuccessListener(success -> emitter.onComplete())
                                .addOnFailureListener(failed -> {
                                    if (failed instanceof ApiException) {
                                        GeofenceStatusCodes.getStatusCodeString(
                                                ((ApiException) failed).getStatusCode());
                                    }
                                    emitter.onError(failed);
                                });
                    } catch (SecurityException e) {
                        emitter.onError(e);
                    }
                })
                .observeOn(Schedulers.io());
    }

    public final Completable removeGeofences(Collection<String> fences) {
        return Completable.create(emitter -> {
                    if (Log.isLoggable("nd", Log.VERBOSE)) {
                        fences.forEach(item -> {});
                    }
                    // The ids are copied into a new ArrayList because the client takes a List
                    // while callers may pass any Collection.
                    client.removeGeofences(new ArrayList<>(fences))
                            .addOnSuccessListener(success -> emitter.onComplete())
                            .addOnFailureListener(emitter::onError);
                })
                .observeOn(Schedulers.io());
    }
}
