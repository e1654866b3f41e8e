/*
 * Rebuilds the status notification when the system locale changes. On ACTION_LOCALE_CHANGED it
 * fetches the notification content once from the owning service and wraps it as an ongoing,
 * non-auto-cancel foreground-service notification. It then pushes that into the service's
 * stateSubject, whose subscriber reposts it through updateForeground.
 */
package com.cyletec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyletec.data.model.notification.Notification2;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Broadcast receiver for handling system locale changes.
 */
class LocaleReceiver extends BroadcastReceiver {

    /**
     * Gives access to the running VibeService, whose notificationSource, disposables and
     * stateSubject are read on each broadcast.
     */
    final VibeService.ServiceController controller;

    LocaleReceiver(VibeService.ServiceController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // A null intent yields a null action, which fails the equals check, so nothing is fetched.
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // The subscription joins the service's disposables, so clearing them in onDestroy also
            // cancels a fetch still in flight.
            CompositeDisposable disposables = controller.getService().disposables;
            Single<Notification2> notifications = controller.getService().notificationSource.getNotification()
                    .map(content -> {
                        com.cyletec.data.model.notification.Notification2.NotificationBuilder b =
                                new com.cyletec.data.model.notification.Notification2.NotificationBuilder(com.cyletec.internal.NotificationChannel2.FOREGROUND_SERVICE, com.cyletec.R.id.cyletec_foreground_service_id);
                        b.setContent(content);
                        b.setTitle("status");
                        b.setAutoCancel(false);
                        b.setOngoing();
                        return b.build();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io());
            BehaviorSubject<Notification2> stateSubject = controller.getService().stateSubject;
            // Errors are dropped, so stateSubject keeps its previous notification.
            disposables.add(notifications.subscribe(
                    notification -> stateSubject.onNext(notification),
                    error -> {
                    }));
        }
    }
}
