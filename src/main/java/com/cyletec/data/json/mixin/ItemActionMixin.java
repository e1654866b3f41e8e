/*
 * Serializes an ActionLink as a JSON object with "type", "title" and "url" fields, where the url
 * comes from formatting a base URL template with the type string. The @JsonSerialize annotation on
 * the mixin class routes serialization to the nested serializer. The "ITEM_ACTION_BASE_URL"
 * attribute must be set on the provider before writing, or MissingBaseUrlException is thrown.
 */
package com.cyletec.data.json.mixin;

import com.cyletec.internal.ActionLink;
import com.cyletec.internal.EnumJson;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.Locale;

@JsonSerialize(using = ItemActionMixin.ItemActionSerializer.class)
public class ItemActionMixin {

  static class ItemActionSerializer extends JsonSerializer {
    @Override
    public final void serialize(Object o, JsonGenerator generator, SerializerProvider provider) throws IOException {
      ActionLink action = (ActionLink) o;
      final Object itemBaseUrl = provider.getAttribute("ITEM_ACTION_BASE_URL");
      if (itemBaseUrl != null) {
        String baseUrl = itemBaseUrl.toString();
        String type = EnumJson.enumToString(action.getType());
        generator.writeStartObject();
        generator.writeStringField("type", type);
        generator.writeStringField("title", action.getTitle());
        // The base URL is a format pattern, so a template "/actions/%s" with type "open" gives
        // "/actions/open".
        generator.writeStringField("url", String.format(Locale.ENGLISH, baseUrl, type));
        generator.writeEndObject();
      }
      else {
        throw new MissingBaseUrlException();
      }
    }
  }

}
