/*
 * Turns enum constants into bare strings and back using a Jackson mapper held in a static field,
 * so the strings match the enum's JSON form. setMapper must run before either method; until then
 * the field is null and both calls throw NullPointerException.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class EnumJson {

    private static ObjectMapper mapper;

    private EnumJson() {
        // static class
    }

    public static <T extends Enum<T>> T enumFromString(
            Class<T> enumerationClass, String statusString) {
        try {
            // The input is wrapped in quotes so Jackson reads it as a JSON string literal; a
            // string Jackson can't match to a constant ends in IllegalArgumentException.
            var t = mapper.readValue("\"" + statusString + "\"", enumerationClass);
            if (t == null) {
                throw new IllegalArgumentException("Unable to convert string to enum");
            }
            return t;
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to convert string to enum", e);
        }
    }

    public static String enumToString(Enum<?> enumeration) {
        try {
            var enumString = mapper.writeValueAsString(enumeration);
            // Strips the first and last characters, which are the quotes Jackson writes around a
            // string value; for example the JSON "X" gives X.
            return enumString.substring(1, enumString.length() - 1);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to convert enum to string", e);
        }
    }

    public static void setMapper(ObjectMapper mapper) {
        EnumJson.mapper = mapper;
    }
}
