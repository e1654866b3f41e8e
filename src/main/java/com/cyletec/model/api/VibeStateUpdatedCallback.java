package com.cyletec.model.api;

import java.util.Set;

/**
 * Callback interface for receiving state updates from asynchronous interfaces
 *
 * @deprecated will be removed in a future version
 */
@Deprecated(forRemoval = true)
public interface VibeStateUpdatedCallback {

    /**
     * Callback interface for receiving state updates from the vibe sdk.
     *
     * @param errors   Set of errors the SDK is currently experiencing
     * @param warnings Set of warnings the SDK is currently encountering
     */
    void onVibeStateUpdated(Set<VibeStateError> errors, Set<VibeStateWarning> warnings);
}
