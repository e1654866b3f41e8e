/*
 * Adapts the Campaigns API for a Capacitor bridge. The two list fetches serialise every element
 * with the shared Jackson mapper and deliver the results as one JSArray of JSObjects. The nudge
 * detail, subscribe and unsubscribe calls forward a campaign id and both callbacks unchanged.
 */
package com.cyletec.capacitor.internal;

import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.vibe.Campaigns;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignsWrapper {

    private final Campaigns campaigns;
    private final VibeSdkCapacitor.Instance instance;

    public CampaignsWrapper(Campaigns campaigns,
            VibeSdkCapacitor.Instance instance) {
        this.campaigns = campaigns;
        this.instance = instance;
    }

    public void fetchCommunities(
            final VibeApiSingleCallback<JSArray> successCallback,
            VibeApiErrorCallback errorCallback) {
        // The mapper is fetched only after the communities arrive; the list is then converted
        // element by element.
        campaigns.fetchCommunities(communities -> {
            final var mapper = instance.getJsonMapperInstance().blockingGet();
            try {
                final var communitiesJsObjectList = communities.stream()
                        .map(community -> {
                            try {
                                return JSObject
                                        .fromJSONObject(new JSONObject(mapper
                                                .writeValueAsString(community)));
                            } catch (final JSONException
                                    | JsonProcessingException e) {
                                // The lambda passed to map cannot throw checked exceptions, so
                                // failures are wrapped unchecked. The first failing element aborts
                                // the stream and no partial array is delivered.
                                throw new IllegalStateException(
                                        "Error while preparing list of JSObject for communities: ",
                                        e);
                            }
                        }).collect(Collectors.toList());
                successCallback.onSuccess(new JSArray(communitiesJsObjectList));
            } catch (final IllegalStateException e) {
                if (errorCallback != null) {
                    errorCallback.onError(e);
                }
            }
        }, throwable -> {
            if (errorCallback != null) {
                errorCallback.onError(throwable);
            }
        });
    }

    public void fetchNudges(
            final VibeApiSingleCallback<JSArray> successCallback,
            VibeApiErrorCallback errorCallback) {
        // Unlike fetchCommunities, the mapper is fetched before the request is made, once per
        // call.
        final var mapper = instance.getJsonMapperInstance().blockingGet();
        campaigns.fetchNudges(nudges -> {
            try {
                final var nudgesJsObjectList = nudges.stream()
                        .map(nudge -> {
                            try {
                                return JSObject
                                        .fromJSONObject(new JSONObject(mapper
                                                .writeValueAsString(nudge)));
                            } catch (final JSONException
                                    | JsonProcessingException e) {
                                throw new IllegalStateException(
                                        "Error while preparing list of JSObject for nudges: ",
                                        e);
                            }
                        }).collect(Collectors.toList());
                successCallback.onSuccess(new JSArray(nudgesJsObjectList));
            } catch (final IllegalStateException e) {
                if (errorCallback != null) {
                    errorCallback.onError(e);
                }
            }
        }, errorCallback);
    }

    public void showNudgeDetails(final String campaignId,
            final VibeApiCompletableCallback successCallback,
            final VibeApiErrorCallback errorCallback) {
        // The campaign id is forwarded unvalidated; an empty or unknown id is left to Campaigns to
        // reject.
        campaigns.showNudgeDetails(campaignId, successCallback, errorCallback);
    }

    public void subscribe(final String campaignId,
            final VibeApiCompletableCallback successCallback,
            final VibeApiErrorCallback errorCallback) {
        campaigns.subscribe(campaignId, successCallback, errorCallback);
    }

    public void unsubscribe(final String campaignId,
            final VibeApiCompletableCallback successCallback,
            final VibeApiErrorCallback errorCallback) {
        campaigns.unsubscribe(campaignId, successCallback, errorCallback);
    }
}
