/*
 * Wraps a list of places read from a JSON array of user places and identifies the list by the
 * comma-joined ids of its places, in order. The custom deserializer turns a JSON array into a
 * UserPlaceList by converting each element to a UserPlace, and returns null for a null, absent or
 * non-array token. getId joins the ids with String.join on API 26 and above and with a builder
 * loop below it, and both paths give the same text.
 */
package com.cyletec.data.api.model.fact;

import android.os.Build;

import com.cyletec.internal.Identified;
import com.cyletec.model.domain.place.Place;
import com.cyletec.model.domain.place.UserPlace;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = UserPlaceList.UserPlaceListDeserializer.class)
public class UserPlaceList implements Identified {

    /**
     * Filled by copying the constructor argument, so later additions or removals on the caller's
     * list do not change this list or its id.
     */
    private final ArrayList<Place> places = new ArrayList<>();

    public UserPlaceList(ArrayList places) {
        this.places.addAll(places);
    }

    @Override
    public final String getId() {
        if (this.places.isEmpty()) {
            // An empty list gives an empty id, which also keeps the pre-26 loop from calling next
            // on an empty iterator.
            return "";
        } else {
            List ids =
                    (List) this.places.stream().map(Place::getId).collect(Collectors.toList());
            if (Build.VERSION.SDK_INT >= 26) {
                return String.join(",", ids);
            } else {
                // Example: places with ids a, b and c give a,b,c, since the first id is written
                // bare and each later one is preceded by a comma.
                StringBuilder idsString = new StringBuilder();
                Iterator iterator = ids.iterator();
                idsString.append((String) iterator.next());
                while (iterator.hasNext()) {
                    String id = (String) iterator.next();
                    idsString.append(',').append(id);
                }
                return idsString.toString();
            }
        }
    }

    @Deprecated
    static class UserPlaceListDeserializer extends StdDeserializer {

        @Override
        public final Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonToken currentToken = parser.currentToken();
            UserPlaceList placeList = null;
            if (currentToken != null && JsonToken.VALUE_NULL != currentToken) {
                if (JsonToken.START_ARRAY == currentToken) {
                    // The whole array is read as a tree, and each element is then converted to a
                    // UserPlace through the parser's codec, in array order.
                    ArrayNode userPlacesNode = (ArrayNode) parser.readValueAsTree();
                    ObjectCodec objectCodec = parser.getCodec();
                    ArrayList userPlaces = new ArrayList();

                    JsonNode userPlaceNode;
                    // The loop body assigns the next node and the update clause converts and adds
                    // it, so each element is added once, right after it is read.
                    for (Iterator node = userPlacesNode.iterator(); node.hasNext(); userPlaces.add((UserPlace) objectCodec.treeToValue(userPlaceNode, UserPlace.class))) {
                        userPlaceNode = (JsonNode) node.next();
                    }

                    placeList = new UserPlaceList(userPlaces);
                }
            }

            return placeList;
        }

        public UserPlaceListDeserializer() {
            super(UserPlaceList.class);
        }
    }
}
