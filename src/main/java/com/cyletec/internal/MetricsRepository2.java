/*
 * Exposes the metrics on/off setting kept in a ReactiveStore of MetricsConfig, passing a supplier
 * of MetricsConfig.DEFAULT to every store read and refresh.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.MetricsConfig;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

public class MetricsRepository2 implements MetricsRepository {

  private final ReactiveStore<MetricsConfig> cache;
  private final Supplier<Single<MetricsConfig>> defaultSupplier =
      () -> Single.just(MetricsConfig.DEFAULT);

  public MetricsRepository2(ReactiveStore<MetricsConfig> cache) {
    this.cache = cache;
  }

  @Override
  public final Completable setEnabled(boolean enabled) {
    return cache.refresh(defaultSupplier, config -> {
      // An unchanged flag yields an empty Maybe, so no new config is produced; otherwise a copy
      // with the flag changed is returned.
      if (config.isEnabled() == enabled) {
        return Maybe.empty();
      }
      return Maybe.just(
          config.toBuilder().setEnabled(enabled).build());
    });
  }

  @Override
  public final Single<MetricsConfig> getMetrics() {
    return this.cache.fetch(defaultSupplier);
  }

  @Override
  public final Observable<MetricsConfig> observeMetrics() {
    // Emits the current config first and then store updates; distinctUntilChanged drops any update
    // equal to the one just emitted.
    return Observable.concat(getMetrics().toObservable(), cache.observe())
        .distinctUntilChanged();
  }

  @Override
  public final Single<Boolean> isEnabled() {
    return this.cache.fetch(defaultSupplier).map(MetricsConfig::isEnabled);
  }
}
