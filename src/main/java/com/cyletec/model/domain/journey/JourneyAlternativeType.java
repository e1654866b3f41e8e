package com.cyletec.model.domain.journey;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Kind of a journey alternative.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum JourneyAlternativeType {
    @JsonEnumDefaultValue
    UNKNOWN
}
