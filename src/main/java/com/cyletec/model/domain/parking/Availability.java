package com.cyletec.model.domain.parking;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Availability of a car park.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum Availability {
    @JsonEnumDefaultValue
    UNKNOWN
}
