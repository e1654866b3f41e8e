/*
 * Receives fused location broadcasts through the PendingIntent built here and republishes them on
 * two static subjects, one for location batches and one for availability flags. The subjects are
 * hot and keep nothing, so only subscribers present when a broadcast arrives see it.
 */
package com.cyletec.service.source;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

public class FusedLocationBroadcastReceiver extends BroadcastReceiver {

  private static final PublishSubject<List<Location>> locationSubject = PublishSubject.create();
  private static final PublishSubject<Boolean> availabilitySubject = PublishSubject.create();

  public static PendingIntent getPendingIntent(Context context) {
    // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, and
    // FLAG_MUTABLE lets location services add the result extras.
    return PendingIntent.getBroadcast(context, 0,
        new Intent(context, FusedLocationBroadcastReceiver.class),
        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static Observable<Boolean> observeAvailability() {
    return availabilitySubject.hide();
  }

  public static Observable<List<Location>> observeLocations() {
    return locationSubject.hide();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public final void onReceive(Context context, Intent intent) {
    final PublishSubject subject;
    final Object value;
    // Location results are checked first, so an intent carrying both extras emits only locations.
    // An intent carrying neither is dropped.
    if (LocationResult.hasResult(intent)) {
      final var locationResult = LocationResult.extractResult(intent);
      final var locations = locationResult.getLocations();
      value = locations;
      locations.size();
      subject = locationSubject;
    } else if (LocationAvailability.hasLocationAvailability(intent)) {
      final var locationAvailability = LocationAvailability.extractLocationAvailability(intent);
      locationAvailability.isLocationAvailable();
      subject = availabilitySubject;
      value = locationAvailability.isLocationAvailable();
    } else {
      intent.toUri(Intent.URI_INTENT_SCHEME);
      return;
    }
    subject.onNext(value);
  }
}
