/*
 * Gson adapter that builds a flat statistics list from either of two shapes. One is an array of
 * statistic objects. The other is an object that maps a group name to an array of entries, each
 * with a name and a numeric value. Array elements are handed whole to the context as
 * ProfileStatistic. Grouped entries are rebuilt with their group name attached.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.profile.ProfileStatistic;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom GSON deserializer for user profile statistics.
 * It accepts a plain list as well as the older format, represented as
 * {@code Map<name, List<statistic>>}, and returns a {@code List<ProfileStatistic>}.
 */
@Deprecated(forRemoval = true)
public class ProfileStatisticsDeserializer implements JsonDeserializer<List<ProfileStatistic>> {

    @Override
    public final List<ProfileStatistic> deserialize(
        JsonElement json,
        Type typeOfT,
        JsonDeserializationContext context
    ) {
        // A null element returns null. A primitive or a JSON null returns an empty list, because
        // neither branch below adds anything for them.
        List<ProfileStatistic> statistics = null;

        if (json != null) {
            statistics = new ArrayList<>();
            if (json.isJsonArray()) {
                for (JsonElement jsonElement : json.getAsJsonArray()) {
                    statistics.add(
                        context.deserialize(jsonElement, ProfileStatistic.class)
                    );
                }
            } else if (json.isJsonObject()) {
                // Transform old format to new
                for (Map.Entry<String, JsonElement> group : json.getAsJsonObject().entrySet()) {
                    String groupName = group.getKey();
                    // Groups whose value is not an array are skipped. For example,
                    // {"trips":[{"name":…,"value":3}]} gives one statistic in group trips, with
                    // its type parsed from "name" and value 3.0.
                    if (group.getValue().isJsonArray()) {
                        JsonArray groupedStatistics = group.getValue().getAsJsonArray();
                        for (JsonElement groupedStatistic : groupedStatistics) {
                            // Every entry inside a group must be an object with a "value" field. A
                            // non-object entry throws from getAsJsonObject, and a missing value
                            // fails when getAsDouble is called on null.
                            JsonObject statistic = groupedStatistic.getAsJsonObject();
                            statistics.add(new ProfileStatistic(
                                groupName,
                                context.<ProfileStatistic.Type>deserialize(statistic.get("name"), ProfileStatistic.Type.class),
                                statistic.get("value").getAsDouble()
                            ));
                        }
                    }
                }
            }
        }

        return statistics;
    }

}
