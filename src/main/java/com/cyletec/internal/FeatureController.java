/*
 * Contract for a feature that can be switched on and off: read or change its enabled flag, observe
 * flag changes and activity-state events, and fetch stored location samples.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface FeatureController {

  Flowable<Boolean> observeEnabled();

  boolean isEnabled();

  void setEnabled(final boolean isEnabled);

  Flowable<ActivityState> observeEvents();

  Single<List<LocationSample>> fetchEntries();
}
