package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.jcip.annotations.Immutable;

/**
 * Record type holding the set of monitor labels.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true)
@Immutable
public final class DeviceInfo {

    @JsonProperty(value = "monitors")
    private final Set<String> monitors;

    /**
     * For Jackson. The result is an empty monitors set, never null.
     */
    private DeviceInfo() {
        this(null);
    }

    /**
     * @param monitors
     *         set of monitors.
     */
    public DeviceInfo(final Set<String> monitors) {
        // Copies into a set of its own, so later changes to the caller's set are not seen. A null
        // argument gives an empty set.
        this.monitors = new HashSet<>();
        if (monitors != null) {
            this.monitors.addAll(monitors);
        }
    }

    /**
     * Returns the monitors.
     *
     * @return the monitors.
     */
    public Set<String> getMonitors() {
        // A read-only view: callers cannot add or remove monitors.
        return Collections.unmodifiableSet(monitors);
    }
}
