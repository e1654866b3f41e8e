package com.cyletec.internal;

/**
 * Operation state derived by monitoring: ACTIVE senses fully, PASSIVE only lightly, UNKNOWN is
 * not yet decided.
 */
public enum ActivityState {
    UNKNOWN,
    ACTIVE,
    PASSIVE
}
