/*
 * Jackson deserializer, marked for removal, that reads a list of ProfileStatistic from either of
 * two JSON shapes. An array is read element by element with the parser's codec; an object maps
 * each field name to an array of name/value entries, each becoming a ProfileStatistic tagged with
 * that field name. deserialize delegates to parseStatistics, which starts from the parser's
 * current token: a JSON null gives null, and a token that is neither array nor object gives an
 * empty list.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.profile.ProfileStatistic;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Spliterators;
import java.util.stream.StreamSupport;

@Deprecated(forRemoval = true)
public final class ProfileStatisticDeserializer extends StdDeserializer<List<ProfileStatistic>> {
    public ProfileStatisticDeserializer() {
        // Passing the constructed List<ProfileStatistic> type tells Jackson which value type this
        // deserializer handles.
        super(TypeFactory.defaultInstance().constructCollectionType(List.class, ProfileStatistic.class));
    }

    @Override
    public final List<ProfileStatistic> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return parseStatistics(p);
    }

    public static ArrayList<ProfileStatistic> parseStatistics(JsonParser jsonParser) throws IOException {
        JsonToken jsonToken = jsonParser.currentToken();
        if (JsonToken.VALUE_NULL == jsonToken) {
            return null;
        }
        final ArrayList<ProfileStatistic> result = new ArrayList<>();
        ObjectCodec objectCodec = jsonParser.getCodec();
        if (JsonToken.START_ARRAY == jsonToken) {
            // readValueAsTree consumes the whole array; a conversion error here propagates, unlike
            // in the object form.
            for (JsonNode statisticNode : (JsonNode) jsonParser.readValueAsTree()) {
                result.add(objectCodec.treeToValue(statisticNode, ProfileStatistic.class));
            }
        } else if (JsonToken.START_OBJECT == jsonToken) {
            // object form: each field name holds an array of name/value entries
            final JsonNode node = jsonParser.readValueAsTree();
            // 64 is Spliterator.SIZED, matching the size given by node.size().
            StreamSupport.stream(Spliterators.spliterator(node.fieldNames(), node.size(), 64), false).forEach(name -> {
                JsonNode statsNode = node.get(name);
                // Field values that are not arrays are ignored.
                if (statsNode.isArray()) {
                    for (JsonNode statisticNode : statsNode) {
                        try {
                            ProfileStatistic.Type type = objectCodec.treeToValue(statisticNode.get("name"), ProfileStatistic.Type.class);
                            // doubleValue gives 0.0 for a non-numeric node.
                            double value = statisticNode.get("value").doubleValue();
                            // E.g. a field "weekly" holding [{"name": <valid type>, "value": 3}]
                            // gives one statistic named weekly with value 3.0.
                            result.add(new ProfileStatistic(name, type, value));
                        } catch (JsonProcessingException e) {
                            // entries with an unreadable type are skipped
                        }
                    }
                }
            });
        }
        return result;
    }
}
