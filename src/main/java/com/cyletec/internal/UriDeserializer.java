package com.cyletec.internal;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public final class UriDeserializer extends StdDeserializer {

  public UriDeserializer() {
    super(Uri.class);
  }

  @Override
  public final Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
    var token = p.currentToken();
    // Other scalar tokens reach Uri.parse as their text.
    return token == null || token == JsonToken.VALUE_NULL ? null : Uri.parse(p.getValueAsString());
  }
}
