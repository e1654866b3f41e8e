/*
 * Immutable JSON model of a journey feed that holds a list of journeys and a map of nudge
 * reference strings, with EMPTY as a shared instance in which both collections are empty. The
 * journey property goes through a custom deserializer that accepts a bare array, or an object
 * whose journey property holds one journey or an array of them. Any other shape yields an empty
 * list rather than an error.
 */
package com.cyletec.data.api.model.feedv1;

import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
@Deprecated
public class JourneyFeed {

    /**
     * Shared instance with no journeys and no nudge references.
     */
    public static final JourneyFeed EMPTY = new JourneyFeed();

    @JsonProperty("journey")
    @JsonDeserialize(using = JourneyListDeserializer.class)
    private final List<VibeJourney> journeys = new ArrayList<>();

    @JsonProperty("mobilityNudgeReferences")
    private final Map<String, String> nudgeReferences = new ConcurrentHashMap<>();

    private JourneyFeed() {
        this(0);
    }

    public JourneyFeed(int i) {
    }

    // Accepts either a plain journey array or an object wrapping a single journey or an array of them.
    private static class JourneyListDeserializer extends StdDeserializer {

        @Override
        public final Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonToken currentToken = parser.currentToken();
            List<VibeJourney> result;
            if (JsonToken.START_ARRAY == currentToken) {
                // Example: an array of two journeys gives a two-element list; Arrays.asList is
                // fixed-size, so the result cannot grow.
                result = Arrays.asList(parser.readValueAs(VibeJourney[].class));
            } else if (JsonToken.START_OBJECT == currentToken) {
                // The object is read whole and only its journey property is used, so an object
                // journey gives a one-element list and an array journey gives all of its entries
                // in order.
                TreeNode journeyNode = parser.readValueAsTree().get("journey");
                if (journeyNode != null && !NullNode.getInstance().equals(journeyNode)) {
                    if (journeyNode.isObject()) {
                        result = Collections.singletonList(parser.getCodec().treeToValue(journeyNode, VibeJourney.class));
                    } else if (journeyNode.isArray()) {
                        result = Arrays.asList(parser.getCodec().treeToValue(journeyNode, VibeJourney[].class));
                    } else {
                        // A journey value that is neither an object nor an array, such as a string
                        // or a number, gives an empty list rather than failing.
                        result = Collections.emptyList();
                    }
                } else {
                    // An absent or null journey property gives an empty list.
                    result = Collections.emptyList();
                }
            } else {
                // Any other token, such as a bare scalar, gives an empty list.
                result = Collections.emptyList();
            }

            return result;
        }

        protected JourneyListDeserializer() {
            // Declares the handled type as a List of VibeJourney, matching the field this
            // deserializer is bound to.
            super(TypeFactory.defaultInstance().constructCollectionType(List.class, VibeJourney.class));
        }
    }
}
