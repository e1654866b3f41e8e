/*
 * Jackson-bound pair of a DeviceRegistration config and a synced flag. DEFAULT is built from the
 * private constructor, giving DeviceRegistration.EMPTY and synced set to true.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public final class SyncSettings {
    public static final SyncSettings DEFAULT = new SyncSettings();

    @JsonProperty("config")
    private final DeviceRegistration config;

    @JsonProperty("synced")
    private final boolean synced;

    /**
     * Jackson starts from this constructor, so JSON without "synced" reads as true and missing
     * config becomes DeviceRegistration.EMPTY.
     */
    private SyncSettings() {
        this(DeviceRegistration.EMPTY, true);
    }

    /**
     * Neither argument is checked, so passing null stores a null config.
     */
    public SyncSettings(DeviceRegistration config, boolean synced) {
        this.config = config;
        this.synced = synced;
    }

    public final DeviceRegistration getConfig() {
        return this.config;
    }

    public final boolean isSynced() {
        return this.synced;
    }
}
