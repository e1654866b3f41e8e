package com.cyletec.model.domain.place;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Type of the parent of a point of interest.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum ParentPoiType {
    @JsonEnumDefaultValue
    UNKNOWN
}
