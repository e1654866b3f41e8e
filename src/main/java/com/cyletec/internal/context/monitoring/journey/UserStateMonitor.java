/*
 * Turns location fixes and active-journey updates into a stream of user-state snapshots. start
 * subscribes to the location flow, thinned to fixes at least 25 m from the last handled one, and
 * to journey state changes. A state with a bookmark creates or updates a tracker for that journey
 * and replays the last known location, while one without a bookmark drops the tracker. Each
 * handled fix emits idle when there is no tracker, or otherwise the tracker's match as an at-POI,
 * on-leg or idle state with confidence, distance, arrival flag and a one-hour expiry. The
 * monitor's own lock guards the tracker fields.
 */
package com.cyletec.internal.context.monitoring.journey;

import android.location.Location;

import com.cyletec.internal.Clock;
import com.cyletec.internal.JourneyDetailsProvider;
import com.cyletec.internal.JourneyMatch;
import com.cyletec.internal.JourneyStateTracker;
import com.cyletec.internal.JourneyStateTracker2;
import com.cyletec.internal.GeoUtils;
import com.cyletec.internal.VibeState2;
import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.context.ActiveJourneyState;
import com.cyletec.model.domain.context.LocationAttributes;
import com.cyletec.model.domain.context.UserStateIdleType;
import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourney;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.time.temporal.ChronoUnit;
import java.util.Objects;

public final class UserStateMonitor {

  private final CompositeDisposable disposables = new CompositeDisposable();
  private final PublishSubject<UserStateInfo> stateSubject = PublishSubject.create();
  /**
   * Holds only the latest last-known-location lookup, so repeated startTracking calls do not pile
   * up lookups in the composite.
   */
  private Disposable lastKnownDisposable;

  private final LocationSensor locationSource;
  private final JourneyDetailsProvider trackerFactory;
  private final JourneyStateTracker2 journeyStateSource;
  private final Clock clock;

  /**
   * Makes start and stop idempotent: a second start without a stop returns before subscribing
   * again.
   */
  private boolean active;

  VibeJourney currentJourney;
  Location lastLocation;
  JourneyStateTracker tracker;

  public UserStateMonitor(
      final LocationSensor locationSource,
      final JourneyDetailsProvider trackerFactory,
      final JourneyStateTracker2 journeyStateSource,
      final Clock clockService) {
    this.locationSource = locationSource;
    this.journeyStateSource = journeyStateSource;
    this.trackerFactory = trackerFactory;
    this.clock = clockService;
  }

  public final Observable<UserStateInfo> stateUpdates() {
    return stateSubject.hide();
  }

  public final void start() {
    synchronized (this) {
      if (active) {
        return;
      }
      active = true;
      // skip locations closer than 25 m to the last handled one
      disposables.add(locationSource.locationFlow()
          .filter(location -> {
            final Location previous = lastLocation;
            // Compares against lastLocation, which is set only when a fix is handled, so the first
            // fix always passes. Example: a fix 10 m from the last handled one is dropped, and one
            // 30 m away is kept.
            return previous == null || GeoUtils.distanceMeters(location, previous) >= 25.0;
          })
          .flatMapCompletable(this::handleLocation)
          .subscribeOn(Schedulers.io())
          .subscribe());
      disposables.add(journeyStateSource.observeState()
          .observeOn(Schedulers.io())
          .flatMapCompletable(state -> Completable.fromAction(() -> onActiveJourneyState(state)))
          .subscribe(() -> {
          }, error -> {
          }));
    }
  }

  public final void stop() {
    synchronized (this) {
      if (active) {
        active = false;
        disposables.clear();
        // NOT_ACTIVE is fed through the normal handler, so the tracker is dropped whenever that
        // state carries no bookmark.
        onActiveJourneyState(ActiveJourneyState.NOT_ACTIVE);
      }
    }
  }

  private void onActiveJourneyState(final ActiveJourneyState state) {
    synchronized (this) {
      final VibeJourneyBookmark bookmark = state.getBookmark();
      // Without a bookmark the tracker is dropped, so later fixes emit USER_IDLE with confidence
      // 1.0.
      if (bookmark == null) {
        clearTracker();
      } else {
        startTracking(bookmark.getJourney());
      }
    }
  }

  private void onLocationChanged(final Location location) {
    this.lastLocation = location;
    synchronized (this) {
      UserStateInfo stateInfo;
      if (tracker == null) {
        stateInfo = new UserStateInfo.Builder()
            .withIdleState(UserStateIdleType.USER_IDLE)
            .withConfidence(1.0)
            .build();
        stateSubject.onNext(stateInfo);
      } else {
        // The tracker resolves against the clock's local time. A null match emits nothing for this
        // fix.
        final JourneyMatch match = tracker.resolveState(location, clock.getLocalDateTime());
        if (match != null) {
          publishState(match);
        }
      }
    }
  }

  private Completable handleLocation(final Location location) {
    return Completable.fromAction(() -> onLocationChanged(location));
  }

  private void startTracking(final VibeJourney journey) {
    synchronized (this) {
      // Switching to a journey with a different id discards the old tracker. The same id keeps it
      // for updateTracker to refresh.
      if (currentJourney != null && !currentJourney.getId().equals(journey.getId())) {
        resetTracker();
      }
    }
    journey.getId();
    updateTracker(journey);
    synchronized (this) {
      // CompositeDisposable.remove also disposes the previous lookup, so only the newest one can
      // deliver.
      if (lastKnownDisposable != null) {
        disposables.remove(lastKnownDisposable);
      }
      // Feeding the last known location through handleLocation gives a fresh tracker an immediate
      // state without waiting for movement, and it bypasses the 25 m filter.
      lastKnownDisposable = locationSource.lastKnownLocation()
          .flatMapCompletable(this::handleLocation)
          .subscribeOn(Schedulers.io())
          .subscribe();
      disposables.add(lastKnownDisposable);
    }
  }

  private void updateTracker(final VibeJourney journey) {
    synchronized (this) {
      currentJourney = journey;
      // A matching journey id reuses the existing tracker with the updated journey. Any other id
      // builds a new tracker.
      if (tracker != null && tracker.getJourney().getId().equals(journey.getId())) {
        tracker.setJourney(journey);
      } else {
        tracker = new JourneyStateTracker(journey, trackerFactory);
      }
    }
  }

  private void clearTracker() {
    synchronized (this) {
      tracker = null;
      currentJourney = null;
    }
  }

  private void resetTracker() {
    synchronized (this) {
      currentJourney = null;
      tracker = null;
    }
  }

  private void publishState(final JourneyMatch journeyMatch) {
    final VibeState2 state = journeyMatch.getState();
    final UserStateInfo.Builder builder = new UserStateInfo.Builder();
    switch (state.getState()) {
      case AT_POI:
        builder.withAtPoiState(
            Objects.requireNonNull(currentJourney).getId(),
            state.requireLeg().getId(),
            state.requirePoi());
        break;
      case ON_JOURNEY_LEG:
        builder.withOnJourneyLegState(Objects.requireNonNull(currentJourney).getId(), state.requireLeg().getId());
        break;
      default:
        builder.withIdleState(UserStateIdleType.NOT_APPLICABLE);
    }
    final UserStateInfo stateInfo = builder
        .withConfidence(journeyMatch.getWeight())
        .withLocationAttributes(new LocationAttributes(journeyMatch.getDistance(), journeyMatch.isArrived()))
        .withExpiration(clock.getInstant().plus(60 * 60 * 1000, ChronoUnit.MILLIS))
        .build();
    stateSubject.onNext(stateInfo);
  }
}
