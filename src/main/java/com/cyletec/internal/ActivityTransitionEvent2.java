package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An event representing a physical activity transition.
 */
public class ActivityTransitionEvent2 {
    /** The timestamp the transition was detected. */
    @JsonProperty("timestamp")
    private final long timestamp;
    /** The activity the transition is about. */
    @JsonProperty("activity")
    private final ActivityType activity;
    /** The type of transition detected. */
    @JsonProperty("transition")
    private final ActivityTransitionType transition;
    /**
     * Whether this transition event has been already handled.
     * This field is not serialized to JSON.
     */
    private boolean handled;

    /**
     * handled starts out false.
     */
    public ActivityTransitionEvent2(long timestamp, ActivityType activity, ActivityTransitionType transition) {
        this.timestamp = timestamp;
        this.activity = activity;
        this.transition = transition;
    }

    public final ActivityType getActivity() {
        return activity;
    }

    /**
     * The only mutable state; it never changes timestamp, activity or transition.
     */
    public final void setHandled(boolean handled) {
        this.handled = handled;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final ActivityTransitionType getTransition() {
        return transition;
    }

    /**
     * Ignoring on the getter drops the whole property, so it is neither written to nor read from
     * JSON.
     */
    @JsonIgnore
    public final boolean isHandled() {
        return handled;
    }
}
