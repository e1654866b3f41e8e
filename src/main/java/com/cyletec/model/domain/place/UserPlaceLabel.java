package com.cyletec.model.domain.place;

/**
 * Label of a user place.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum UserPlaceLabel {
    HOME,
    WORK
}
