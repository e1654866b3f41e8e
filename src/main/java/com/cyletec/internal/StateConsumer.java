package com.cyletec.internal;

import com.cyletec.model.api.VibeState;

/**
 * Receives each new SDK state.
 */
@FunctionalInterface
public interface StateConsumer {
    void accept(VibeState state);
}
