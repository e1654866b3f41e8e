package com.cyletec.data.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.Instant;

/**
 * Writes an Instant as epoch milliseconds, or JSON null for null. Sub-millisecond precision is
 * dropped.
 */
public final class InstantSerializer extends StdSerializer<Instant> {

    public InstantSerializer() {
        super(Instant.class);
    }

    @Override
    public void serialize(Instant instant, JsonGenerator generator, SerializerProvider provider) throws IOException {
        if (instant == null) {
            generator.writeNull();
        } else {
            generator.writeNumber(instant.toEpochMilli());
        }
    }
}
