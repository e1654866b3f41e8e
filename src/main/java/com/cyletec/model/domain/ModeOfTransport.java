package com.cyletec.model.domain;

import com.cyletec.internal.EnumJson;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Enumeration of different modes of transport that can be used to build a Journey.
 */
public enum ModeOfTransport {
    @SerializedName("BUS")
    @JsonProperty("BUS")
    BUS,
    /**
     * Written as "CABLECAR" with no underscore. "CABLE_CAR" is also accepted on read, by Gson
     * through alternate and by Jackson through the alias.
     */
    @SerializedName(alternate = "CABLE_CAR", value = "CABLECAR")
    @JsonProperty("CABLECAR")
    @JsonAlias("CABLE_CAR")
    CABLE_CAR,
    @SerializedName("CYCLING")
    @JsonProperty("CYCLING")
    CYCLING,
    @SerializedName("DRIVING")
    @JsonProperty("DRIVING")
    DRIVING,
    @SerializedName("FERRY")
    @JsonProperty("FERRY")
    FERRY,
    @SerializedName("FUNICULAR")
    @JsonProperty("FUNICULAR")
    FUNICULAR,
    @SerializedName("GONDOLA")
    @JsonProperty("GONDOLA")
    GONDOLA,
    /**
     * Same scheme: written as "LIGHTRAIL", with "LIGHT_RAIL" accepted on read.
     */
    @SerializedName(alternate = "LIGHT_RAIL", value = "LIGHTRAIL")
    @JsonProperty("LIGHTRAIL")
    @JsonAlias("LIGHT_RAIL")
    LIGHT_RAIL,
    @SerializedName("METRO")
    @JsonProperty("METRO")
    METRO,
    @SerializedName("SCOOTER")
    @JsonProperty("SCOOTER")
    SCOOTER,
    @SerializedName("TRAIN")
    @JsonProperty("TRAIN")
    TRAIN,
    @SerializedName("WALKING")
    @JsonProperty("WALKING")
    WALKING,
    /**
     * Jackson falls back to this constant for unrecognised values when
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE is enabled.
     */
    @SerializedName("UNKNOWN")
    @JsonProperty("UNKNOWN")
    @JsonEnumDefaultValue
    UNKNOWN;

    /**
     * @param motString a mode of transport descriptor.
     * @return an instance of this enum that corresponds to provided string.
     */
    @Deprecated
    public static ModeOfTransport fromString(final String motString) {
        // Null input returns null. Upper-casing with Locale.ROOT lets "bus" match BUS and keeps
        // the result independent of the device locale.
        return motString == null ? null : EnumJson.enumFromString(ModeOfTransport.class, motString.toUpperCase(Locale.ROOT));
    }

    /**
     * @return a mode of transport descriptor.
     */
    @Deprecated
    public String getMotString() {
        return EnumJson.enumToString(this);
    }
}
