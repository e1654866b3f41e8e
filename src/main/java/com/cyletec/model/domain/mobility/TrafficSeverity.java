package com.cyletec.model.domain.mobility;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Severity of the traffic on a leg or a section of it.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum TrafficSeverity {
    @JsonEnumDefaultValue
    UNKNOWN,
    LOW,
    MEDIUM,
    HIGH,
    VERY_HIGH
}
