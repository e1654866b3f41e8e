package com.cyletec.model.domain.context;

/**
 * Why the user state is idle. NOT_APPLICABLE when it is not idle.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum UserStateIdleType {
    NOT_APPLICABLE,
    USER_IDLE,
    AWAITING_DATA
}
