package com.cyletec.internal;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * This interface is used to provide the current time and date.
 */
@FunctionalInterface
public interface Clock {

  /**
   * Returns the current instant.
   *
   * @return the current time.
   */
  Instant getInstant();

  /**
   * Returns the current instant in epoch millisecond representation.
   *
   * @return the current time.
   */
  default long getEpochMillis() {
    // Sub-millisecond precision is dropped. toEpochMilli throws ArithmeticException if the instant
    // is out of long range.
    return this.getInstant().toEpochMilli();
  }

  /**
   * Returns the current local date time in the system default time zone.
   *
   * @return the current time.
   */
  default LocalDateTime getLocalDateTime() {
    // Depends on the device's default zone at call time, so the same instant can give different
    // local times.
    return this.getInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
  }
}
