/*
 * Immutable JSON model of a global notification mute that wraps a nested state read from the
 * required global property. Getters expose whether notifications are muted and, only when muted
 * with a positive end time, until when.
 */
package com.cyletec.data.api.model.disruptions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class MuteSetting {

    @JsonProperty("global")
    private final MuteState global;

    @JsonCreator
    protected MuteSetting(@JsonProperty(value = "global", required = true) MuteState global) {
        this.global = global;
    }

    public MuteSetting(boolean notificationsMuted, long mutedUntil) {
        this(new MuteState(notificationsMuted, mutedUntil));
    }

    /**
     * Example: muted with mutedUntil 0 gives null, and not muted gives null whatever mutedUntil
     * holds; muted with mutedUntil 5 gives 5.
     */
    public final Long getMutedUntil() {
        return this.global.notificationsMuted && this.global.mutedUntil > 0L
                ? this.global.mutedUntil
                : null;
    }

    public final boolean isNotificationsMuted() {
        return this.global.notificationsMuted;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Immutable
    private static class MuteState {

        @JsonProperty("notificationsMuted")
        private final boolean notificationsMuted;

        @JsonProperty("mutedUntil")
        @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
        private final long mutedUntil;

        private MuteState() {
            this(false, 0L);
        }

        public MuteState(boolean notificationsMuted, long mutedUntil) {
            this.notificationsMuted = notificationsMuted;
            this.mutedUntil = mutedUntil;
        }
    }
}
