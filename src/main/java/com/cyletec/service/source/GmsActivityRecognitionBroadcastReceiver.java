/*
 * Receives activity recognition broadcasts through the PendingIntent built here. It forwards them
 * on two static hot subjects, one for recognition results and one for transition results, and
 * keeps no past values.
 */
package com.cyletec.service.source;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Objects;

public class GmsActivityRecognitionBroadcastReceiver extends BroadcastReceiver {

  private static final PublishSubject<ActivityRecognitionResult> activityResultSubject =
          PublishSubject.create();
  private static final PublishSubject<ActivityTransitionResult> transitionResultSubject =
          PublishSubject.create();

  public static PendingIntent getPendingIntent(Context context) {
    // FLAG_MUTABLE lets Play services attach the result extras, and request code 0 with
    // FLAG_UPDATE_CURRENT means each call returns the same PendingIntent.
    return PendingIntent.getBroadcast(context, 0,
            new Intent(context, GmsActivityRecognitionBroadcastReceiver.class),
            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static Observable<ActivityRecognitionResult> observeActivityResults() {
    return activityResultSubject.hide();
  }

  public static Observable<ActivityTransitionResult> observeTransitionResults() {
    return transitionResultSubject.hide();
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    intent.getAction();
    if (intent.getExtras() != null) {
      Arrays.toString(intent.getExtras().keySet().toArray());
    }
    // The two checks are independent, so an intent carrying both kinds of result emits on both
    // subjects. If extraction returns null after a positive check, requireNonNull throws a
    // NullPointerException out of onReceive.
    if (ActivityRecognitionResult.hasResult(intent)) {
      final var activityRecognitionResult =
              Objects.requireNonNull(ActivityRecognitionResult.extractResult(intent));
      activityResultSubject.onNext(activityRecognitionResult);
    }
    if (ActivityTransitionResult.hasResult(intent)) {
      final var result = Objects.requireNonNull(ActivityTransitionResult.extractResult(intent));
      Arrays.toString(result.getTransitionEvents().toArray());
      transitionResultSubject.onNext(result);
    }
  }
}
