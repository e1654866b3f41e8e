/*
 * Read-only view of a timestamp paired with two integer counts.
 */
package com.cyletec.internal;

public interface CounterSnapshot {
    long getTimestamp();

    int getFirstCount();

    int getSecondCount();
}
