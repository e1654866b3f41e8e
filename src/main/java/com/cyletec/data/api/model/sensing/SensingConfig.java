/*
 * Holds the sensing settings read from JSON: region limits, upload and ranging intervals, geohash
 * length, known beacons and a group of feature flags. Both constructors fill only the numeric and
 * interval values, the no-arg one taking them from BeaconConfig.DEFAULT, and they set every flag
 * false. The flags and known beacons change only when Jackson binds JSON onto the fields. Nothing
 * in the class calls validate, so a caller uses it to check ranges on a bound instance.
 */
package com.cyletec.data.api.model.sensing;

import com.cyletec.data.json.MillisDurationDeserializer;
import com.cyletec.data.json.StringListDeserializer;
import com.cyletec.internal.BeaconConfig;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class SensingConfig {

    /**
     * Region limits, upload intervals, geohash length and beacon ranging come from
     * BeaconConfig.DEFAULT. The three continuation and active intervals are zero, and all flags are
     * off.
     */
    public static final SensingConfig DEFAULT = new SensingConfig();

    /**
     * Parsed by StringListDeserializer, and stays empty when knownBeacons is absent from the JSON.
     */
    @JsonProperty("knownBeacons")
    @JsonDeserialize(using = StringListDeserializer.class)
    private final List<String> knownBeacons = new ArrayList<>();

    @JsonProperty("maxPlaceRegions")
    private final int maxPlaceRegions;

    @JsonProperty("maxConnectedRegions")
    private final int maxConnectedRegions;

    /**
     * Converted to a Duration by MillisDurationDeserializer; the matching getter returns it
     * through toMillis.
     */
    @JsonProperty("maxUploadInterval")
    @JsonDeserialize(using = MillisDurationDeserializer.class)
    private final Duration maxUploadInterval;

    @JsonProperty("minUploadInterval")
    @JsonDeserialize(using = MillisDurationDeserializer.class)
    private final Duration minUploadInterval;

    @JsonProperty("tryImmediateUpload")
    private final boolean tryImmediateUpload;

    /**
     * Flags bound with BooleanFlagDeserializer also accept strings such as "enabled", whereas
     * tryImmediateUpload has no such annotation and uses Jackson's default boolean handling.
     */
    @JsonProperty("journeyIntentLocationMonitor")
    @JsonDeserialize(using = BooleanFlagDeserializer.class)
    private final boolean journeyIntentLocationMonitor;

    @JsonProperty("geohashLength")
    private final int geohashLength;

    @JsonProperty("beaconRangingInterval")
    @JsonDeserialize(using = MillisDurationDeserializer.class)
    private final Duration beaconRangingInterval;

    @JsonProperty("foregroundBurstingEnabled")
    @JsonDeserialize(using = BooleanFlagDeserializer.class)
    private final boolean foregroundBurstingEnabled;

    @JsonProperty("checkedInBurstingEnabled")
    @JsonDeserialize(using = BooleanFlagDeserializer.class)
    private final boolean checkedInBurstingEnabled;

    @JsonProperty("foregroundBurstingContinuationInterval")
    @JsonDeserialize(using = MillisDurationDeserializer.class)
    private final Duration foregroundBurstingContinuationInterval;

    @JsonProperty("singleShotBurstingContinuationInterval")
    @JsonDeserialize(using = MillisDurationDeserializer.class)
    private final Duration singleShotBurstingContinuationInterval;

    @JsonProperty("maximumCheckedInActiveInterval")
    @JsonDeserialize(using = MillisDurationDeserializer.class)
    private final Duration maximumCheckedInActiveInterval;

    @JsonProperty("assistanceEnabled")
    @JsonDeserialize(using = BooleanFlagDeserializer.class)
    private final boolean assistanceEnabled;

    @JsonProperty("userPlaceMonitoringEnabled")
    @JsonDeserialize(using = BooleanFlagDeserializer.class)
    private final boolean userPlaceMonitoringEnabled;

    @JsonProperty("significantMotionTriggerEnabled")
    @JsonDeserialize(using = BooleanFlagDeserializer.class)
    private final boolean significantMotionTriggerEnabled;

    @JsonProperty("hideForegroundNotificationWhilePassive")
    @JsonDeserialize(using = BooleanFlagDeserializer.class)
    private final boolean hideForegroundNotificationWhilePassive;

    /**
     * Backs DEFAULT and gives the starting values that JSON binding overwrites. Known beacons stay
     * empty, and the three continuation and active intervals are zero, which validate accepts.
     */
    private SensingConfig() {
        this(
                BeaconConfig.DEFAULT.getMonitoredRegions(),
                BeaconConfig.DEFAULT.getConnectedRegions(),
                Duration.ofMillis(BeaconConfig.DEFAULT.getMaxUploadInterval()),
                Duration.ofMillis(BeaconConfig.DEFAULT.getMinUploadInterval()),
                BeaconConfig.DEFAULT.getGeohashCharacterPrecision(),
                Duration.ofMillis(BeaconConfig.DEFAULT.getBeaconRangingInterval()),
                Duration.ZERO,
                Duration.ZERO,
                Duration.ZERO
        );
    }

    /**
     * Every flag is set false here regardless of any input, so only field binding can turn one on.
     */
    public SensingConfig(
            final int maxPlaceRegions,
            final int maxConnectedRegions,
            final Duration maxUploadInterval,
            final Duration minUploadInterval,
            final int geohashLength,
            final Duration beaconRangingInterval,
            final Duration foregroundBurstingContinuationInterval,
            final Duration singleShotBurstingContinuationInterval,
            final Duration maximumCheckedInActiveInterval
    ) {
        this.maxPlaceRegions = maxPlaceRegions;
        this.maxConnectedRegions = maxConnectedRegions;
        this.maxUploadInterval = maxUploadInterval;
        this.minUploadInterval = minUploadInterval;
        this.geohashLength = geohashLength;
        this.beaconRangingInterval = beaconRangingInterval;
        this.foregroundBurstingContinuationInterval = foregroundBurstingContinuationInterval;
        this.singleShotBurstingContinuationInterval = singleShotBurstingContinuationInterval;
        this.maximumCheckedInActiveInterval = maximumCheckedInActiveInterval;

        tryImmediateUpload = false;
        journeyIntentLocationMonitor = false;
        foregroundBurstingEnabled = false;
        checkedInBurstingEnabled = false;
        assistanceEnabled = false;
        userPlaceMonitoringEnabled = false;
        significantMotionTriggerEnabled = false;
        hideForegroundNotificationWhilePassive = false;
    }

    public final boolean isHideForegroundNotificationWhilePassive() {
        return hideForegroundNotificationWhilePassive;
    }

    public final long getBeaconRangingIntervalMillis() {
        return beaconRangingInterval.toMillis();
    }

    public final long getForegroundBurstingContinuationIntervalMillis() {
        return foregroundBurstingContinuationInterval.toMillis();
    }

    public final int getGeohashLength() {
        return geohashLength;
    }

    public final List<String> getKnownBeacons() {
        return Collections.unmodifiableList(knownBeacons);
    }

    public final int getMaxConnectedRegions() {
        return maxConnectedRegions;
    }

    public final long getMaxUploadIntervalMillis() {
        return maxUploadInterval.toMillis();
    }

    public final long getMaximumCheckedInActiveIntervalMillis() {
        return maximumCheckedInActiveInterval.toMillis();
    }

    public final long getMinUploadIntervalMillis() {
        return minUploadInterval.toMillis();
    }

    public final long getSingleShotBurstingContinuationIntervalMillis() {
        return singleShotBurstingContinuationInterval.toMillis();
    }

    public final int getMaxPlaceRegions() {
        return maxPlaceRegions;
    }

    public final boolean isAssistanceEnabled() {
        return assistanceEnabled;
    }

    public final boolean isCheckedInBurstingEnabled() {
        return checkedInBurstingEnabled;
    }

    public final boolean isForegroundBurstingEnabled() {
        return foregroundBurstingEnabled;
    }

    public final boolean isTryImmediateUpload() {
        return tryImmediateUpload;
    }

    public final boolean isJourneyIntentLocationMonitor() {
        return journeyIntentLocationMonitor;
    }

    public final boolean isSignificantMotionTriggerEnabled() {
        return significantMotionTriggerEnabled;
    }

    public final boolean isUserPlaceMonitoringEnabled() {
        return userPlaceMonitoringEnabled;
    }

    /**
     * Throws IllegalArgumentException on the first rule broken. Region counts must be
     * non-negative, with connected not above place; for example, 5 connected with 3 place fails.
     * The upload and ranging intervals must reach at least one whole millisecond, so 500
     * microseconds gives toMillis of 0 and fails.
     */
    public final void validate() {
        if (maxConnectedRegions < 0 || maxPlaceRegions < 0 || maxConnectedRegions > maxPlaceRegions) {
            throw new IllegalArgumentException("Region monitoring limits invalid");
        }

        if (maxUploadInterval.toMillis() <= 0) {
            throw new IllegalArgumentException("Max upload interval must be larger than zero");
        }

        if (minUploadInterval.toMillis() <= 0) {
            throw new IllegalArgumentException("Min upload interval must be larger than zero");
        }

        // Accepts lengths 1 through 12; for example, 12 passes while 0 and 13 fail.
        if (geohashLength <= 0 || geohashLength > 12) {
            throw new IllegalArgumentException(
                    "Invalid geohash precision, value must be larger than zero and less than or equal to twelve"
            );
        }

        if (beaconRangingInterval.toMillis() <= 0) {
            throw new IllegalArgumentException("Beacon ranging interval must be larger than zero");
        }

        // Unlike the upload and ranging intervals, zero is allowed here because only isNegative is
        // tested.
        if (foregroundBurstingContinuationInterval.isNegative()) {
            throw new IllegalArgumentException(
                    "Foreground bursting continuation interval must be zero or larger"
            );
        }

        if (singleShotBurstingContinuationInterval.isNegative()) {
            throw new IllegalArgumentException(
                    "Single shot bursting continuation interval must be zero or larger"
            );
        }

        if (maximumCheckedInActiveInterval.isNegative()) {
            throw new IllegalArgumentException(
                    "Maximum checked in active interval must be zero or larger"
            );
        }
    }

    /**
     * Maps a JSON value to a boolean. A null token gives false, the string "enabled" or any casing
     * of "true" gives true, and other strings give false. JSON booleans keep their value, and
     * anything else, such as a number, raises JsonMappingException.
     */
    public static class BooleanFlagDeserializer extends StdDeserializer<Boolean> {

        protected BooleanFlagDeserializer() {
            super(Boolean.class);
        }

        @Override
        public final Boolean deserialize(final JsonParser p, final DeserializationContext ctx) throws IOException {
            final JsonToken token = p.getCurrentToken();
            final boolean result;
            // A missing current token is treated the same as a JSON null.
            if (token == null || token == JsonToken.VALUE_NULL) {
                result = false;
            } else if (JsonToken.VALUE_STRING == token) {
                final String text = p.getText();

                if ("enabled".equals(text)) {
                    // The string "enabled" also counts as true
                    return true;
                }

                // Boolean.parseBoolean ignores case, so "TRUE" gives true while "yes" or "1" give
                // false.
                result = Boolean.parseBoolean(text);
            } else if (token.isBoolean()) {
                result = token == JsonToken.VALUE_TRUE;
            } else {
                // Numbers, objects and arrays are rejected rather than coerced.
                throw JsonMappingException.from(p, "not a boolean value");
            }

            return result;
        }
    }
}
