package com.cyletec.internal;

import android.content.Context;

/**
 * Provide a valid Context instance.
 */
@FunctionalInterface
public interface ContextProvider {
  /**
   * A single-method interface, so a lambda or method reference can act as provider.
   */
  Context getContext();
}
