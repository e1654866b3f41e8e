package com.cyletec.internal;

/**
 * Cannot be instantiated, because its only constructor is private.
 */
public final class Utils {

  /**
   * Instances of this utility class should not be created.
   */
  private Utils() {
  }
}
