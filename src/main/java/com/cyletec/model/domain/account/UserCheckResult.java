package com.cyletec.model.domain.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Class {@link UserCheckResult} represents the result of checking user for device changes.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCheckResult {
    @JsonProperty("deviceChange")
    private final boolean changed;
    @JsonProperty("userExists")
    private final boolean exists;

    /**
     * Constructs an instance of {@link UserCheckResult}.
     *
     * @param existsFlag  flag that indicates whether User exists.
     * @param changedFlag flag that indicates whether device has been changed.
     */
    @JsonCreator
    public UserCheckResult(@JsonProperty(value = "userExists", required = true) final boolean existsFlag, @JsonProperty(value = "deviceChange", required = true) final boolean changedFlag) {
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
