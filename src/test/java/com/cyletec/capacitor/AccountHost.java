package com.cyletec.capacitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalridor.AppHost;

import org.json.JSONObject;

import stubs.backend.BackendState;

/** The app started by AppHost, and its CyleTecAccount calls. */
final class AccountHost {

    final AppHost host;
    /** The backend stand-in's base URL, which the client config's URLs start with. */
    final String base;

    AccountHost() throws Exception {
        host = AppHost.start();
        base = host.backendServer().baseUrl();
    }

    JSONObject call(String method, JSONObject options) throws Exception {
        return host.call(AccountPlugin.NAME, method, options);
    }

    /** Calls with {value} (none when null) and answers the rejection's message. */
    String error(String method, Object value) throws Exception {
        final JSONObject answer = call(method, options(value));
        assertFalse(method + ": " + answer, answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    /** Calls with {value} (none when null) and answers what it resolved with. */
    JSONObject data(String method, Object value) throws Exception {
        final JSONObject answer = call(method, options(value));
        assertTrue(method + ": " + answer, answer.getBoolean("success"));
        return answer.optJSONObject("data");
    }

    /** The value of {value} a call resolved with. */
    Object value(String method, Object value) throws Exception {
        return data(method, value).opt("value");
    }

    /** Logs in anonymously through the plugin and answers the user's account at the backend. */
    BackendState.Account register() throws Exception {
        return host.backendServer().state().account((String) value("anonymousLogin", null));
    }

    private static JSONObject options(Object value) throws Exception {
        return value == null ? new JSONObject() : new JSONObject().put("value", value);
    }
}
