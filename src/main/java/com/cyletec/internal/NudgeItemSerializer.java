package com.cyletec.internal;

import com.cyletec.model.domain.feed.NudgeItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Custom GSON serializer that writes a nudge item under the same keys as its JSON form. Nested
 * values go through the context, so the adapters registered with it apply.
 */
@Deprecated(forRemoval = true)
public class NudgeItemSerializer implements JsonSerializer<NudgeItem> {

    @Override
    public final JsonElement serialize(NudgeItem item, Type type, JsonSerializationContext context) {
        if (item == null) {
            return JsonNull.INSTANCE;
        }
        final JsonObject json = new JsonObject();
        json.add("contentTemplates", context.serialize(item.getContentTemplates()));
        json.addProperty("id", item.getId());
        json.addProperty("score", item.getScore());
        json.addProperty("lastUpdated", item.getLastUpdated());
        json.addProperty("vibeType", item.getVibeType());
        json.add("nudgeContent", context.serialize(item.getNudgeContent()));
        json.add("notificationContent", context.serialize(item.getNotificationContent()));
        json.add("data", context.serialize(item.getData()));
        return json;
    }
}
