/*
 * Immutable SDK settings read from and written to JSON: an activation flag with the end of its
 * active interval, a timestamp, an API key, a monitoring strategy name and a database password.
 * Unknown JSON properties are ignored on read.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

import net.jcip.annotations.Immutable;

/**
 * With NON_DEFAULT at class level, Jackson leaves out each property equal to its value in a
 * default-constructed instance, so a zero timestamp, a false active flag and null strings or
 * instant are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public final class SdkConfig
{
    public static final SdkConfig DEFAULT = new SdkConfig();

    @JsonProperty("timestamp")
    private final long timestamp;
    @JsonProperty("active")
    private final boolean active;
    @JsonProperty("activeIntervalEnd")
    private final Instant activeIntervalEnd;
    @JsonProperty("apiKey")
    private final String apiKey;
    @JsonProperty("monitoringStrategy")
    private final String monitoringStrategy;

    @JsonProperty("databasePassword")
    private final String databasePassword;

    /**
     * Backs DEFAULT and gives Jackson the reference values that NON_DEFAULT compares against.
     */
    private SdkConfig()
    {
        this(0, false, null, null, null, null);
    }

    public SdkConfig(final long timestamp, final boolean active, final Instant activeIntervalEnd, final String apiKey,
                     final String monitoringStrategy, final String databasePassword)
    {
        this.timestamp = timestamp;
        this.active = active;
        this.activeIntervalEnd = activeIntervalEnd;
        this.apiKey = apiKey;
        this.monitoringStrategy = monitoringStrategy;
        this.databasePassword = databasePassword;
    }

    public Instant getActiveIntervalEnd()
    {
        return activeIntervalEnd;
    }

    public String getApiKey()
    {
        return apiKey;
    }

    public String getDatabasePassword()
    {
        return databasePassword;
    }

    public String getMonitoringStrategy()
    {
        return monitoringStrategy;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isActive()
    {
        return active;
    }

}
