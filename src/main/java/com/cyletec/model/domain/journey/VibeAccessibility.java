package com.cyletec.model.domain.journey;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Accessibility of a stop.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum VibeAccessibility {
    @JsonEnumDefaultValue
    NO_INFORMATION
}
