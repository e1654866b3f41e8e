/*
 * Gson adapter that writes an Android Uri as its string form and reads a JSON string back through
 * Uri.parse.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

@Deprecated
public class UriJsonAdapter implements JsonSerializer, JsonDeserializer {
	@Override
	public final Object deserialize(JsonElement el, Type type, JsonDeserializationContext ctx) {
		return Uri.parse(el.getAsString());
	}

	@Override
	public final JsonElement serialize(Object src, Type type, JsonSerializationContext ctx) {
		// src must be a Uri, because the cast throws ClassCastException for any other type.
		return new JsonPrimitive(((Uri)src).toString());
	}
}
