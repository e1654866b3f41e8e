/*
 * Jackson model for a sensing response with data, sensors and config parts. The fields start at
 * defaults and Jackson overwrites those present in the JSON, so a missing part keeps
 * ModificationState(0), DeviceInfo(null) or SensingConfig.DEFAULT. The sensors part, also accepted
 * under the name monitors, is parsed by SensorSetDeserializer into the set of enabled sensor ids.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.sensing.SensingConfig;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class SensingResponse {
    @JsonProperty("data")
    private final ModificationState data = new ModificationState(0);
    @JsonProperty("sensors")
    @JsonAlias("monitors")
    @JsonDeserialize(using = SensorSetDeserializer.class)
    private final DeviceInfo sensors = new DeviceInfo(null);
    @JsonProperty("config")
    private final SensingConfig config = SensingConfig.DEFAULT;

    private SensingResponse() {
        this(0);
    }

    /**
     * Builds an instance that holds only the default values above.
     */
    public SensingResponse(int i) {
    }

    public final ModificationState getData() {
        return data;
    }

    public final DeviceInfo getSensors() {
        return sensors;
    }

    public final SensingConfig getConfig() {
        return config;
    }

    public static final class SensorSetDeserializer extends StdDeserializer<DeviceInfo> {
        public SensorSetDeserializer() {
            super(DeviceInfo.class);
        }

        public static DeviceInfo parseSensorSet(JsonParser p) throws IOException {
            JsonNode root = p.readValueAsTree();
            // Keeps each field name whose value reads as true: {"gps":true,"wifi":false,"step":1}
            // gives {"gps","step"}, because asBoolean treats nonzero numbers as true and falls
            // back to false for values it cannot read as a boolean.
            Set<String> sensorIds = StreamSupport.stream(
                            Spliterators.spliterator(root.fields(), root.size(), Spliterator.SIZED),
                            false)
                    .filter(entry -> entry.getValue().asBoolean(false))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());

            // A non-object node has no fields and so yields an empty set; the set keeps no key
            // order.
            return new DeviceInfo(sensorIds);
        }

        @Override
        public final DeviceInfo deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
            return parseSensorSet(p);
        }
    }
}
