/*
 * Jackson-mapped, immutable-annotated wrapper around one UserStateInfo stored under "state". Its
 * deprecated activeIntervalEnd is set by no constructor, so it stays null unless filled in from
 * JSON. Unknown JSON properties are ignored, and NON_DEFAULT leaves out default-valued properties
 * when writing.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.context.UserStateInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
@Immutable
public class UserStateSnapshot {

    /**
     * the time when the {@link #state} becomes outdated.
     * @deprecated the time when the {@link #state} becomes outdated.
     */
    @Deprecated
    @JsonProperty("activeIntervalEnd")
    private Instant activeIntervalEnd;

    @JsonProperty("state")
    private final UserStateInfo state;

    public UserStateSnapshot(UserStateInfo state) {
        this.state = state;
    }

    /**
     * The no-arg constructor starts state at UserStateInfo.IDLE_FALLBACK rather than null.
     */
    private UserStateSnapshot() {
        this(UserStateInfo.IDLE_FALLBACK);
    }

    @Deprecated
    public final Instant getActiveIntervalEnd() {
        return activeIntervalEnd;
    }

    public final UserStateInfo getState() {
        return state;
    }
}
