/*
 * Reads three integer resources once at construction and exposes them through the CounterSnapshot
 * getters. getTimestamp gives the minimum interval in milliseconds, getFirstCount the minimum
 * distance in metres, and getSecondCount the home minimum distance in metres.
 */
package com.cyletec.internal;

import android.content.res.Resources;

import com.cyletec.R;

/**
 * The configuration for the intent location monitor.
 */
public class IntentMonitorConfig implements CounterSnapshot {

    private final long minIntervalMillis;

    private final int minDistanceMeters;

    private final int homeMinDistanceMeters;

    public IntentMonitorConfig(final Resources resources) {
        this.minIntervalMillis = resources.getInteger(
                R.integer.cyletec_intent_monitor_min_interval_millis
        );
        this.minDistanceMeters = resources.getInteger(
                R.integer.cyletec_intent_monitor_min_distance_meters
        );
        this.homeMinDistanceMeters = resources.getInteger(
                R.integer.cyletec_intent_home_min_distance_meters
        );
    }

    /**
     * Despite the getter's name, this returns an interval length, not a point in time.
     */
    @Override
    public final long getTimestamp() {
        return this.minIntervalMillis;
    }

    @Override
    public final int getFirstCount() {
        return this.minDistanceMeters;
    }

    @Override
    public final int getSecondCount() {
        return this.homeMinDistanceMeters;
    }
}
