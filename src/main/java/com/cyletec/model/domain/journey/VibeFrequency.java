package com.cyletec.model.domain.journey;

/**
 * How often a transit service runs. A HIGH frequency service is matched without regard to its
 * timetable.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum VibeFrequency {
    LOW,
    HIGH
}
