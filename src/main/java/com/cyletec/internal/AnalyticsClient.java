package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

import java.util.Map;

/**
 * This interface provides the ability to connect to and use external analytics systems.
 */
public interface AnalyticsClient {

  /**
   * Checks the given properties and returns whether the current implementation would process them.
   *
   * @param properties the properties to check
   * @return whether the given properties would be accepted
   */
  boolean acceptsProperties(Map properties);

  /**
   * Tracks the event using external analytics systems.
   *
   * @param properties the properties to send
   * @param event the name of the event
   * @return completion or an error
   */
  Completable trackEvent(String event, Map<String, String> properties);

  /**
   * Updates the push token for the implementation.
   *
   * @param token the new token
   * @return completion or an error
   */
  Completable updatePushToken(String token);

}
