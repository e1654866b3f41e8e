/*
 * Starts a parsing-error metric builder from a Jackson exception with the message attached,
 * leaving the caller to add more and build.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.fasterxml.jackson.core.JsonProcessingException;

public final class JsonErrorFactory
{


    public static ParsingErrorMetric.Builder create(JsonProcessingException throwable, final String message)
    {
        return new ParsingErrorMetric.Builder(throwable).withMessage(message);
    }
}
