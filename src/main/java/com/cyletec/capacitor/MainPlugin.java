/*
 * Registered as "CyleTecMain", this plugin exposes SDK lifecycle calls and pushes every VibeState
 * change to the web view as a "VIBE_STATE_CHANGED" window event. load() stores the bridge, gets
 * the VibeWrapper and subscribes stateObserver, so state flows from the wrapper to the observer,
 * then to sendEvent and on to JavaScript. The calls are the initialisation check, pause, resume
 * and fetching the state. getState turns the wrapper's JSON string into a JSObject through
 * toCallback.
 */
package com.cyletec.capacitor;

import com.cyletec.capacitor.internal.VibeWrapper;
import com.cyletec.capacitor.internal.WrapperFactory;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.api.VibeState;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = MainPlugin.NAME)
public class MainPlugin extends Plugin {

    public static final String NAME = "CyleTecMain";
    public static final String VIBE_STATE_CHANGED = "VIBE_STATE_CHANGED";

    private VibeWrapper vibeWrapper;
    private Bridge vibeStateBridge;
    private final VibeApiObserver<VibeState> stateObserver = state -> sendEvent(VIBE_STATE_CHANGED, state);


    @Override
    public void load() {
        // The bridge is stored before the observer is added two lines below, so any state
        // delivered right after registration finds the bridge already set for sendEvent.
        vibeStateBridge = this.bridge;
        vibeWrapper = WrapperFactory.getVibeWrapper();
        vibeWrapper.addVibeStateObserver(stateObserver);
    }

    @PluginMethod
    public void isInitialised(final PluginCall call) {
        vibeWrapper.isInitialised(
                initialised -> {
                    JSObject ret = new JSObject();
                    ret.put("value", initialised);
                    call.resolve(ret);
                },
                throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void pause(final PluginCall call) {
        vibeWrapper.pause(
                call::resolve,
                throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void resume(final PluginCall call) {
        vibeWrapper.resume(
                call::resolve,
                throwable -> call.reject(throwable.getMessage())
        );
    }

    private static VibeApiSingleCallback<String> toCallback(final PluginCall call) {
        // The wrapper's JSON string is parsed into a JSONObject and then converted. Malformed JSON
        // throws JSONException, and the call is rejected with "Unexpected error".
        return json -> {
            try {
                final JSObject result = JSObject.fromJSONObject(new JSONObject(json));
                call.resolve(result);
            } catch (final JSONException e) {
                call.reject("Unexpected error", e);
            }
        };
    }

    private static VibeApiErrorCallback toErrorCallback(final PluginCall call) {
        return throwable -> call.reject(throwable.getMessage());
    }

    @PluginMethod
    public void getState(final PluginCall call) {
        vibeWrapper.fetchState(toCallback(call), toErrorCallback(call));
    }

    private void sendEvent(String name, VibeState state) {
        // The lock on this plugin makes concurrent state deliveries fire events one at a time.
        // Jackson serialises the state to a JSON string, which becomes the event data on "window".
        // A serialisation failure is rethrown as IllegalStateException to whoever delivered the
        // state.
        synchronized (this) {
            final ObjectMapper mapper = new ObjectMapper();
            try {
                final String json = mapper.writeValueAsString(state);
                vibeStateBridge.triggerJSEvent(name, "window", json);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException("Error while parsing vibe state data", e);
            }
        }
    }
}
