package com.cyletec.internal.context.monitoring.place;

import android.location.Location;

import com.cyletec.internal.Clock;
import com.cyletec.internal.GeoUtils;
import com.cyletec.internal.LocationFix;
import com.cyletec.internal.PlaceStateUpdater;
import com.cyletec.internal.UserPlaceRepository;
import com.cyletec.internal.VisitSource;
import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.UserPlaceEntryState;
import com.cyletec.model.domain.place.UserPlaceState;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * While monitoring, decides at which user places the user is. A visit (the device staying at one
 * spot) inside the radius of a place is an arrival there; a location fix that lies, with its
 * accuracy, outside the radius of a place the user is at is a departure. Each change is saved as
 * an entry state and reported as the place state of the changed places.
 */
public final class UserPlaceMonitor {

    /**
     * Radius used for places without detection details.
     */
    private static final double DEFAULT_RADIUS_METERS = 100.0;

    private final LocationSensor locationSensor;
    private final Clock clock;
    private final VisitSource visitSource;
    private final UserPlaceRepository placeRepository;
    private final PlaceStateUpdater placeStateUpdater;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean monitoring;

    public UserPlaceMonitor(LocationSensor locationSensor, Clock clock, VisitSource visitSource,
            UserPlaceRepository placeRepository, PlaceStateUpdater placeStateUpdater) {
        this.locationSensor = locationSensor;
        this.clock = clock;
        this.visitSource = visitSource;
        this.placeRepository = placeRepository;
        this.placeStateUpdater = placeStateUpdater;
    }

    /**
     * Repeating the current setting does nothing. Errors end the failing stream until monitoring
     * is switched on again.
     */
    public void setMonitoring(boolean enabled) {
        synchronized (this) {
            if (enabled == monitoring) {
                return;
            }
            monitoring = enabled;
            if (enabled) {
                disposables.add(visitSource.observeValues()
                        .filter(LocationFix::hasCoordinates)
                        .distinctUntilChanged()
                        .concatMapCompletable(this::onVisit)
                        .subscribeOn(Schedulers.io())
                        .subscribe(() -> {
                        }, error -> {
                        }));
                disposables.add(locationSensor.locationFlow()
                        .concatMapCompletable(this::onLocation)
                        .subscribeOn(Schedulers.io())
                        .subscribe(() -> {
                        }, error -> {
                        }));
            } else {
                // clear keeps the container usable for the next start.
                disposables.clear();
            }
        }
    }

    private Completable onVisit(LocationFix visit) {
        return updateEntries(false, place -> {
            final double distance = GeoUtils.haversineMeters(visit.getCoordinates(), place.getLocation());
            return distance <= radiusOf(place) ? 1.0 - distance / radiusOf(place) : -1.0;
        });
    }

    private Completable onLocation(Location location) {
        return updateEntries(true, place -> {
            final double distance = GeoUtils.distanceMeters(location, place.getLocation());
            return distance - location.getAccuracy() > radiusOf(place) ? -1.0 : 0.0;
        });
    }

    /**
     * Scores every place; a negative score means the user is not there. With departuresOnly, only
     * places the user is at can change, and only to not being there; otherwise only places the
     * user is not at can change, to being there.
     */
    private Completable updateEntries(boolean departuresOnly, PlaceScore scorer) {
        return placeRepository.getState().flatMapCompletable(state -> {
            final Instant now = clock.getInstant();
            final List<UserPlaceEntryState> changes = new ArrayList<>();
            for (UserPlaceEntryState entry : state.getEntryStates()) {
                if (entry.atUserPlace() != departuresOnly) {
                    continue;
                }
                final double score = scorer.score(entry.getUserPlace());
                final boolean atPlace = score >= 0.0;
                if (atPlace != entry.atUserPlace()) {
                    changes.add(new UserPlaceEntryState.Builder(entry.getUserPlace())
                            .createdAt(now)
                            .withScore(Math.max(score, 0.0))
                            .presentAtPlace(atPlace)
                            .build());
                }
            }
            if (changes.isEmpty()) {
                return Completable.complete();
            }
            return placeRepository.saveEntryStates(changes)
                    .andThen(Completable.defer(() -> placeStateUpdater.updatePlaceState(new UserPlaceState(changes))));
        });
    }

    private static double radiusOf(UserPlace place) {
        return place.getDetectionDetails() == null
                ? DEFAULT_RADIUS_METERS : place.getDetectionDetails().getRadius();
    }

    private interface PlaceScore {
        double score(UserPlace place);
    }
}
