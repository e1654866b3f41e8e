/*
 * Three sensing states, declared in the order STOPPED, PAUSED, SENSING.
 */
package com.cyletec.internal;

public enum SensingState2 {
    STOPPED,
    PAUSED,
    SENSING,
}
