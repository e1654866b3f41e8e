package com.cyletec.data.json;

import com.cyletec.internal.ColorConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Reads an array of color strings as the color ints of a gradient, in order. Each element is
 * parsed like {@link ColorDeserializer} does.
 */
public final class GradientDeserializer extends StdDeserializer<int[]> {

    public GradientDeserializer() {
        super(int[].class);
    }

    @Override
    public int[] deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        final String[] colors = ctxt.readValue(parser, String[].class);
        final int[] gradient = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            gradient[i] = ColorConverter.parseColor(colors[i]);
        }
        return gradient;
    }
}
