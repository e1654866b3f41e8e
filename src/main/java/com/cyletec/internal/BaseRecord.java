/*
 * Base of the backend response types here: it holds only the JSON "success" flag and ignores
 * unknown properties. PayloadResponse, WaypointResponse and BookmarkMapper extend it. DEFAULT is a
 * shared instance with success true.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Base class for all backend responses
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class BaseRecord {

    @NonNull
    public static final BaseRecord DEFAULT = new BaseRecord();

    @JsonProperty("success")
    private final boolean success;

    /**
     * Success defaults to true. A record built this way keeps true unless the "success" field is
     * bound afterwards.
     */
    protected BaseRecord() {
        this(true);
    }

    protected BaseRecord(boolean success) {
        this.success = success;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        if (!(another instanceof BaseRecord)) return false;
        final BaseRecord casted = (BaseRecord) another;
        // Only the flag is compared, so two subclass records with equal flags but different
        // payloads are equal.
        return success == casted.success;
    }

    @Override
    public int hashCode() {
        return Objects.hash(success);
    }
}
