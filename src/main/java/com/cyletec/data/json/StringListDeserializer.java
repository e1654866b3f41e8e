package com.cyletec.data.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an array of strings as a list in the same order; null or any other value gives an empty
 * list.
 */
public final class StringListDeserializer extends StdDeserializer<List<String>> {

    public StringListDeserializer() {
        super(TypeFactory.defaultInstance().constructCollectionType(List.class, String.class));
    }

    @Override
    public List<String> deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        if (parser.currentToken() == JsonToken.START_ARRAY) {
            return new ArrayList<>(Arrays.asList(ctxt.readValue(parser, String[].class)));
        }
        parser.skipChildren();
        return new ArrayList<>();
    }

    @Override
    public List<String> getNullValue(DeserializationContext ctxt) {
        return new ArrayList<>();
    }
}
