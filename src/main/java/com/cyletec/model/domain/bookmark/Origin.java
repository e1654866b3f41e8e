package com.cyletec.model.domain.bookmark;

/**
 * How a bookmark came to be created.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum Origin {
    AUTO,
    MANUAL,
    CALENDAR,
    RETURN_TRANSIT
}
