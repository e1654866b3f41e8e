/*
 * Exposes community subscription and nudge operations as the Capacitor plugin "CyleTecCampaigns",
 * handing each call to a CampaignsWrapper that load() takes from WrapperFactory. Fetched
 * communities and nudges are returned under "value". Subscribe, unsubscribe and showNudgeDetails
 * resolve through call::resolve. Every failure rejects with the throwable's message.
 */
package com.cyletec.capacitor;

import com.cyletec.capacitor.internal.CampaignsWrapper;
import com.cyletec.capacitor.internal.WrapperFactory;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = CampaignsPlugin.NAME)
public class CampaignsPlugin extends Plugin {

    public static final String NAME = "CyleTecCampaigns";
    private static final String KEY_VALUE = "value";

    private CampaignsWrapper campaignsWrapper;

    @Override
    public void load() {
        campaignsWrapper = WrapperFactory.getCampaignsWrapper();
    }

    @PluginMethod
    public void subscribe(PluginCall call) {
        // A missing "communityId" defaults to the empty string instead of causing a rejection, so
        // the wrapper receives "" and decides how to treat it.
        String id = call.getString("communityId", "");
        campaignsWrapper.subscribe(
                id,
                call::resolve,
                throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void unsubscribe(PluginCall call) {
        String id = call.getString("communityId", "");
        campaignsWrapper.unsubscribe(
                id,
                call::resolve,
                throwable -> call.reject(throwable.getMessage())
        );
    }

    @PluginMethod
    public void getCommunities(PluginCall call) {
        campaignsWrapper.fetchCommunities(
                string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void getNudges(PluginCall call) {
        campaignsWrapper.fetchNudges(
                string -> {
                    JSObject ret = new JSObject();
                    ret.put(KEY_VALUE, string);
                    call.resolve(ret);
                }, throwable -> call.reject(throwable.getMessage()));
    }

    @PluginMethod
    public void showNudgeDetails(PluginCall call) {
        // As with communityId, an absent "nudgeId" becomes "" and is still passed on to the
        // wrapper.
        String nudgeId = call.getString("nudgeId", "");
        campaignsWrapper.showNudgeDetails(
                nudgeId,
                call::resolve,
                throwable -> call.reject(throwable.getMessage())
        );
    }
}
