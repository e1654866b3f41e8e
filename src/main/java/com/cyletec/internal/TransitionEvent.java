/*
 * Immutable record of an activity transition, holding its zone, timestamp and transition type. The
 * nested Builder fixes the zone up front, collects the other two fields and validates them in
 * build.
 */
package com.cyletec.internal;

public class TransitionEvent {
  private final ActivityType zone;
  private final long timestamp;
  private final ActivityTransitionType transitionType;

  public TransitionEvent(long timestamp, ActivityType zone, ActivityTransitionType transitionType) {
    this.timestamp = timestamp;
    this.zone = zone;
    this.transitionType = transitionType;
  }

  public final ActivityType getZone() {
    return zone;
  }

  public final long getTimestamp() {
    return timestamp;
  }

  public final ActivityTransitionType getTransitionType() {
    return transitionType;
  }

  public static class Builder {
    private final ActivityType zone;
    /**
     * The value -1 marks the timestamp as unset so that build can reject it; any value from zero
     * up is accepted.
     */
    private long timestamp = -1L;
    private ActivityTransitionType transitionType;

    public Builder(ActivityType zone) {
      this.zone = zone;
    }

    public final Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public final Builder setTransitionType(ActivityTransitionType transitionType) {
      this.transitionType = transitionType;
      return this;
    }

    public final TransitionEvent build() {
      // The zone is not checked here, so it may be null.
      if (transitionType == null) {
        throw new IllegalArgumentException("Transition type must be provided");
      }
      if (timestamp < 0L) {
        throw new IllegalArgumentException("Timestamp must be provided");
      }
      return new TransitionEvent(timestamp, zone, transitionType);
    }
  }
}
