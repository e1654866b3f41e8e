package com.cyletec.data.json;

import com.cyletec.data.util.DateTimeUtil;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Epoch-millisecond timestamps carried in JSON as ISO-8601 date-time strings with an offset, such
 * as "2024-05-01T10:15:30Z".
 */
public final class TimestampJson {

    private TimestampJson() {
        // static class
    }

    /**
     * Writes the millis as a UTC ISO-8601 string.
     */
    public static final class Serializer extends StdSerializer<Long> {

        public Serializer() {
            super(Long.class);
        }

        @Override
        public void serialize(Long millis, JsonGenerator generator, SerializerProvider provider) throws IOException {
            generator.writeString(DateTimeUtil.toIsoString(millis));
        }
    }

    /**
     * Reads an ISO-8601 string with an offset or zone as epoch millis. A string without an offset
     * throws IllegalArgumentException.
     */
    public static final class Deserializer extends StdDeserializer<Long> {

        public Deserializer() {
            super(Long.class);
        }

        @Override
        public Long deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
            return DateTimeUtil.parseEpochMillis(parser.getText());
        }
    }
}
