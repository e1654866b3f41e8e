/*
 * Two activity transition kinds, written by Jackson under their own names.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ActivityTransitionType {

    @JsonProperty("TRANSITION_ENTER")
    TRANSITION_ENTER,

    @JsonProperty("TRANSITION_EXIT")
    TRANSITION_EXIT
}
