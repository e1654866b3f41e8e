package com.cyletec.internal;

import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.fasterxml.jackson.databind.ObjectMapper;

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

        UpdatePlaceRequest.appendPlaceFields(objectMapper, builder, create.getName(), create.getAddress(),
                create.getPoiReference(), create.getLabels());

        return builder.append('}').toString();
    }

    public UserPlaceMutation(final ObjectMapper objectMapper, final UserPlaceCreate create) {
        // The selection set lists the fields returned for the new place, as for an update.
        super("mutation{" +
                "newUserPlace(" + "userPlace:" + formatCreate(objectMapper, create) + "){"
                + UpdatePlaceRequest.PLACE_SELECTION
                + ('}') + ('}'));
    }
}
