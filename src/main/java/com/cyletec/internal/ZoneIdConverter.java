/*
 * Null-safe conversion between a ZoneId and its id string. A null input gives null, but ZoneId.of
 * throws for a malformed or unknown id.
 */
package com.cyletec.internal;

import androidx.annotation.Nullable;

import java.time.ZoneId;

/**
 * Convert between a {@link ZoneId} and its string id
 */
public final class ZoneIdConverter {
    @Nullable
    public static String toId(@Nullable ZoneId zoneId) {
        if (zoneId == null) return null;
        return zoneId.getId();
    }

    @Nullable
    public static ZoneId fromId(@Nullable String id) {
        if (id == null) return null;
        return ZoneId.of(id);
    }

    private ZoneIdConverter() {
    }
}
