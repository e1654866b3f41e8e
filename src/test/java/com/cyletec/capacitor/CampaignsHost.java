package com.cyletec.capacitor;

import static org.junit.Assert.assertTrue;

import de.dalridor.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendState;

/** The app started by AppHost with an anonymously registered user, and its CyleTecCampaigns calls. */
public final class CampaignsHost {

    public final AppHost host;
    /** The backend stand-in's base URL, which the seed's relative URLs resolve against. */
    public final String base;

    private CampaignsHost(AppHost host) {
        this.host = host;
        this.base = host.backendServer().baseUrl();
    }

    public static CampaignsHost start() throws Exception {
        final CampaignsHost campaigns = new CampaignsHost(AppHost.start());
        final JSONObject login = campaigns.host.call("CyleTecAccount", "anonymousLogin");
        assertTrue(login.toString(), login.getBoolean("success"));
        return campaigns;
    }

    public void stop() {
        host.stop();
    }

    public JSONObject call(String method, String key, String value) throws Exception {
        return host.call(CampaignsPlugin.NAME, method, new JSONObject().put(key, value));
    }

    /** The list a call resolves with ({value: [...]}), by the items' ids in their order. */
    public Map<String, JSONObject> list(String method) throws Exception {
        final JSONObject answer = host.call(CampaignsPlugin.NAME, method);
        assertTrue(answer.toString(), answer.getBoolean("success"));
        final JSONArray items = answer.getJSONObject("data").getJSONArray("value");
        final Map<String, JSONObject> byId = new LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            byId.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
        }
        return byId;
    }

    /** The registered user's account at the backend. */
    public BackendState.Account account() {
        return host.backendServer().state().accounts().get(0);
    }
}
