package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

import java.util.Map;

public interface MetricsSink {

  /**
   * Takes a raw Map, so key and value types are not checked here.
   */
  boolean isAccepted(Map props);

  Completable submit(Map<String, String> props);
}
