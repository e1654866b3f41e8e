/*
 * One shared GraphQL query that fetches the user's places with coordinates, name, address,
 * timezone, source, detection radius, block details, POI data and labels.
 */
package com.cyletec.internal;

public final class UserPlacesQuery extends GraphqlArgs {

    public static final UserPlacesQuery INSTANCE = new UserPlacesQuery();

    private UserPlacesQuery() {
        // Fragments are joined without separators, so the trailing spaces keep adjacent field
        // names apart.
        super("query" +
                "{getUserPlaces" +
                "{id " +
                "lat " +
                "lon " +
                "name " +
                "address" +
                "{street streetNumber locality adminAreaLevel1 adminAreaLevel2 country postalCode} " +
                "timezone " +
                "source " +
                "placeDetectionDetails" +
                "{radius} " +
                "blockDetails" +
                "{reason timestamp} " +
                "poi" +
                "{sourceName sourceId type categories} " +
                "labels" +
                "}" +
                "}");
    }
}
