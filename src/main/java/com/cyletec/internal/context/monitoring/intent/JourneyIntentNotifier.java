/*
 * Builds notification content from the newest stored sensing snapshot, switches journey-intent
 * tracking on and off, and relays every snapshot the store emits to subscribers. The snapshot's
 * state picks the wording, and the first journey intent in it supplies the place names, icon and
 * deep link. Nothing is built unless the tracker reports it has started. setActive(true) starts
 * the tracker, forwards store updates into the subject, runs a location refresh and enqueues a
 * sync job. setActive(false) cancels that job, stops the tracker and clears the store. The
 * settings object is the shared lock, and a generation counter lets a later setActive call
 * override a disable that is still running.
 */
package com.cyletec.internal.context.monitoring.intent;

import android.content.res.Resources;
import android.net.Uri;

import com.cyletec.R;
import com.cyletec.data.model.notification.NotificationContent;
import com.cyletec.internal.ItemStore;
import com.cyletec.internal.JourneyPhase;
import com.cyletec.internal.Refreshable;
import com.cyletec.internal.SensingSnapshot;
import com.cyletec.internal.WorkScheduler;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.place.Place;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

/**
 * JourneyIntentNotifier
 * <p>
 * Builds notifications for the latest journey intents and relays journey intent updates
 */
public final class JourneyIntentNotifier implements Refreshable {

  private final Resources resources;
  private final String baseUri;

  /**
   * Doubles as the monitor lock for activeGeneration, start/stop and the generation checks inside
   * the disable chain.
   */
  private final JourneyIntentTracker settings;
  private final ItemStore intentRepository;
  private final WorkScheduler jobScheduler;
  private final CompositeDisposable disposables = new CompositeDisposable();
  /**
   * A PublishSubject does not replay, so subscribers to observeIntents only see snapshots emitted
   * after they subscribe.
   */
  private final PublishSubject<SensingSnapshot> notificationSubject = PublishSubject.create();
  // Bumped under the settings lock on every setActive call; a disable chain acts only while current.
  private long activeGeneration;

  /**
   * Constructs the notifier
   *
   * @param intentRepository data store for latest journey intent sensing events
   * @param settings         journey intent tracker
   * @param jobScheduler     job scheduler
   * @param resources        application resources
   * @param baseUri          authority appended to the vibe:// scheme
   */
  public JourneyIntentNotifier(final ItemStore intentRepository,
      final JourneyIntentTracker settings, final WorkScheduler jobScheduler, final Resources resources,
      final String baseUri) {
    this.intentRepository = intentRepository;
    this.settings = settings;
    this.jobScheduler = jobScheduler;
    this.resources = resources;
    this.baseUri = "vibe://" + baseUri;
  }

  /**
   * The first leg that is not walking decides: a driving leg gives false, any other mode gives
   * true. If there are no legs or all are walking, the result is true. Example: legs WALKING,
   * DRIVING, BUS yields DRIVING, so false.
   */
  private static boolean isPublicTransport(final VibeJourneyIntent intent) {
    return intent.getLegs()
        .stream()
        .filter(el -> el.getTransitMode() != ModeOfTransport.WALKING)
        .findFirst()
        .map(it -> it.getTransitMode() != ModeOfTransport.DRIVING)
        .orElse(true);
  }

  /**
   * Builds notification content
   *
   * @return recent journey notification
   */

  public final NotificationContent buildNotification() {
    // Stays null, and is returned as null, when the tracker is not started, the intent list is
    // null or empty, or the first intent has no usable place.
    NotificationContent notification = null;
    String title;
    String text;

    final boolean started;
    // Reading the flag under the same lock that setActive uses to start and stop keeps it
    // consistent with a concurrent toggle.
    synchronized (settings) {
      started = settings.isStarted();
    }
    if (started) {
      // blockingGet blocks the calling thread until the store delivers the snapshot.
      final SensingSnapshot recent = intentRepository.getAll().blockingGet();
      switch (recent.getState()) {
        case UPCOMING_JOURNEY:
          final List<VibeJourneyIntent> journeyIntents = recent.getJourneyIntents();
          if (journeyIntents != null && !journeyIntents.isEmpty()) {
            final VibeJourneyIntent intent = journeyIntents.get(0);
            final Place from = intent.getDeparturePoi();
            final Place to = intent.getArrivalPoi();
            // The arrival place wins. The departure place is used only when there is no arrival,
            // and with neither the method returns null at once.
            if (to == null) {
              if (from == null) {
                return notification;
              }
              title = resources.getString(R.string.cyletec_notification_upcoming_journeys_from_title, from.getName());
              text = resources.getString(R.string.cyletec_notification_upcoming_journeys_from_text, from.getName());
            } else {
              title = resources.getString(R.string.cyletec_notification_upcoming_journeys_to_title, to.getName());
              text = resources.getString(R.string.cyletec_notification_upcoming_journeys_to_text, to.getName());
            }

            // The icon and its content description are chosen from the same flag, so they always
            // match.
            final boolean isPublicTransport = isPublicTransport(intent);
            final Uri link = Uri.parse(baseUri + "/journey_intent?id=" + intent.getId());
            notification = new NotificationContent.ContentBuilder(title, text)
                .setResIds(isPublicTransport ?
                    R.drawable.cyletec_ic_public_transport : R.drawable.cyletec_ic_driving,
                    isPublicTransport ?
                        R.string.cyletec_public_transport_icon_description :
                        R.string.cyletec_driving_icon_description)
                .setAction(link, resources.getString(R.string.cyletec_action_button_text_journey_intent))
                .build();
          }
          break;
        case ON_JOURNEY:
          final List<VibeJourneyIntent> intentList = recent.getJourneyIntents();
          if (intentList != null && !intentList.isEmpty()) {
            final VibeJourneyIntent intent = intentList.get(0);
            final Place from = intent.getDeparturePoi();
            final Place to = intent.getArrivalPoi();
            // Both ends known gives the combined from/to wording. Otherwise one of three fallbacks
            // is picked by which end is missing.
            if (to != null && from != null) {
              title = resources.getString(R.string.cyletec_notification_on_journey_title, from.getName(), to.getName());
              // If the formatted title resolves to an empty string, the generic on-journey title,
              // read without format arguments, is used instead. The same fallback is repeated in
              // each branch below.
              if ("".equals(title)) {
                title = resources.getString(R.string.cyletec_notification_on_journey_title);
              }
              text = resources.getString(R.string.cyletec_notification_on_journey_text, from.getName(), to.getName());
            } else {
              if (to == null) {
                if (from == null) {
                  title = resources.getString(R.string.cyletec_notification_on_journey_from_unknown_title);
                  if ("".equals(title)) {
                    title = resources.getString(R.string.cyletec_notification_on_journey_title);
                  }
                  text = resources.getString(R.string.cyletec_notification_on_journey_from_unknown_text);
                } else {
                  title = resources.getString(R.string.cyletec_notification_on_journey_from_title, from.getName());
                  if ("".equals(title)) {
                    title = resources.getString(R.string.cyletec_notification_on_journey_title);
                  }
                  text = resources.getString(R.string.cyletec_notification_on_journey_from_text, from.getName());
                }
              } else {
                title = resources.getString(R.string.cyletec_notification_on_journey_to_title, to.getName());
                if ("".equals(title)) {
                  title = resources.getString(R.string.cyletec_notification_on_journey_title);
                }
                text = resources.getString(R.string.cyletec_notification_on_journey_to_text, to.getName());
              }
            }
            final boolean isPublicTransport = isPublicTransport(intent);
            final Uri link = Uri.parse(baseUri + "/journey_intent?id=" + intent.getId());
            notification = new NotificationContent.ContentBuilder(title, text)
                .setResIds(isPublicTransport ?
                    R.drawable.cyletec_ic_public_transport : R.drawable.cyletec_ic_driving,
                    isPublicTransport ?
                        R.string.cyletec_public_transport_icon_description :
                        R.string.cyletec_driving_icon_description)
                .setAction(link, resources.getString(R.string.cyletec_action_button_text_journey_intent))
                .build();
          }
          break;
        case REFRESH_SEARCH:
          final List<VibeJourneyIntent> intents = recent.getJourneyIntents();
          if (intents != null && !intents.isEmpty()) {
            final VibeJourneyIntent intent = intents.get(0);
            final Place to = intent.getArrivalPoi();
            if (to == null) {
              final Place from = intent.getDeparturePoi();
              if (from == null) {
                return notification;
              }
              title = resources.getString(R.string.cyletec_notification_search_departures_title, from.getName());
              text = resources.getString(R.string.cyletec_notification_search_departures_text, from.getName());
            } else {
              title = resources.getString(R.string.cyletec_notification_search_journey_title, to.getName());
              text = resources.getString(R.string.cyletec_notification_search_journey_text, to.getName());
            }
            // Search-refresh content gets no icon and no action link, unlike the upcoming and
            // on-journey cases.
            notification = new NotificationContent.ContentBuilder(title, text).build();
          }
          break;
        case RETURN_HOME:
          // Return-home content ignores the snapshot's intents entirely.
          title = resources.getString(R.string.cyletec_notification_home_journey_title);
          text = resources.getString(R.string.cyletec_notification_home_journey_text);
          notification = new NotificationContent.ContentBuilder(title, text).build();
          break;
        default:
          final JourneyPhase phase = JourneyPhase.UNKNOWN;
          final int numberOfProcessedIntents = recent.getJourneyIntents().size();
          // Every state not matched above falls back to fixed idle wording.
          title = resources.getString(R.string.cyletec_notification_idle_title);
          text = resources.getString(R.string.cyletec_notification_idle_text);
          notification = new NotificationContent.ContentBuilder(title, text).build();
      }
    }
    return notification;
  }

  @Override
  public final Completable refresh() {
    // The action runs lazily, on each subscription, not when refresh() is called.
    return Completable.fromAction(settings::processLastLocation);
  }

  /**
   * Enables intents detection service
   *
   * @param enable binary flag
   */
  public final void setActive(final boolean enable) {
    Disposable disposable;
    synchronized (settings) {
      // Each call gets a new generation. A disable chain checks that its captured generation is
      // still current before each effect, so a later enable or disable supersedes it.
      final long generation = ++activeGeneration;
      if (enable) {
        // Disposes any earlier subscriptions, including a disable chain still in flight, before
        // starting fresh ones.
        disposables.clear();
        settings.start();
        // Each store emission is pushed into the subject on the io scheduler.
        disposable = intentRepository.observeAll()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(notificationSubject::onNext);
        disposables.add(disposable);
        disposable = refresh().subscribeOn(Schedulers.io()).subscribe();
        disposables.add(disposable);
        disposable = jobScheduler.enqueueJourneyIntentFactSync()
            .subscribeOn(Schedulers.io())
            .subscribe();
        disposables.add(disposable);
      } else {
        // Runs in order: cancel the sync worker by tag, stop the tracker, then clear the store.
        // The stop and clear steps are skipped if another setActive call has happened since.
        disposable = jobScheduler.cancelWorkByTag("com.cyletec.jobs.JourneyIntentFactSyncWorker")
            .andThen(Completable.fromAction(() -> {
              synchronized (settings) {
                if (generation == activeGeneration) {
                  settings.stop();
                }
              }
            }))
            .andThen(Completable.defer(() -> {
              synchronized (settings) {
                return generation == activeGeneration ? intentRepository.clear() : Completable.complete();
              }
            }))
            .subscribeOn(Schedulers.io())
            .doAfterTerminate(() -> {
              synchronized (settings) {
                if (generation == activeGeneration) {
                  disposables.clear();
                }
              }
            })
            .subscribe();
        // Registering the chain lets a following enable dispose it through disposables.clear().
        disposables.add(disposable);
      }
    }
  }

  public final Observable<SensingSnapshot> observeIntents() {
    // hide() exposes only the Observable, so callers cannot push values into the subject.
    return notificationSubject.hide();
  }
}
