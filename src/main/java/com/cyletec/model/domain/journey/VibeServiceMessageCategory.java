package com.cyletec.model.domain.journey;

/**
 * Category of a service message.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum VibeServiceMessageCategory {
    DISRUPTION
}
