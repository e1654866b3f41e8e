/*
 * Completes a parsing-error metric builder by tagging it with the target class, then builds it and
 * submits it to the given metrics sink.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;

public final class ErrorReporter {
    public static void reportError(ParsingErrorMetric.Builder errBuilder, Class targetClass, MetricsSink2 metrics) {
        metrics.submitMetric(errBuilder
                .withTargetClass(targetClass)
                .build());
    }
}
