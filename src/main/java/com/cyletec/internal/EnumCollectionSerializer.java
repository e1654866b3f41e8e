package com.cyletec.internal;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Writes a collection of enums as one string. Each element is converted by
 * EnumJson.enumToString and joined with commas, in iteration order. Two elements become
 * "a,b" form.
 */
public final class EnumCollectionSerializer<T extends Enum<T>> extends JsonSerializer {
    @Override
    public final void serialize(final Object values, final JsonGenerator gen,
                                final SerializerProvider serializers) throws IOException {
        EnumCollectionSerializer.writeCollection((Collection) values, gen);
    }

    public static void writeCollection(Collection<? extends Enum<?>> values, JsonGenerator gen) throws IOException {
        gen.writeString((String) values.stream().map(EnumJson::enumToString).collect(Collectors.joining(",")));
    }
}
