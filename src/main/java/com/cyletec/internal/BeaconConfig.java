/*
 * Immutable set of beacon scanning, region monitoring, upload timing and bursting settings, read
 * from and written to JSON by Jackson through the field annotations. The private no-argument
 * constructor supplies the defaults and backs the shared DEFAULT instance, while the public
 * constructor takes every setting positionally. Known beacon identifiers are copied into a private
 * HashSet and read back only through an unmodifiable view, so neither the caller's collection nor
 * a getter result can change an instance after construction.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Unknown JSON keys are skipped, and NON_DEFAULT makes Jackson leave out properties whose values
 * match the defaults, so a config equal to the defaults writes very little.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class BeaconConfig {

    private static final int DEFAULT_CONNECTED_REGIONS = 7;
    private static final int DEFAULT_MONITORED_REGIONS = 14;
    private static final long DEFAULT_MAX_UPLOAD_INTERVAL = 15L * 60L * 1000L; // 15 minutes
    private static final long DEFAULT_MIN_UPLOAD_INTERVAL = 2L * 60L * 1000L; // 2 minutes
    private static final int DEFAULT_GEOHASH_PRECISION = 4;
    private static final long DEFAULT_BEACON_RANGING_INTERVAL = 5000L;

    /**
     * Shared instance built with the defaults; its fields are final and its beacon set is exposed
     * read-only, so one instance serves all callers.
     */
    public static final BeaconConfig DEFAULT = new BeaconConfig();
    @JsonProperty("knownBeacons")
    private final Set<String> knownBeacons = new HashSet<>();
    @JsonProperty("monitoredRegions")
    private final int monitoredRegions;
    @JsonProperty("connectedRegions")
    private final int connectedRegions;
    @JsonProperty("maxUploadInterval")
    private final long maxUploadInterval;
    @JsonProperty("minUploadInterval")
    private final long minUploadInterval;
    @JsonProperty("tryImmediateUpload")
    private final boolean tryImmediateUpload;
    @JsonProperty("journeyIntentLocationMonitorEnabled")
    private final boolean journeyIntentLocationMonitorEnabled;
    @JsonProperty("geohashCharacterPrecision")
    private final int geohashCharacterPrecision;
    @JsonProperty("hideForegroundNotificationWhilePassive")
    private final boolean hideForegroundNotificationWhilePassive;
    @JsonProperty("beaconRangingInterval")
    private final long beaconRangingInterval;
    @JsonProperty("foregroundBurstingEnabled")
    private final boolean foregroundBurstingEnabled;
    @JsonProperty("checkedInBurstingEnabled")
    private final boolean checkedInBurstingEnabled;

    @JsonProperty("foregroundBurstingContinuationInterval")
    private final long foregroundBurstingContinuationInterval;

    @JsonProperty("singleShotBurstingContinuationInterval")
    private final long singleShotBurstingContinuationInterval;

    @JsonProperty("maximumCheckedInActiveInterval")
    private final long maximumCheckedInActiveInterval;

    @JsonProperty("assistanceEnabled")
    private final boolean assistanceEnabled;

    @JsonProperty("userPlaceMonitoringEnabled")
    private final boolean userPlaceMonitoringEnabled;

    @JsonProperty("significantMotionTriggerEnabled")
    private final boolean significantMotionTriggerEnabled;

    /**
     * Defaults: 14 monitored and 7 connected regions, uploads between 120000 ms (2 min) and 900000
     * ms (15 min) apart, geohash precision 4 and ranging interval 5000. Every flag is false and
     * every bursting and checked-in interval is 0, and null for known beacons leaves the set
     * empty.
     */
    private BeaconConfig() {
        this(DEFAULT_MONITORED_REGIONS, DEFAULT_CONNECTED_REGIONS, DEFAULT_MAX_UPLOAD_INTERVAL,
                DEFAULT_MIN_UPLOAD_INTERVAL, false, false, DEFAULT_GEOHASH_PRECISION, null,
                DEFAULT_BEACON_RANGING_INTERVAL, false, false, 0, 0, 0, false, false, false,
                false);
    }

    /**
     * Arguments are positional and many neighbours share a type, so a swap still compiles.
     * monitoredRegions comes before connectedRegions, and hideForegroundNotificationWhilePassive
     * is last, unlike the field order.
     */
    public BeaconConfig(final int monitoredRegions,
                        final int connectedRegions,
                        final long maxUploadInterval,
                        final long minUploadInterval,
                        final boolean tryImmediateUpload,
                        final boolean journeyIntentLocationMonitorEnabled,
                        final int geohashCharacterPrecision,
                        final Collection<String> knownBeacons,
                        final long beaconRangingInterval,
                        final boolean foregroundBurstingEnabled,
                        final boolean checkedInBurstingEnabled,
                        final long foregroundBurstingContinuationInterval,
                        final long singleShotBurstingContinuationInterval,
                        final long maximumCheckedInActiveInterval,
                        final boolean assistanceEnabled,
                        final boolean userPlaceMonitoringEnabled,
                        final boolean significantMotionTriggerEnabled,
                        final boolean hideForegroundNotificationWhilePassive) {
        super();
        this.monitoredRegions = monitoredRegions;
        this.connectedRegions = connectedRegions;
        this.maxUploadInterval = maxUploadInterval;
        this.minUploadInterval = minUploadInterval;
        this.tryImmediateUpload = tryImmediateUpload;
        this.journeyIntentLocationMonitorEnabled = journeyIntentLocationMonitorEnabled;
        this.geohashCharacterPrecision = geohashCharacterPrecision;
        this.hideForegroundNotificationWhilePassive = hideForegroundNotificationWhilePassive;
        // A null collection leaves the set empty rather than failing; otherwise the elements are
        // copied with duplicates dropped, so later changes to the caller's collection don't reach
        // this config.
        if (knownBeacons != null) {
            this.knownBeacons.addAll(knownBeacons);
        }
        this.beaconRangingInterval = beaconRangingInterval;
        this.foregroundBurstingEnabled = foregroundBurstingEnabled;
        this.checkedInBurstingEnabled = checkedInBurstingEnabled;
        this.foregroundBurstingContinuationInterval = foregroundBurstingContinuationInterval;
        this.singleShotBurstingContinuationInterval = singleShotBurstingContinuationInterval;
        this.maximumCheckedInActiveInterval = maximumCheckedInActiveInterval;
        this.assistanceEnabled = assistanceEnabled;
        this.userPlaceMonitoringEnabled = userPlaceMonitoringEnabled;
        this.significantMotionTriggerEnabled = significantMotionTriggerEnabled;
    }

    public boolean isHideForegroundNotificationWhilePassive() {
        return hideForegroundNotificationWhilePassive;
    }

    public long getBeaconRangingInterval() {
        return beaconRangingInterval;
    }

    public long getForegroundBurstingContinuationInterval() {
        return foregroundBurstingContinuationInterval;
    }

    public int getGeohashCharacterPrecision() {
        return geohashCharacterPrecision;
    }

    public Set<String> getKnownBeacons() {
        // Read-only view over the internal set; any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableSet(knownBeacons);
    }

    public int getConnectedRegions() {
        return connectedRegions;
    }

    public int getMonitoredRegions() {
        return monitoredRegions;
    }

    public long getMaxUploadInterval() {
        return maxUploadInterval;
    }

    public long getMaximumCheckedInActiveInterval() { return maximumCheckedInActiveInterval; }

    public long getMinUploadInterval() {
        return minUploadInterval;
    }

    public long getSingleShotBurstingContinuationInterval() {return singleShotBurstingContinuationInterval; }

    public boolean isAssistanceEnabled() { return assistanceEnabled; }

    public boolean isCheckedInBurstingEnabled() {
        return checkedInBurstingEnabled;
    }

    public boolean isForegroundBurstingEnabled() {
        return foregroundBurstingEnabled;
    }

    public boolean isTryImmediateUpload() {
        return tryImmediateUpload;
    }

    public boolean isJourneyIntentLocationMonitorEnabled() {
        return journeyIntentLocationMonitorEnabled;
    }

    public boolean isSignificantMotionTriggerEnabled() {
        return this.significantMotionTriggerEnabled;
    }

    public boolean isUserPlaceMonitoringEnabled() {
        return this.userPlaceMonitoringEnabled;
    }
}
