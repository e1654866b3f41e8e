/*
 * Value object that pairs an activity type and its transition with a timestamp, serialized under
 * "timestamp", "event" and "type".
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
public class TimedEvent {

  @JsonProperty("timestamp")
  private final long timestamp;

  @JsonProperty("event")
  private final ActivityTransitionType event;

  @JsonProperty("type")
  private final ActivityType type;

  public TimedEvent(long timestamp, ActivityType type, ActivityTransitionType event) {
    this.timestamp = timestamp;
    this.type = type;
    this.event = event;
  }

  public final long getTimestamp() {
    return timestamp;
  }

  public final ActivityTransitionType getEvent() {
    return event;
  }

  public final ActivityType getType() {
    return type;
  }

  /**
   * Two events are equal only when type, transition and timestamp all match; type is compared with
   * equals, so a null type throws NullPointerException here.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TimedEvent that = (TimedEvent) o;
    return type.equals(that.type) && event == that.event && timestamp == that.timestamp;
  }

  @Override
  public final int hashCode() {
    // Hashes the same three fields that equals compares, so equal events always share a hash code.
    return Objects.hash(type, event, timestamp);
  }
}
