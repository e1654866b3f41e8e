/*
 * Republishes geofence transition broadcasts, received through the PendingIntent built here, on a
 * static hot subject that keeps no past events.
 */
package com.cyletec.service.source;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class GeofenceRegionEventBroadcastReceiver extends BroadcastReceiver {

  private static final PublishSubject<GeofencingEvent> eventSubject = PublishSubject.create();

  public static PendingIntent getPendingIntent(final Context context) {
    // The intent is mutable so the geofencing service can fill in the event extras, and request
    // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
    return PendingIntent.getBroadcast(context, 0,
        new Intent(context, GeofenceRegionEventBroadcastReceiver.class),
        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static Observable<GeofencingEvent> observeEvents() {
    return eventSubject.hide();
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    final var geofencingEvent = GeofencingEvent.fromIntent(intent);
    // Events that carry an error code are dropped, so subscribers see only successful transitions.
    if (geofencingEvent.hasError()) {
      geofencingEvent.getErrorCode();
      return;
    }

    for (final var geofence : geofencingEvent.getTriggeringGeofences()) {
      geofence.getRequestId();
    }
    eventSubject.onNext(geofencingEvent);
  }
}
