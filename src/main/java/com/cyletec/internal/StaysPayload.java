/*
 * Serializable payload that wraps place event records under "stays". The constructor copies the
 * given records into its own list and treats null as empty, and NON_EMPTY omits the property when
 * the list is empty.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class StaysPayload {
    @JsonProperty("stays")
    private final List<PlaceEventRecord> stays = new ArrayList<>();

    /**
     * Creates a stays payload.
     */
    public StaysPayload(Collection<PlaceEventRecord> placeEventRecords) {
        if (placeEventRecords != null) {
            this.stays.addAll(placeEventRecords);
        }
    }
}
