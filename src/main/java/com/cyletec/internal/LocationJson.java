/*
 * Jackson serializer and deserializer pair that stores an Android Location as a flat JSON object
 * with provider, optional time, lat, lon and optional acc fields. The two sides mirror each
 * other's keys and optional-field rules, so a location written by one reads back through the other
 * with the same provider, coordinates, time and accuracy state.
 */
package com.cyletec.internal;

import android.location.Location;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class LocationJson {

    public static final class LocationDeserializer extends StdDeserializer<Location> {

        private LocationDeserializer() {
            super(Location.class);
        }

        @Override
        public final Location deserialize(final JsonParser parser, final DeserializationContext context) throws IOException {
            Location result = null;

            final JsonToken ct = parser.getCurrentToken();

            // A missing current token or an explicit JSON null yields null instead of a Location.
            if ((ct != null) && (ct != JsonToken.VALUE_NULL)) {

                final JsonNode node = parser.getCodec().readTree(parser);

                // provider, lat and lon are mandatory: required throws when a key is absent,
                // failing the whole read. time and acc are applied only when present.
                final String provider = node.required("provider").asText();
                result = new Location(provider);
                if (node.has("time")) {
                    result.setTime(node.required("time").asLong());
                }

                result.setLatitude(node.required("lat").asDouble());
                result.setLongitude(node.required("lon").asDouble());

                if (node.has("acc")) {
                    result.setAccuracy((float) node.required("acc").asDouble());
                }
            }

            return result;
        }
    }

    public static final class LocationSerializer extends StdSerializer<Location> {

        private LocationSerializer() {
            super(Location.class);
        }

        @Override
        public final void serialize(final Location value, final JsonGenerator gen,
                              final SerializerProvider serializers) throws IOException {
            if (value == null) {
                gen.writeNull();
            } else {
                gen.writeStartObject();
                gen.writeStringField("provider", value.getProvider());
                // Time is written only when positive, so a zero time is dropped and the reader
                // then never calls setTime.
                if (value.getTime() > 0) {
                    gen.writeNumberField("time", value.getTime());
                }
                gen.writeNumberField("lat", value.getLatitude());
                gen.writeNumberField("lon", value.getLongitude());
                // acc is written only when the location has an accuracy, so hasAccuracy stays
                // false after a round trip for locations without one.
                if (value.hasAccuracy()) {
                    gen.writeNumberField("acc", value.getAccuracy());
                }
                gen.writeEndObject();
            }
        }
    }
}
