/*
 * Enumerates three feature states, disabled, enabled and error, with no behaviour attached.
 */
package com.cyletec.internal;

public enum FeatureStatus {
    DISABLED,
    ENABLED,
    ERROR
}
