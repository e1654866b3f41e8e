/*
 * Holds fixed detection thresholds. Both spans are 350 and the threshold is 20, and only the range
 * can be chosen, with a default of 200 to 500.
 */
package com.cyletec.internal;

import android.util.Range;

import net.jcip.annotations.Immutable;

@Immutable
public final class ThresholdConfig {
    private final double verticalSpan;
    private final double horizontalSpan;
    /**
     * android.util.Range rejects a lower bound above the upper bound when it is constructed, so an
     * invalid range fails before reaching this class.
     */
    private final Range<Double> range;
    private final float threshold;

    public ThresholdConfig() {
        this(new Range<>(200.0, 500.0));
    }

    public ThresholdConfig(Range<Double> range) {
        this.verticalSpan = 350.0;
        this.horizontalSpan = 350.0;
        this.range = range;
        this.threshold = 20.0f;
    }

    public final double getVerticalSpan() {
        return horizontalSpan;
    }

    public final double getHorizontalSpan() {
        return verticalSpan;
    }

    public final Range<Double> getRange() {
        return range;
    }

    public final float getThreshold() {
        return threshold;
    }
}
