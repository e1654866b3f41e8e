/*
 * Builds the GraphQL mutation text for updating a user place by writing the update's values
 * straight into the query as an input-object literal. formatUpdate writes id, lat and lon,
 * appendPlaceFields adds name, address, poi and labels, and the constructor wraps the result in
 * updateUserPlace(userPlace:…), asks for the fields in PLACE_SELECTION and passes the whole string
 * to GraphqlArgs.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.PoiReference;
import com.cyletec.model.domain.place.command.UserPlaceUpdate;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

public class UpdatePlaceRequest extends GraphqlArgs {
    /** The fields returned for a place that was created or updated. */
    static final String PLACE_SELECTION = ""
            + "id "
            + "lat "
            + "lon "
            + "name "
            + "address{"
            + "street "
            + "streetNumber "
            + "locality "
            + "adminAreaLevel1 "
            + "adminAreaLevel2 "
            + "country "
            + "postalCode"
            + "} "
            + "timezone "
            + "source "
            + "placeDetectionDetails{radius} "
            + "blockDetails{reason timestamp} "
            + "poi{sourceName sourceId type categories} "
            + "labels";

    /**
     * Appends the name, address, POI and labels of a place to a GraphQL input-object literal, as an
     * update and a creation both send them.
     */
    static void appendPlaceFields(final ObjectMapper objectMapper, final StringBuilder builder,
                                  final String name, final Address address,
                                  final PoiReference poiReference, final Collection<?> labels) {
        // An empty name is sent as null just like a missing one. Backslashes are doubled before
        // quotes are escaped, so the backslash added for a quote is not doubled again: A"B becomes
        // name:"A\"B".
        if (name != null && name.length() != 0) {
            // Escape backslashes and quotes so the name stays inside the string literal.
            builder.append(",name:\"").append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        } else {
            builder.append(",name:null");
        }

        if (address == null) {
            builder.append(",address:null");
        } else {
            builder.append(",address:");
            appendAddress(builder, address);
        }

        // The poi key is always written, and appendPoiReference receives poiReference as is, null
        // included.
        builder.append(",poi:");
        appendPoiReference(objectMapper, builder, poiReference);

        builder.append(",labels:");

        if (labels == null || labels.isEmpty()) {
            builder.append("[]"); // Avoid unnecessary conversion.
        } else {
            try {
                // Labels are JSON-encoded and then every double quote is stripped, so they appear
                // as bare tokens: ["a","b"] becomes [a,b].
                builder.append(objectMapper.writeValueAsString(labels)
                        .replace("\"", ""));
            } catch (JsonProcessingException e) {
                // Fall back to an empty list.
                builder.append("[]");
            }
        }
    }

    /**
     * Static because it is evaluated inside the super(...) call, before the instance is
     * initialised; 100 is only the builder's starting capacity.
     */
    private static String formatUpdate(final ObjectMapper objectMapper,
                                       final UserPlaceUpdate update) {
        final StringBuilder builder = new StringBuilder(100);

        builder
                .append("{id:\"")
                .append(update.getId())
                .append("\",lat:")
                .append(update.getLocation().getLat())
                .append(",lon:")
                .append(update.getLocation().getLon());

        appendPlaceFields(objectMapper, builder, update.getName(), update.getAddress(),
                update.getPoiReference(), update.getLabels());

        return builder.append('}').toString();
    }

    public UpdatePlaceRequest(final ObjectMapper objectMapper, final UserPlaceUpdate update) {
        // The result reads
        // mutation{updateUserPlace(userPlace:{id:"…",lat:…,lon:…,name:…,address:…,poi:…,labels:[…]}){PLACE_SELECTION}},
        // where the two final braces close the selection set and the mutation block.
        super("mutation{" +
                "updateUserPlace(" + "userPlace:" + formatUpdate(objectMapper, update) + "){"
                + PLACE_SELECTION
                + ('}') + ('}'));
    }
}
