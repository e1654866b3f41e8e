package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import com.cyletec.data.api.model.metrics.MetricsConfig;

/**
 * getMetrics gives one snapshot, while observeMetrics follows the stored object. setEnabled
 * changes what isEnabled reports.
 */
public interface MetricsRepository {

  /**
   * Returns the current state captured in an metrics object.
   *
   * @return the current metrics object
   */
  Single<MetricsConfig> getMetrics();

  /**
   * Returns an observable for the current stored metrics object.
   *
   * @return the observable
   */
  Observable<MetricsConfig> observeMetrics();

  /**
   * Returns whether metrics is currently enabled.
   *
   * @return true if it is
   */
  Single<Boolean> isEnabled();

  /**
   * Enables or disables the metrics.
   *
   * @param enabled value to set
   * @return nothing
   */
  Completable setEnabled(boolean enabled);
}
