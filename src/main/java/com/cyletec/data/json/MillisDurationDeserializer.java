package com.cyletec.data.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Duration;

/**
 * Reads a number of milliseconds as a Duration, so 60000 gives one minute.
 */
public final class MillisDurationDeserializer extends StdDeserializer<Duration> {

    public MillisDurationDeserializer() {
        super(Duration.class);
    }

    @Override
    public Duration deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        return Duration.ofMillis(parser.getValueAsLong());
    }
}
