/*
 * Holds one sensing record: a UUID plus a list of data per monitor name. SensingRecordBuilder
 * gathers one list per monitor, and build copies those entries into the record's own map. Readers
 * fetch a monitor's list with getDataOfType, which checks each element's class.
 * SensingRecordSerializer writes uuid first, then one field per monitor whose list is non-empty.
 */
package com.cyletec.data.api.model.sensing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

@JsonSerialize(using = SensingRecord.SensingRecordSerializer.class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SensingRecord {

    @JsonUnwrapped
    private final Map<String, List<Object>> data = new ConcurrentHashMap<>();

    @JsonProperty("uuid")
    private final UUID uuid;

    private SensingRecord(
            final UUID uuid,
            final Map<String, List<Object>> data
    ) {
        this.uuid = uuid;
        if (data != null) {
            this.data.putAll(data);
        }
    }

    /**
     * Returns an empty list for an unknown or empty monitor. Otherwise every element must be an
     * instance of clazz: asking for Number on a list of Integer works, but asking for String
     * throws IllegalArgumentException. The result is a new read-only list.
     */
    @SuppressWarnings("unchecked")
    public final <T> List<T> getDataOfType(
            final Class<T> clazz,
            final String monitor
    ) {
        final List<Object> list = data.get(monitor);
        if (list == null || list.isEmpty()){
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(
                    list.stream()
                            .map(
                                    e -> {
                                        if (clazz.isAssignableFrom(e.getClass())) {
                                            return (T) e;
                                        } else {
                                            throw new IllegalArgumentException(
                                                    "Monitor data type not assignable to "
                                                            + clazz.getSimpleName()
                                            );
                                        }
                                    }
                            )
                            .collect(Collectors.toList())
            );
        }
    }

    static class SensingRecordSerializer extends StdSerializer<SensingRecord> {

        protected SensingRecordSerializer() {
            super(SensingRecord.class);
        }

        public static void writeRecord(
                final SensingRecord record,
                final JsonGenerator g
        ) throws IOException {
            if (record == null) {
                g.writeNull();
                return;
            }
            g.writeStartObject();
            // The record's uuid must be non-null, because toString is called on it.
            g.writeStringField("uuid", record.uuid.toString());
            // ConcurrentHashMap iteration order is unspecified, so monitor fields may follow uuid
            // in any order.
            for (final Map.Entry<String, List<Object>> entry : record.data.entrySet()) {
                final List<Object> data = entry.getValue();
                if (data != null && !data.isEmpty()) {
                    g.writeFieldName(entry.getKey());
                    // writeObject hands the list to the generator's codec, which serializes each
                    // element by its own type.
                    g.writeObject(data);
                }
            }
            g.writeEndObject();
        }

        @Override
        public final void serialize(final SensingRecord value, final JsonGenerator gen, final SerializerProvider provider)
                throws IOException {
            writeRecord(value, gen);
        }
    }

    public static class SensingRecordBuilder {

        private final ConcurrentHashMap<String, List<Object>> data = new ConcurrentHashMap<>();

        private final UUID uuid;

        public SensingRecordBuilder(UUID uuid) {
            this.uuid = uuid;
        }

        /**
         * The record copies the current entries into its own map, so data added to the builder
         * afterward does not reach a record already built.
         */
        public final SensingRecord build() {
            return new SensingRecord(uuid, data);
        }

        /**
         * Each monitor can be added once, and a second call with the same name throws. The list is
         * copied, so later changes to the caller's list are not seen. A null monitor or null list
         * raises NullPointerException.
         */
        public final void addData(final String monitor, List<?> data) {
            if (this.data.containsKey(monitor)) {
                throw new IllegalArgumentException("Already contains data for monitor = " + monitor);
            }
            this.data.put(monitor, new ArrayList<>(data));
        }
    }
}
