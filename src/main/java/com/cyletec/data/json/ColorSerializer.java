package com.cyletec.data.json;

import com.cyletec.internal.ColorHexConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a color int as a hex string, #RRGGBB or #AARRGGBB when it is not opaque.
 */
public final class ColorSerializer extends StdSerializer<Integer> {

    public ColorSerializer() {
        super(Integer.class);
    }

    @Override
    public void serialize(Integer color, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeString(ColorHexConverter.toHex(color));
    }
}
