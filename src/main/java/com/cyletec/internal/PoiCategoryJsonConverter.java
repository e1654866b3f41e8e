package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.place.PoiCategory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * JSON Type converter class. Converts lists of PoiCategory instances to JSON array strings and
 * parses them back into objects.
 */
public final class PoiCategoryJsonConverter
{

    private final ObjectMapper objectMapper;
    private final MetricsSink2 errorReporter;

    /**
     * Conversion method.
     *
     * @param status the categories to convert
     * @return the JSON array string
     */
    public String toJson(List<PoiCategory> status)
    {
        // A null list gives null rather than "[]", so callers can tell a missing value from an
        // empty one.
        if(status == null) { return null; }
        try
        {
            return objectMapper.writeValueAsString(status);
        }
        catch(final JsonProcessingException e)
        {
            // The failure is reported as a parsing metric tagged with PoiCategory. The method then
            // falls through and returns null, the same as for null input.
            final ParsingErrorMetric.Builder builder = (ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing from list of object to "
                    + "json array string");
            ErrorReporter.reportError(builder, PoiCategory.class,
                                      errorReporter);
        }
        return null;
    }

    /**
     * Conversion method.
     *
     * @param jsonArray the input String
     * @return the POI category list. If the input is not a JSON array it is read as comma separated
     *         categories and values that cannot be mapped are ignored.
     */
    public List<PoiCategory> fromJson(String jsonArray)
    {
        // Null or "" gives an empty list, never null, and nothing is reported.
        if(jsonArray == null || jsonArray.isEmpty())
        {
            return Collections.emptyList();
        }
        try
        {
            // Jackson needs the element type spelled out. Without it the generic List type is
            // erased and the elements come back as plain maps.
            final CollectionType typeReference = TypeFactory.defaultInstance().constructCollectionType(List.class,
                                                                                                       PoiCategory.class);
            return objectMapper.readValue(jsonArray, typeReference);
        }
        catch(final JsonProcessingException e)
        {
            // Every failed parse is reported here, even when the split fallback below then
            // recovers some categories.
            errorReporter.submitMetric(((ParsingErrorMetric.Builder) JsonErrorFactory
                                               .create(e, "Error while parsing from json array string to list of object"))
                                               .withTargetClass(PoiCategory.class)
                                               .build());
            if(jsonArray.charAt(0) != JsonToken.START_ARRAY.asString().charAt(0))
            {
                // Fallback: split on commas, drop empty pieces and quote each piece so it parses
                // as a JSON string. For example, "a,,b" becomes "\"a\"" and "\"b\"". Pieces are
                // not trimmed, so " b" keeps its space.
                return Stream.of(jsonArray.split(","))
                             .filter(string -> string.length() > 0)
                             .map(string -> "\"" + string + "\"")
                             .map(s ->
                                  {
                                      try
                                      {
                                          return objectMapper.readValue(s, PoiCategory.class);
                                      }
                                      catch(final JsonProcessingException e1)
                                      {
                                          // values that cannot be mapped to a category are skipped
                                          return null;
                                      }
                                  })
                             .filter(Objects::nonNull)
                             .collect(Collectors.toList());
            }
        }
        // A failed parse that does not take the split path also ends here with an empty list.
        return Collections.emptyList();
    }

    public PoiCategoryJsonConverter(final ObjectMapper objectMapper, final MetricsSink2 errorReporter)
    {
        this.objectMapper = objectMapper;
        this.errorReporter = errorReporter;
    }

}
