/*
 * Keeps one current notification content and republishes it whenever relevant state changes. Each
 * refresh calls getNotification, which tries the last check-in waypoint, then the next journey
 * within a day, then the intent notifier's own content, and finally fixed idle text. The result is
 * pushed into a BehaviorSubject that observeNotifications exposes without repeats. The monitoring
 * flag drives setEnabled, which subscribes the triggers and starts or stops the monitors; while
 * enabled, sensing settings switch single monitors on or off.
 */
package com.cyletec.internal;

import android.content.res.Resources;
import android.net.Uri;

import com.cyletec.R;
import com.cyletec.data.model.notification.NotificationContent;
import com.cyletec.internal.context.monitoring.intent.JourneyIntentNotifier;
import com.cyletec.internal.context.monitoring.journey.UserStateMonitor;
import com.cyletec.internal.context.monitoring.place.UserPlaceMonitor;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.place.Place;
import com.cyletec.model.domain.timeline.Waypoint;
import com.cyletec.model.domain.timeline.WaypointType;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

public final class NotificationManager {

    /**
     * Holds the subscriptions made by setEnabled(true); it is cleared, not disposed, on disable,
     * so a later enable can add to it again.
     */
    private final CompositeDisposable subscription = new CompositeDisposable();

    private final String deepLinkBase;

    private final UserStateRepository userStateRepository;

    private final UserStateMonitor userStateMonitor;
    private final VibeJourneyRepository intentConfidenceStore;
    private final UserPlaceMonitor userPlaceMonitor;
    private final JourneyStateTracker2 journeyStateTracker;
    private final JourneyIntentNotifier journeyIntentNotifier;
    private final KeyValueStore motionStateSource;
    private final NotificationContent idleContent;
    private final Resources resources;
    private final Clock clock;
    /**
     * Replays the latest content to each new subscriber; the constructor seeds it with idle
     * content, so a subscriber gets a value right away.
     */
    private final BehaviorSubject<NotificationContent> stateSubject = BehaviorSubject.create();
    private final EnableControl enableControl;

    public NotificationManager(MonitoringRepository monitoringRepository, EnableControl enableControl,
                               KeyValueStore energySource, UserStateRepository userStateRepository,
                               VibeJourneyRepository intentConfidenceStore, JourneyStateTracker2 journeyStateTracker,
                               UserStateMonitor userStateMonitor, JourneyIntentNotifier intentNotifier,
                               UserPlaceMonitor userPlaceMonitor, Resources resources, String deepLinkBase,
                               Clock clock) {
        this.enableControl = enableControl;
        // Set from the energySource argument; its emissions carry the sensing flags read in
        // setEnabled.
        this.motionStateSource = energySource;
        this.userStateRepository = userStateRepository;
        this.intentConfidenceStore = intentConfidenceStore;
        this.journeyStateTracker = journeyStateTracker;
        this.userStateMonitor = userStateMonitor;
        this.journeyIntentNotifier = intentNotifier;
        this.userPlaceMonitor = userPlaceMonitor;
        this.resources = resources;
        this.clock = clock;
        // The idle content is built once from string resources and reused as the last fallback of
        // getNotification.
        final String idleContentTitle = resources.getString(R.string.cyletec_notification_idle_title);
        final String idleContentText = resources.getString(R.string.cyletec_notification_idle_text);
        this.idleContent = new NotificationContent.ContentBuilder(idleContentTitle, idleContentText).build();


        final CompositeDisposable disposables = new CompositeDisposable();
        // Each emitted monitoring flag is applied through setEnabled on the io scheduler; errors
        // are dropped.
        disposables.add(monitoringRepository.isMonitoringEnabled()
                                  .subscribeOn(Schedulers.io())
                                  .subscribe(this::setEnabled, e -> {
                                  }));

        // Any change in the bookmark count triggers a refresh; flatMapCompletable lets refreshes
        // for successive counts run at the same time, each pushing its own result.
        disposables.add(intentConfidenceStore.observeBookmarkCount()
                                             .flatMapCompletable(ignore -> refreshNotification())
                                             .observeOn(Schedulers.io())
                                             .subscribe(() -> {
                                                     },
                                                     e -> {
                                                     }));

        // The idle content is shown by default.
        stateSubject.onNext(idleContent);
        this.deepLinkBase = "vibe://" + deepLinkBase;
    }

    /**
     * Classifies by the first leg that isn't walking: driving gives false and any other mode gives
     * true, while a journey with only walking legs, or none, counts as public transport. For
     * example, legs WALKING, DRIVING, BUS give false, and WALKING, TRAM gives true.
     */
    private static boolean isPublicTransportJourney(VibeJourney journey) {
        return journey.getLegs()
                      .stream()
                      .filter(leg -> leg.getTransitMode() != ModeOfTransport.WALKING)
                      .findFirst()
                      .map(leg -> leg.getTransitMode() != ModeOfTransport.DRIVING)
                      .orElse(true);
    }

    private Completable refreshNotification() {
        // Deferred so the content is rebuilt from current data at each subscription; this also
        // matters because getNotification calls journeyNotification while building its chain,
        // which reads the clock at that moment.
        return Completable.defer(() -> getNotification()
                .flatMapCompletable(notification -> Completable.fromAction(() -> stateSubject.onNext(notification))));
    }

    Maybe<NotificationContent> waypointNotification(Waypoint waypoint) {
        return Maybe.create(emitter -> {
            // Only a check-in waypoint produces content; any other type completes empty, so
            // getNotification falls through to the journey notification.
            if (waypoint.getWaypointType() == WaypointType.CHECK_IN) {
                final Place poi = waypoint.getPoi();
                String title, text;
                // Without a POI the generic from-unknown strings are used; with one, its name
                // fills the format argument.
                if (poi == null) {
                    title = resources.getString(R.string.cyletec_notification_on_journey_from_unknown_title);
                    text = resources.getString(R.string.cyletec_notification_on_journey_from_unknown_text);
                } else {
                    title = resources.getString(R.string.cyletec_notification_on_journey_from_title, poi.getName());
                    text = resources.getString(R.string.cyletec_notification_on_journey_from_text, poi.getName());
                }

                // An empty formatted title is replaced by the plain on-journey title.
                if ("".equals(title)) {
                    title = resources.getString(R.string.cyletec_notification_on_journey_title);
                }

                // Walking and driving both pick the driving icon and description; every other
                // mode, including null, gets the public transport one.
                final boolean isDriving = ModeOfTransport.DRIVING == waypoint.getTransitMode() ||
                        ModeOfTransport.WALKING == waypoint.getTransitMode();

                final Uri uri = Uri.parse(deepLinkBase + "/waypoint?id=" + waypoint.getId());

                emitter.onSuccess(
                        new NotificationContent.ContentBuilder(title, text)
                                .setResIds(isDriving ? R.drawable.cyletec_ic_driving : R.drawable.cyletec_ic_public_transport,
                                           isDriving ?
                                                   R.string.cyletec_driving_icon_description :
                                                   R.string.cyletec_public_transport_icon_description)
                                .setAction(uri, resources.getString(R.string.cyletec_action_button_text_waypoint))
                                .build());
            } else {
                emitter.onComplete();
            }
        });
    }

    public final Single<NotificationContent> getNotification() {
        // Fallback order: the last waypoint if it is a check-in, then journey content, then
        // idleNotification, then the fixed idleContent, so the Single succeeds unless a source
        // errors.
        return Maybe.defer(userStateRepository::getLastWaypoint)
                    .flatMap(this::waypointNotification)
                    .switchIfEmpty(journeyNotification())
                    .switchIfEmpty(idleNotification())
                    .switchIfEmpty(Single.just(idleContent));
    }

    /** Enable or disable this monitor. */
    void setEnabled(boolean enabled) {
        // Subscriptions are added, not swapped, so two true calls without a false between them
        // leave two sets of triggers running.
        if (enabled) {
            // A new journey intent refreshes the content on the io scheduler.
            subscription.add(
                    journeyIntentNotifier.observeIntents()
                                         .observeOn(Schedulers.io())
                                         .flatMapCompletable(ignore -> refreshNotification())
                                         .subscribe(
                                                 () -> {
                                                 },
                                                 e -> {
                                                 })
            );

            // Each user state update also refreshes; the state value itself is not used.
            subscription.add(
                    userStateMonitor.stateUpdates()
                                    .observeOn(Schedulers.io())
                                    .flatMapCompletable(state -> refreshNotification())
                                    .subscribe(
                                            () -> {
                                            },
                                            e -> {
                                            })
            );

            // The sensing config switches the intent notifier, place monitor and journey tracker on
            // or off.
            subscription.add(
                    motionStateSource.observe()
                                     .observeOn(Schedulers.io())
                                     .flatMapCompletable(energyState ->
                                                                 Completable.fromAction(
                                                                         () -> {
                                                                             // Applied on every sensing-config emission, so each
                                                                             // monitor follows the latest setting while
                                                                             // monitoring is enabled.
                                                                             journeyIntentNotifier
                                                                                     .setActive(energyState
                                                                                                        .isJourneyIntentLocationMonitorEnabled());
                                                                             userPlaceMonitor
                                                                                     .setMonitoring(energyState
                                                                                                            .isUserPlaceMonitoringEnabled());
                                                                             journeyStateTracker.setActive(
                                                                                     energyState.isAssistanceEnabled());
                                                                         }))
                                     .subscribeOn(Schedulers.io())
                                     .subscribe(
                                             () -> {
                                             },
                                             e -> {
                                             })
            );

            // The state monitor starts here and is stopped in the disable branch.
            userStateMonitor.start();

            subscription.add(
                    userStateRepository.observeEnabled()
                                       .flatMapCompletable(user -> refreshNotification())
                                       .subscribeOn(Schedulers.io())
                                       .subscribe(
                                               () -> {
                                               },
                                               e -> {
                                               })
            );

            // One immediate refresh brings the content up to date without waiting for a trigger.
            subscription.add(
                    refreshNotification().subscribeOn(Schedulers.io())
                                         .subscribe(
                                                 () -> {
                                                 },
                                                 e -> {
                                                 })
            );
        } else {
            // clear disposes every trigger subscription but keeps the container usable for the
            // next enable.
            subscription.clear();

            // The monitors are switched off directly, because the sensing-config subscription that
            // controlled them has just been disposed.
            journeyIntentNotifier.setActive(false);
            userStateMonitor.stop();
            userPlaceMonitor.setMonitoring(false);
            journeyStateTracker.setActive(false);
        }

        // The flag is forwarded for both values, after the local setup or teardown.
        enableControl.setEnabled(enabled);
    }

    public final Observable<UserStateInfo> getUserState() {
        return userStateMonitor.stateUpdates();
    }

    public final Observable<NotificationContent> observeNotifications() {
        // distinctUntilChanged drops a refresh whose content equals the previous one, and hide
        // keeps callers from casting back to the subject.
        return stateSubject.distinctUntilChanged().hide();
    }

    Maybe<NotificationContent> journeyNotification() {
        // The window runs from now to now plus 24 hours in epoch milliseconds, for example 1000 to
        // 86,401,000; now is also turned into a local date-time in the default zone so it can be
        // compared with the journey's times.
        final long timeMillis = clock.getEpochMillis();
        final LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(timeMillis), ZoneId.systemDefault());
        return intentConfidenceStore
                .getJourneysInRange(timeMillis, timeMillis + TimeUnit.DAYS.toMillis(1))
                .flatMapMaybe(journeys -> Maybe.create(emitter -> {
                    // With no journey in the window this completes empty, letting getNotification
                    // fall back to idle content.
                    if (journeys.isEmpty()) {
                        emitter.onComplete();
                        return;
                    }

                    // Only the first journey of the returned list is shown.
                    final VibeJourney journey = journeys.get(0);

                    final Place from = journey.getDeparturePoi();
                    final Place to = journey.getArrivalPoi();

                    String title;
                    String text;

                    // Display In Progress if the current time is in the range of departure and arrival time.
                    final boolean isOngoing = now.compareTo(journey.getDepartureTime()) >= 0
                            && now.compareTo(journey.getArrivalTime()) <= 0;

                    // Both bounds are inclusive, so a departure exactly at now counts as ongoing;
                    // otherwise the upcoming text names only the destination.
                    if (isOngoing) {
                        title = resources.getString(R.string.cyletec_notification_on_journey_title, from.getName(),
                                                    to.getName());
                        if ("".equals(title)) {
                            title = resources.getString(R.string.cyletec_notification_on_journey_title);
                        }
                        text = resources.getString(R.string.cyletec_notification_on_journey_text, from.getName(),
                                                   to.getName());
                    } else {
                        title =
                                resources.getString(R.string.cyletec_notification_upcoming_journeys_to_title, to.getName());
                        text =
                                resources.getString(R.string.cyletec_notification_upcoming_journeys_to_text, to.getName());
                    }

                    // Here the icon follows the leg check, so a journey with only walking legs
                    // shows the public transport icon, unlike a walking check-in waypoint.
                    final boolean isPublicTransport = isPublicTransportJourney(journey);

                    final Uri uri = Uri.parse(deepLinkBase + "/journey?id=" + journey.getId());

                    emitter.onSuccess(
                            new NotificationContent.ContentBuilder(title, text)
                                    .setResIds(isPublicTransport ? R.drawable.cyletec_ic_public_transport : R.drawable.cyletec_ic_driving,
                                               isPublicTransport ?
                                                       R.string.cyletec_public_transport_icon_description :
                                                       R.string.cyletec_driving_icon_description)
                                    .setAction(uri, resources.getString(R.string.cyletec_action_button_text_journey_intent))
                                    .build());
                }));
    }

    Maybe<NotificationContent> idleNotification() {
        // fromCallable completes empty when buildNotification returns null, which sends
        // getNotification on to idleContent.
        return Maybe.fromCallable(journeyIntentNotifier::buildNotification);
    }

}
