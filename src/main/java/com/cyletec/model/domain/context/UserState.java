package com.cyletec.model.domain.context;

/**
 * What the user is doing: idle, on a journey leg or at a point of interest.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum UserState {
    IDLE,
    ON_JOURNEY_LEG,
    AT_POI
}
