/*
 * Jackson-bound backend response that carries a user profile under "data". Unknown properties are
 * ignored.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.profile.UserProfile;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Backend response carrying a user profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated(forRemoval = true)
@Immutable
public class UserProfileResponse extends BaseRecord {
    @JsonProperty("data")
    private final UserProfile userProfile;

    private UserProfileResponse() {
        // No-arg constructor used by Jackson. The profile stays null when the JSON has no data
        // field.
        this((UserProfile) null);
    }

    public UserProfileResponse(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public final UserProfile getUserProfile() {
        return userProfile;
    }
}
