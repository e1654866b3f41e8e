/*
 * Exposes a short and a long Duration to callers needing both limits.
 */
package com.cyletec.internal;

import java.time.Duration;

/**
 * Provides timeout durations.
 */
public interface TimeoutConfig {

    Duration getShortTimeout();

    Duration getLongTimeout();

}
