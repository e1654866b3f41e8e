package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

public class UserPlaceMutation extends GraphqlArgs {
    /**
     * Builds a GraphQL input-object literal with unquoted keys and quoted strings, in the same form
     * as an update but without an id. getLocation() must not return null.
     */
    private static String formatCreate(final ObjectMapper objectMapper,
                                       final UserPlaceCreate create) {
        final StringBuilder builder = new StringBuilder(100);

        builder
                .append("{lat:")
                .append(create.getLocation().getLat())
                .append(",lon:")
                .append(create.getLocation().getLon());

        final String name = create.getName();
        // An empty name is sent as null, not as "".
        if (name != null && name.length() != 0) {
            builder.append(",name:\"").append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        } else {
            builder.append(",name:null");
        }

        final Address address = create.getAddress();
        if (address == null) {
            builder.append(",address:null");
        } else {
            builder.append(",address:");
            appendAddress(builder, address);
        }

        builder.append(",poi:");
        appendPoiReference(objectMapper, builder, create.getPoiReference());

        builder.append(",labels:");

        final Collection<?> labels = create.getLabels();
        if (labels == null || labels.isEmpty()) {
            builder.append("[]");
        } else {
            try {
                // Written as a JSON array with the quotes removed, so GraphQL reads enum values.
                builder.append(objectMapper.writeValueAsString(labels)
                        .replace("\"", ""));
            } catch (JsonProcessingException e) {
                builder.append("[]");
            }
        }

        return builder.append('}').toString();
    }

    public UserPlaceMutation(final ObjectMapper objectMapper, final UserPlaceCreate create) {
        // The selection set lists the fields returned for the new place, as for an update.
        super("mutation{" +
                "newUserPlace(" + "userPlace:" + formatCreate(objectMapper, create) + "){"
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
                + "labels"
                + ('}') + ('}'));
    }
}
