/*
 * Jackson serializer that writes an android.net.Uri as a JSON string of its toString() value, or
 * as JSON null when the Uri is null.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public final class UriSerializer extends StdSerializer<Uri> {

    /**
     * Passing Uri.class tells StdSerializer which type this serializer handles.
     */
    public UriSerializer() {
        super(Uri.class);
    }

    @Override
    public void serialize(Uri uri, JsonGenerator generator, SerializerProvider serializerProvider) throws IOException {
        if (uri == null) {
            generator.writeNull();
        } else {
            generator.writeString(uri.toString());
        }
    }
}
