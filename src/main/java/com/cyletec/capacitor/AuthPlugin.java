/*
 * Exposes sign-in and account calls as the Capacitor plugin "CyleTecAuth", handing them to an
 * AuthWrapper that load() takes from WrapperFactory. The class is marked deprecated for removal.
 * Each method checks its required "value" argument, calls the wrapper, and then either resolves
 * (single values wrapped under "value") or rejects with the throwable's message. load() must run
 * first, since every method uses the auth field.
 */
package com.cyletec.capacitor;

import com.cyletec.capacitor.internal.AuthWrapper;
import com.cyletec.capacitor.internal.WrapperFactory;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONException;

@Deprecated(forRemoval = true)
@CapacitorPlugin(name = AuthPlugin.NAME)
public class AuthPlugin extends Plugin {

    public static final String NAME = "CyleTecAuth";
    private static final String KEY_VALUE = "value";

    private AuthWrapper auth;

    @Override
    public void load() {
        auth = WrapperFactory.getAuthWrapper();
    }

    @PluginMethod
    public void anonymousLogin(PluginCall call) {
        auth.anonymousLogin(
                string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }


    @PluginMethod
    public void login(PluginCall call) {
        String jwt = call.getString(KEY_VALUE);
        if (jwt == null) {
            call.reject("no jwt to resolve");
            return;
        }

        auth.login(jwt, string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()
        ));

    }

    @PluginMethod
    public void logout(PluginCall call) {
        auth.logout(call::resolve, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void deleteAccount(PluginCall call) {
        auth.deleteAccount(call::resolve, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getVid(PluginCall call) {
        auth.fetchVid(
                string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void checkUser(PluginCall call) {
        String jwt = call.getString(KEY_VALUE);
        if (jwt == null) {
            call.reject("no jwt to resolve");
            return;
        }

        // Here checkUser receives a JSONObject, which is converted with JSObject.fromJSONObject.
        // If the conversion throws JSONException, the call is rejected with "Unexpected error" and
        // the exception attached, so the JavaScript promise still settles.
        auth.checkUser(jwt, jsonObject -> {
            try {
                call.resolve(JSObject.fromJSONObject(jsonObject));
            } catch (JSONException e) {
                call.reject("Unexpected error", e);
            }
        }, throwable -> call.reject(throwable.getMessage()));

    }

    @PluginMethod
    public void isRegistered(PluginCall call) {
        // No error callback is passed here; on success the call resolves with {value: result}.
        auth.checkIsRegistered(
                result -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, result);
                    call.resolve(ret);
                });
    }
}
