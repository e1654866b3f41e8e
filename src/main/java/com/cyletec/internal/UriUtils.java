package com.cyletec.internal;

import android.net.Uri;

/**
 * Null-safe conversions between strings and {@link Uri}s.
 */
public final class UriUtils {

  /**
   * Instances of this utility class should not be created.
   */
  private UriUtils() {
  }

  /**
   * null maps to null in both directions, so optional fields round-trip.
   */
  public static Uri parseUri(String value) {
    return value == null ? null : Uri.parse(value);
  }

  public static String toUriString(Uri uri) {
    return uri == null ? null : uri.toString();
  }
}
