/*
 * Describes a feature switch whose defaults report no name, not optional, not hidden and disabled;
 * NoOpFeatureToggle keeps every default.
 */
package com.cyletec.internal;

public interface FeatureToggle {
    default String getName() {
        return null;
    }

    default boolean isOptional() {
        return false;
    }

    default boolean isHidden() {
        return false;
    }

    default boolean isEnabled() {
        return false;
    }

    class NoOpFeatureToggle implements FeatureToggle {
    }
}
