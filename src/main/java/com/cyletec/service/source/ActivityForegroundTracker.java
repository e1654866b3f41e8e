/*
 * Tracks which of the app's activities are resumed, through lifecycle callbacks registered once on
 * the Application by install. Each created activity is mapped to false, set to true on resume and
 * false on pause, and removed on destroy. Resume and pause also push true or false into a shared
 * BehaviorSubject. observeForeground turns that stream into a debounced, de-duplicated Flowable,
 * and getForegroundActivity picks a resumed activity from the map.
 */
package com.cyletec.service.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ActivityForegroundTracker {

  /**
   * The subject is static and seeded with false, so subscribers see "not foreground" even before
   * install runs, and late subscribers get the latest value.
   */
  private static final BehaviorSubject<Boolean> foregroundSubject = BehaviorSubject.createDefault(
          Boolean.FALSE);
  @SuppressLint("StaticFieldLeak")
  private static ActivityForegroundTracker instance;

  private final ConcurrentHashMap<Activity, Boolean> activityStates;


  private ActivityForegroundTracker(Context context) {
    final var lifecycleTracker = new LifecycleTracker();
    this.activityStates = new ConcurrentHashMap<>(4);

    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleTracker);
  }

  @NonNull
  public static Flowable<Boolean> observeForeground() {
    // The 100 ms debounce hides the pause-then-resume pair seen when switching between the app's
    // own activities. For example, false then true within 100 ms emits only true, and
    // distinctUntilChanged drops that if true was the last value emitted.
    return foregroundSubject.observeOn(Schedulers.io())
            .debounce(100L, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .toFlowable(BackpressureStrategy.LATEST);
  }

  public static void install(@NonNull final Context context) {
    synchronized (ActivityForegroundTracker.class) {
      // Only the first call registers callbacks; later calls do nothing, even with another
      // context.
      if (instance == null) {
        instance = new ActivityForegroundTracker(context);
      }
    }
  }

  @NonNull
  public static Maybe<Activity> getForegroundActivity() {
    // Completes empty when install has not run, because fromCallable completes empty on null, or
    // when no activity is resumed. If several are resumed, the first one found in map iteration
    // order is returned.
    return Maybe.fromCallable(() -> instance).flatMap(it ->
            Maybe.fromOptional(it.activityStates.entrySet().stream()
                    .filter(Map.Entry::getValue)
                    .findFirst()
                    .map(Map.Entry::getKey)));
  }

  private class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
      activity.getClass();
      activityStates.put(activity, false);
    }

    @Override
    public final void onActivityDestroyed(@NonNull Activity activity) {
      activity.getClass();
      activityStates.remove(activity);
    }

    @Override
    public final void onActivityPaused(@NonNull Activity activity) {
      activity.getClass();
      activityStates.put(activity, false);
      foregroundSubject.onNext(false);
    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
      activity.getClass();
      activityStates.put(activity, true);
      foregroundSubject.onNext(true);
    }

    @Override
    public final void onActivitySaveInstanceState(@NonNull Activity activity,
                                                  @NonNull Bundle bundle) {
      activity.getClass();
    }

    @Override
    public final void onActivityStarted(@NonNull Activity activity) {
      activity.getClass();
    }

    @Override
    public final void onActivityStopped(@NonNull Activity activity) {
      activity.getClass();
    }
  }
}
