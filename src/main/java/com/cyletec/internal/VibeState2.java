/*
 * Immutable user state paired with the journey leg and point of interest that go with it. The
 * private constructor limits values to three shapes: IDLE with neither, onJourneyLeg with a leg
 * only, and atPoi with both.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.context.UserState;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.place.Poi;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
public final class VibeState2 {
    public static final VibeState2 IDLE = new VibeState2(UserState.IDLE, null, null);
    private final VibeLeg leg;
    private final Poi poi;
    private final UserState state;

    private VibeState2(final UserState state, final VibeLeg leg, final Poi poi) {
        this.state = state;
        this.leg = leg;
        this.poi = poi;
    }

    public static VibeState2 onJourneyLeg(final VibeLeg leg) {
        return new VibeState2(UserState.ON_JOURNEY_LEG, leg, null);
    }

    public static VibeState2 atPoi(final VibeLeg leg, final Poi poi) {
        return new VibeState2(UserState.AT_POI, leg, poi);
    }

    public final VibeLeg getLeg() {
        return this.leg;
    }

    public final Poi getPoi() {
        return this.poi;
    }

    public final UserState getState() {
        return this.state;
    }

    /**
     * Throws NullPointerException for IDLE, or if a null leg was passed to a factory.
     */
    public final VibeLeg requireLeg() {
        return Objects.requireNonNull(this.leg);
    }

    public final Poi requirePoi() {
        // Throws for IDLE and on-journey-leg states, since neither carries a POI.
        return Objects.requireNonNull(this.poi);
    }
}
