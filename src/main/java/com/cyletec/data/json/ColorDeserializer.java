package com.cyletec.data.json;

import com.cyletec.internal.ColorConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Reads a color string ("#RRGGBB", "#AARRGGBB", "RRGGBB", "r,g,b" or a color name) as a color int.
 * An empty string gives transparent; a string that is no color throws IllegalArgumentException,
 * which fails the parse.
 */
public final class ColorDeserializer extends StdDeserializer<Integer> {

    public ColorDeserializer() {
        super(Integer.class);
    }

    @Override
    public Integer deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        return ColorConverter.parseColor(parser.getValueAsString());
    }
}
