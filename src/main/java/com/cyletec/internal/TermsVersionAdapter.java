/*
 * Gson adapter that stores a TermsVersion as a JSON string. serialize writes its toString form,
 * and deserialize passes the string to TermsVersion.parse. A value survives a round trip only if
 * parse accepts what toString produces.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.account.TermsVersion;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Custom GSON serializer/deserializer that writes and parses terms versions as strings.
 */
@Deprecated(forRemoval = true)
public class TermsVersionAdapter implements JsonSerializer<TermsVersion>, JsonDeserializer<TermsVersion> {

    @Override
    public final TermsVersion deserialize(
        JsonElement json,
        Type type,
        JsonDeserializationContext jsonDeserializationContext
    ) {
        // getAsString throws for a JSON object or array; how a malformed string is handled is
        // decided by TermsVersion.parse.
        return TermsVersion.parse(json.getAsString());
    }

    @Override
    public final JsonElement serialize(
        TermsVersion termsVersion,
        Type type,
        JsonSerializationContext jsonSerializationContext
    ) {
        return new JsonPrimitive(termsVersion.toString());
    }

}
