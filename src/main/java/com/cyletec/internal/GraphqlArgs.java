/*
 * Base for GraphQL request bodies: the query string is serialized as the JSON "query" property.
 * The static helpers write place data as inline GraphQL argument literals into a caller's
 * StringBuilder, with unquoted keys and escaped, quoted string values, so subclasses can splice
 * them into a query.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.PoiReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class is a base for Graphql requests.
 */
public class GraphqlArgs {

    /**
     * Subclasses supply the complete query text once, through the constructor, and it cannot
     * change afterwards.
     */
    @JsonProperty("query")
    private final String query;

    protected GraphqlArgs(final String query) {
        this.query = query;
    }
    /**
     * Writes either a POI object literal or the bare word null.
     */
    protected static void appendPoiReference(
            final ObjectMapper mapper,
            final StringBuilder result,
            final PoiReference poiReference
    ) {
        // A reference needs both a non-empty source name and a non-empty source id; otherwise null
        // is written.
        if (poiReference != null
                && poiReference.getSourceName().length() > 0
                && poiReference.getSourceId().length() > 0
        ) {
            result
                    .append("{sourceName:\"")
                    .append(escape(poiReference.getSourceName()))
                    .append("\",sourceId:\"")
                    .append(escape(poiReference.getSourceId()))
                    .append("\",type:")
                    .append(EnumJson.enumToString(poiReference.getPlaceType()))
                    .append(",categories:");

            if (poiReference.getCategories().isEmpty()) {
                result.append("[]");
            } else {
                // Categories are serialized to a JSON array with every double quote stripped, so
                // ["A","B"] becomes [A,B], which GraphQL reads as enum values rather than strings.
                final Collection<?> categoryList = poiReference.getCategories();

                if (categoryList != null && !categoryList.isEmpty()) {
                    try {
                        result.append(mapper.writeValueAsString(categoryList).replace("\"", ""));
                    } catch (final JsonProcessingException e) {
                        // A serialization failure falls back to an empty list, so the literal
                        // stays well formed.
                        result.append("[]");
                    }
                } else {
                    result.append("[]");
                }
            }

            result.append("}");
        } else {
            result.append("null");
        }
    }


    /**
     * Emits only the non-empty address fields, or null when every field is empty.
     */
    protected static void appendAddress(final StringBuilder result, final Address address) {
        // LinkedHashMap keeps insertion order, so the fields always come out in the order floor,
        // street, streetNumber, locality, adminAreaLevel1, adminAreaLevel2, country, postalCode.
        final Map<String, String> addressItems = new LinkedHashMap<>();

        if (address.getFloor().length() > 0) {
            addressItems.put("floor", address.getFloor());
        }

        if (address.getStreet().length() > 0) {
            addressItems.put("street", address.getStreet());
        }

        if (address.getStreetNumber().length() > 0) {
            addressItems.put("streetNumber", address.getStreetNumber());
        }

        if (address.getLocality().length() > 0) {
            addressItems.put("locality", address.getLocality());
        }

        if (address.getAdminAreaLevel1().length() > 0) {
            addressItems.put("adminAreaLevel1", address.getAdminAreaLevel1());
        }

        if (address.getAdminAreaLevel2().length() > 0) {
            addressItems.put("adminAreaLevel2", address.getAdminAreaLevel2());
        }

        if (address.getCountry().length() > 0) {
            addressItems.put("country", address.getCountry());
        }

        if (address.getPostalCode().length() > 0) {
            addressItems.put("postalCode", address.getPostalCode());
        }

        if (addressItems.isEmpty()) {
            result.append("null");
        } else {
            // For example, a street of Main and a country of DE produce
            // {street:"Main",country:"DE"}.
            result.append('{')
                    .append(addressItems
                            .entrySet()
                            .stream()
                            .map(e -> e.getKey() + ":\"" + escape(e.getValue()) + "\"")
                            .collect(Collectors.joining(","))
                    )
                    .append('}');
        }
    }

    // escapes a value for use inside a quoted GraphQL string literal
    private static String escape(final String value) {
        // Backslashes are doubled first; reversing the order would also double the backslashes
        // added before quotes. For example, a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
