/*
 * Parses a comma-separated string into UserPlaceLabel values.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.UserPlaceLabel;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class PlaceLabelParser {
    private PlaceLabelParser() {
    }

    public static List<UserPlaceLabel> parseLabels(String labels) {
        // Null or empty input yields an empty immutable list.
        if (labels == null || labels.isEmpty()) {
            return Collections.emptyList();
        }
        // Empty segments are dropped; names are not trimmed, and valueOf throws
        // IllegalArgumentException for a name matching no constant.
        return Stream.of(labels.split(","))
                .filter(label -> label.length() > 0)
                .map(UserPlaceLabel::valueOf)
                .collect(Collectors.toList());
    }
}
