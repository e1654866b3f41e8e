package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One cached fact, a row of the fact table. The fields follow the table's column order: label
 * holds the fact id, placeId the id of its value, sourceType the fact label it was fetched under,
 * sourceId its type, then confidence, the constraints as type and the expiry as timestamp.
 */
@Getter
@AllArgsConstructor
public final class PlaceVisit2 {
    private final String label;
    private final String placeId;
    private final String sourceType;
    private final String sourceId;
    private final Confidence confidence;
    private final TimeAndRadiusFilter type;
    private final Instant timestamp;

    public PlaceVisit2(final TypedAttribute<?> attribute) {
        this(attribute.getId(), attribute.getValue().getId(), attribute.getLabel(), attribute.getType(),
                attribute.getConfidence(), attribute.getConstraints(), attribute.getExpiry());
    }
}
