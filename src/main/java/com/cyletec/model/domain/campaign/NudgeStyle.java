package com.cyletec.model.domain.campaign;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

/**
 * Size in which a nudge is shown.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum NudgeStyle {
    @JsonEnumDefaultValue
    DEFAULT,
    SMALL,
    MEDIUM,
    LARGE
}
