/*
 * Adapts the top-level VibeSdk API for a Capacitor bridge. fetchState serialises the current state
 * to a JSON string with a mapper that is cached on first use. isInitialised derives a boolean from
 * the state's error set. Observer registration goes to static VibeSdk methods, while pause and
 * resume go to the wrapped instance.
 */
package com.cyletec.capacitor.internal;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.api.VibeState;
import com.cyletec.model.api.VibeStateError;
import com.cyletec.vibe.VibeSdk;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class VibeWrapper {

    private final VibeSdk.Instance vibeSdkInstance;
    private final VibeSdkCapacitor.Instance instance;
    /**
     * Filled lazily by getMapper and kept for this wrapper's lifetime.
     */
    private ObjectMapper objectMapper;

    public VibeWrapper(VibeSdk.Instance vibeSdkInstance,
            VibeSdkCapacitor.Instance instance) {
        this.vibeSdkInstance = vibeSdkInstance;
        this.instance = instance;
    }

    /**
     * The first call waits on the Single; later calls on the same wrapper reuse the stored mapper.
     */
    private ObjectMapper getMapper() {
        if (objectMapper == null) {
            objectMapper =
                    instance.getJsonMapperInstance().blockingGet();
        }
        return objectMapper;
    }

    public void addVibeStateObserver(
            final VibeApiObserver<VibeState> stateObserver) {
        // Registered through the static VibeSdk method, not the wrapped instance.
        VibeSdk.addVibeStateObserver(stateObserver);
    }

    public void fetchState(final VibeApiSingleCallback<String> successCallback,
            final VibeApiErrorCallback errorCallback) {
        // Exactly one of the two paths runs per completion. On success the whole state becomes a
        // JSON string, not a JSObject, and a serialisation failure goes to errorCallback.
        vibeSdkInstance.getState().whenComplete(((vibeState, throwable) -> {
            if (throwable == null) {
                try {
                    successCallback.onSuccess(getMapper().writeValueAsString(vibeState));
                } catch (JsonProcessingException e) {
                    if (errorCallback != null) {
                        errorCallback.onError(e);
                    }
                }
            } else if (errorCallback != null) {
                errorCallback.onError(throwable);
            }
        }));
    }

    public void isInitialised(
            final VibeApiSingleCallback<Boolean> successCallback,
            final VibeApiErrorCallback errorCallback) {
        vibeSdkInstance.getState().whenComplete(((vibeState, throwable) -> {
            if (throwable == null) {
                // A completion carrying neither a state nor an exception is reported as an error,
                // not as a false result.
                if (vibeState == null) {
                    if (errorCallback != null) {
                        errorCallback.onError(new IllegalStateException(
                                "Unexpected state, no result nor failure"));
                    }
                } else {
                    // True unless INITIALIZING is among the errors. An error set containing only
                    // INITIALIZING gives false; an empty set, or one holding only other errors,
                    // gives true.
                    successCallback.onSuccess(!vibeState.getErrors()
                            .contains(VibeStateError.INITIALIZING));
                }
            } else {
                if (errorCallback != null) {
                    errorCallback.onError(throwable);
                }
            }
        }));
    }

    public void pause(VibeApiCompletableCallback successCallback,
            VibeApiErrorCallback errorCallback) {
        vibeSdkInstance.pause(successCallback, errorCallback);
    }

    public void removeVibeStateObserver(
            final VibeApiObserver<VibeState> stateObserver) {
        VibeSdk.removeVibeStateObserver(stateObserver);
    }

    public void resume(final VibeApiCompletableCallback successCallback,
            final VibeApiErrorCallback errorCallback) {
        vibeSdkInstance.resume(successCallback, errorCallback);
    }
}
