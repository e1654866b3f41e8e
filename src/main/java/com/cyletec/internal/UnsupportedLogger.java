package com.cyletec.internal;

/**
 * Logger stub whose every call throws.
 */
public class UnsupportedLogger implements Logger {

  @Override
  public final void print(int level, String tag, String message) {
    // throw null raises NullPointerException, so every print call fails.
    throw null;
  }

}
