package com.cyletec.data.json;

import com.cyletec.internal.ColorHexConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes the colors of a gradient as an array of hex strings, in order.
 */
public final class GradientSerializer extends StdSerializer<int[]> {

    public GradientSerializer() {
        super(int[].class);
    }

    @Override
    public void serialize(int[] gradient, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeStartArray();
        for (int color : gradient) {
            generator.writeString(ColorHexConverter.toHex(color));
        }
        generator.writeEndArray();
    }
}
