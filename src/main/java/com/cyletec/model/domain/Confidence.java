package com.cyletec.model.domain;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * How likely it is that a journey, leg or intent is realized.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum Confidence {
    @JsonEnumDefaultValue
    UNKNOWN,
    UNLIKELY,
    LIKELY,
    CERTAIN
}
