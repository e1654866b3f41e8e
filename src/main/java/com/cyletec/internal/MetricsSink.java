/*
 * Declares a sink that tests a property map with isAccepted and submits it asynchronously.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

import java.util.Map;

public interface MetricsSink {

  boolean isAccepted(Map<String, String> props);

  Completable submit(Map<String, String> props);
}
