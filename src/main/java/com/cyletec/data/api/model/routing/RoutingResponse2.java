/*
 * Wraps the routing payload found under the required data key, exposes its POIs and ignores any
 * other top-level fields.
 */
package com.cyletec.data.api.model.routing;

import com.cyletec.internal.BaseRecord;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoutingResponse2 extends BaseRecord {

    @JsonProperty(value = "data", required = true)
    private final RoutingData data = new RoutingData();

    private RoutingResponse2() {
        this(0);
    }

    public RoutingResponse2(int i) {}

    public final List<Poi> getPois() {
        // Falls back to an empty list when data is null.
        return data == null ? List.of() : data.getPois();
    }
}
