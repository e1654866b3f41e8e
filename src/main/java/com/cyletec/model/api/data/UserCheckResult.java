package com.cyletec.model.api.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import net.jcip.annotations.Immutable;

/**
 * Class {@link UserCheckResult} represents the result of checking user for device changes.
 *
 * @deprecated To be replaced by equivalent domain model class.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated(forRemoval = true)
public class UserCheckResult {
    /**
     * JSON keys differ from the field names; both Gson and Jackson annotations map them.
     */
    @SerializedName("userExists")
    @JsonProperty("userExists")
    private final boolean exists;
    @SerializedName("deviceChange")
    @JsonProperty("deviceChange")
    private final boolean changed;

    /**
     * Reflective deserializers start from this instance, so a missing "userExists" or
     * "deviceChange" key leaves that flag false.
     */
    @SuppressWarnings("unused") // Used through reflection
    private UserCheckResult() {
        this(false, false);
    }

    /**
     * Constructs an instance of {@link UserCheckResult}.
     *
     * @param existsFlag  flag that indicates whether User exists.
     * @param changedFlag flag that indicates whether device has been changed.
     */
    public UserCheckResult(final boolean existsFlag, final boolean changedFlag) {
        exists = existsFlag;
        changed = changedFlag;
    }

    /**
     * @return {@code true} when this check detected device appeared for User.
     */
    public boolean deviceChanged() {
        return changed;
    }

    /**
     * @return {@code true} when User associated with current device exists on server.
     */
    public boolean userExists() {
        return exists;
    }
}
