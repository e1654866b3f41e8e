/*
 * Gson adapter mapping colour integers to hex strings and back: writing keeps only the RGB bits,
 * and reading accepts strings with or without a leading #, parsing them through Color.parseColor.
 * JSON null, an empty string or a value that fails with one of the caught exceptions reads as null
 * instead of throwing.
 */
package com.cyletec.internal;

import android.graphics.Color;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

@Deprecated
public class ColorGsonAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {
    @Override
    public final Integer deserialize(final JsonElement json,
                                     final Type typeOfT,
                                     final JsonDeserializationContext context) {
        try {
            if ((json != null) && !JsonNull.INSTANCE.equals(json)) {

                String hex = json.getAsString();
                // Empty input is skipped so that charAt(0) below never runs on an empty string.
                if (!hex.isEmpty()) {

                    // prepend the hex indicator if it is missing
                    if (hex.charAt(0) != '#') {
                        hex = "#" + hex;
                    }
                    return Color.parseColor(hex);
                }
            }
        } catch (final IllegalArgumentException
                | IllegalStateException
                | ClassCastException ex) {
            // unparsable values yield null
        }
        return null;
    }

    @Override
    public final JsonElement serialize(final Integer src,
                                       final Type typeOfSrc,
                                       final JsonSerializationContext context) {
        // Alpha is masked off: 0xFF336699 becomes "#336699", and parsing that six-digit form back
        // gives an opaque colour.
        return new JsonPrimitive(String.format("#%06X", src & 0xffffff));
    }
}
