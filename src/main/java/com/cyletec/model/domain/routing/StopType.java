package com.cyletec.model.domain.routing;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Type of a stop.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum StopType {
    @JsonEnumDefaultValue
    UNKNOWN
}
