/*
 * Routes push events and push tokens to AnalyticsClient, and disruption notification state to
 * DisruptionNotificationStore. State reads and writes go through subscribeSingle and
 * subscribeCompletable with the caller's callbacks. Event tracking and token updates are started
 * on the io scheduler with empty handlers. Their subscriptions are collected in one
 * CompositeDisposable owned by the instance.
 */
package com.cyletec.vibe.internal;

import static com.cyletec.internal.ApiCallbackUtils.subscribeCompletable;
import static com.cyletec.internal.ApiCallbackUtils.subscribeSingle;

import com.cyletec.internal.AnalyticsClient;
import com.cyletec.internal.DisruptionNotificationStore;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.journey.notification.DisruptionNotificationState;
import com.cyletec.vibe.PushNotification;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

class PushNotificationImpl implements PushNotification {
    private static final String TAG = "i";
    /**
     * Collects the fire-and-forget subscriptions from handlePush and updatePushToken, so they have
     * one owner that can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final DisruptionNotificationStore disruptionService;

    private final AnalyticsClient pushService;

    PushNotificationImpl(AnalyticsClient pushService, DisruptionNotificationStore disruptionService) {
        this.pushService = pushService;
        this.disruptionService = disruptionService;
    }

    @Override
    public void fetchDisruptionNotificationState(
            VibeApiSingleCallback<DisruptionNotificationState> callback, VibeApiErrorCallback errorCallback
    ) {
        // The store's state is delivered as is, without the conversion DisruptionsImpl applies.
        subscribeSingle(disruptionService.get(), callback, errorCallback);
    }

    @Override
    public boolean handlePush(String eventName, Map<String, String> eventProperties) {
        // Only properties the analytics client accepts are tracked. The return value tells the
        // caller whether this push was handled, and true comes back once tracking has started, not
        // after it finishes.
        if (pushService.acceptsProperties(eventProperties)) {
            // Both the success and error handlers are empty, so a failed track is not reported to
            // anyone.
            this.disposables.add(pushService
                    .trackEvent(eventName, eventProperties)
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                    }, throwable -> {
                    }));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void updateDisruptionNotificationState(
            DisruptionNotificationState state, VibeApiCompletableCallback callback, VibeApiErrorCallback errorCallback
    ) {
        // The given state is passed to the store's save; completion and errors reach separate
        // callbacks.
        subscribeCompletable(disruptionService.save(state), callback, errorCallback);
    }

    @Override
    public void updatePushToken(String token) {
        // Returns at once; the update runs on the io scheduler and its outcome, success or error,
        // is not reported.
        disposables.add(pushService
                .updatePushToken(token)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> {
                }));
    }
}
