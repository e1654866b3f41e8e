package com.cyletec.model.domain.journey;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Expected occupancy of a transit vehicle.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum VibeTransitOccupancy {
    @JsonEnumDefaultValue
    UNKNOWN,
    LOW,
    LOW_MEDIUM,
    MEDIUM,
    MEDIUM_HIGH,
    HIGH,
    VERY_HIGH
}
