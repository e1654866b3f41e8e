/*
 * Jackson serializer that writes a LocalDateTime as epoch milliseconds, reading it in the device's
 * default time zone.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class LocalDateTimeSerializer extends JsonSerializer
{
    @Override
    public final void serialize(
            Object object,
            JsonGenerator jsonGenerator,
            SerializerProvider serializerProvider)
            throws IOException
    {
        final LocalDateTime localDateTime = (LocalDateTime) object;
        // A null value writes no token.
        if(localDateTime != null)
        {
            // Example: 1970-01-01T01:00 in a UTC+1 default zone is written as 0.
            jsonGenerator.writeNumber(
                    localDateTime.atZone(ZoneId.systemDefault())
                                 .toInstant()
                                 .toEpochMilli());
        }
    }
}
