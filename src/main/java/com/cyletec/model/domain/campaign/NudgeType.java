package com.cyletec.model.domain.campaign;

/**
 * The kind of a nudge. Its name is the "type" of a nudge in JSON.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum NudgeType {
    INFO,
    OFFER
}
