package com.cyletec.data.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Instant;

/**
 * Reads epoch milliseconds as an Instant, so 1500 is 1.5 s after the epoch. JSON null gives null.
 */
public final class InstantDeserializer extends StdDeserializer<Instant> {

    public InstantDeserializer() {
        super(Instant.class);
    }

    @Override
    public Instant deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        return Instant.ofEpochMilli(parser.getValueAsLong());
    }
}
