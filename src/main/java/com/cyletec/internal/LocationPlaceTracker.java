/*
 * Turns location fixes into place entry, exit and dwell events by checking each fix against the
 * stored places, and serves place storage operations through the PlaceEntryStore contract. The
 * shared event stream subscribes to the location provider only when it gets its first subscriber.
 * It runs processLocation on the io scheduler for each fix and publishes the results through the
 * events subject. When the last subscriber leaves, both inner subscriptions are disposed and the
 * place store is cleared. The storage methods delegate to placeStore, and several return an
 * already complete Completable for null or empty input.
 */
package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * LocationPlaceTracker receives location updates from {@link LocationProvider} and maps them into place entry, exit and dwell events
 */
public class LocationPlaceTracker implements PlaceEntryStore {
  protected final Clock settings;
  protected final LocationProvider locationProvider;
  protected final SavedPlaceDao placeStore;

  /**
   * Hot subject that processLocation pushes events into; a PublishSubject keeps no history, so
   * anything emitted while placeEvents has no subscriber is lost.
   */
  protected final PublishSubject<PlaceVisit> events = PublishSubject.create();
  private final Flowable<PlaceVisit> placeEvents;

  public LocationPlaceTracker(Clock settings,
                              LocationProvider locationProvider,
                              SavedPlaceDao placeStore) {
    this.settings = settings;
    this.locationProvider = locationProvider;
    this.placeStore = placeStore;
    // Each upstream subscription wires two pipelines into one CompositeDisposable: one forwards
    // the subject's events to the emitter, and one drives processLocation from location updates,
    // with errors from either ending the stream. replay(10 s) with refCount shares one upstream
    // among all subscribers, gives a late subscriber the events of the last ten seconds, and
    // disposes upstream when the count drops to zero.
    placeEvents = Flowable.<PlaceVisit>create(emitter -> {
      CompositeDisposable disposable = new CompositeDisposable();
      disposable.add(
          events.hide()
              .observeOn(Schedulers.io())
              .subscribe(
                  emitter::onNext,
                  emitter::onError)
      );
      disposable.add(
          locationProvider.observeValues()
              .observeOn(Schedulers.io())
              .flatMapCompletable(this::processLocation)
              .subscribe(
                  () -> {
                  /* nothing to do */
                  },
                  emitter::onError
              )
      );
      // Disposal stops both pipelines and then clears the place store on a new thread, so losing
      // every subscriber also wipes the stored places.
      Disposable disposable1 = Disposable.fromAction(() -> {
        disposable.clear();
        placeStore.clear()
            .subscribeOn(Schedulers.newThread())
            .subscribe();
      });
      emitter.setDisposable(disposable1);
    }, BackpressureStrategy.BUFFER)
        .replay(10, TimeUnit.SECONDS)
        .refCount()
    ;
  }

  private Completable processLocation(Location location) {
    // Fixes without an accuracy value are filtered out here and produce no events.
    return Maybe.fromCallable(() -> location)
        .filter(Location::hasAccuracy)
        .flatMapCompletable(loc -> {
          final float accuracy = loc.getAccuracy();
          final GeoCoordinates currentPosition = new GeoCoordinates(
              loc.getLatitude(),
              loc.getLongitude()
          );
          // Stored places are split by their active flag and each group is evaluated on its own:
          // inactive places can only produce ENTRY, and active places can produce EXIT or DWELL.
          return placeStore.getAll()
              .flatMapObservable(Observable::fromIterable)
              .groupBy(GeofenceRegion::isActive)
              .flatMapCompletable(savedPlaceByIsActiveGroup -> {
                // Unboxes the group key for the branches below; a null key would throw here.
                boolean isActiveState = Objects.requireNonNull(savedPlaceByIsActiveGroup.getKey());
                return savedPlaceByIsActiveGroup
                    .toList()
                    .flatMapCompletable(placesByIsActive -> Completable
                        .fromAction(() -> {
                          // isInsideZone matches only places whose state should flip, so an empty
                          // list means no transition for this group.
                          List<GeofenceRegion> matchedPlaces = placesByIsActive.stream()
                              .filter(place -> isInsideZone(currentPosition, accuracy, place))
                              .collect(Collectors.toList());

                          if (matchedPlaces.isEmpty()) {
                            savedPlaceByIsActiveGroup.getKey();
                            // Example: a fix at 1,000,000 ms qualifies an active place stamped at
                            // 600,000 ms, because 400,000 ms is more than the 300,000 ms limit.
                            // Inactive groups with no match emit nothing.
                            if (isActiveState) {
                              // Dwell on the smallest active place whose timestamp is over five minutes old
                              placesByIsActive.stream()
                                  .filter(place -> {
                                    long elapsed = loc.getTime() - place.getTimestamp();
                                    place.getRegionId();
                                    return elapsed > 5 * 60 * 1000;
                                  })
                                  .min(Comparator.comparing(GeofenceRegion::getRadius))
                                  .ifPresent(minPlace -> {
                                    minPlace.getRegionId();
                                    events.onNext(
                                        new PlaceVisit(
                                            loc.getTime(),
                                            GeofenceTransition.DWELL,
                                            Collections.singleton(minPlace)
                                        )
                                    );
                                  });
                            }
                          } else {
                            List<String> matchedIds = matchedPlaces.stream()
                                .map(GeofenceRegion::getRegionId)
                                .collect(Collectors.toList());
                            matchedPlaces.size();
                            savedPlaceByIsActiveGroup.getKey();

                            Arrays.toString(matchedIds.toArray());
                            // Matches in the active group lie fully outside those places. They are
                            // passed to updateSyncState with false and the fix time, and one EXIT
                            // event lists them all.
                            if (savedPlaceByIsActiveGroup.getKey()) {
                              placeStore.updateSyncState(matchedIds, false, loc.getTime());
                              events.onNext(
                                  new PlaceVisit(
                                      loc.getTime(),
                                      GeofenceTransition.EXIT,
                                      matchedPlaces
                                  )
                              );
                            } else {
                              // Inactive places that lie fully inside are passed to
                              // updateSyncState with true and reported together in one ENTRY
                              // event.
                              placeStore.updateSyncState(matchedIds, true, loc.getTime());
                              events.onNext(
                                  new PlaceVisit(
                                      loc.getTime(),
                                      GeofenceTransition.ENTRY,
                                      matchedPlaces
                                  )
                              );
                            }
                          }
                        }));

              });
        } );
  }

  /**
   * Keeps a band of width accuracy on each side of the radius where nothing changes. Example with
   * a radius of 100 m and an accuracy of 20 m: a distance of 70 gives 90 ≤ 100, so an inactive
   * place matches. A distance of 130 is more than 120, so an active place matches. A distance of
   * 90 matches neither, so the current state is kept.
   */
  private boolean isInsideZone(GeoCoordinates currentPosition,
                               float accuracy,
                               GeofenceRegion place) {
    GeoCoordinates placeCoords = place.getCoordinates();
    double delta = GeoUtils.haversineMeters(currentPosition, placeCoords);

    place.getRegionId();
    place.isActive();
    place.getRadius();

    if (accuracy + delta <= place.getRadius()) {
      return !place.isActive();
    } else {
      return place.isActive() && delta > place.getRadius() + accuracy;
    }
  }

  /**
   * Returns the recognition availability of the location provider.
   */
  @Override
  public RecognitionAvailability getStore() {
    return locationProvider.getAvailability();
  }

  /**
   * @return name of the place entry store
   */
  @Override
  public String getName() {
    return "u0";
  }


    /**
     * Stamps the stored places with the given keys with the signal date and stores them again.
     *
     * @param signalDate timestamp to set on the places
     * @param entries keys of the places
     * @return completable
     */
  @Override
  public final Completable deleteStale(long signalDate, Collection<String> entries) {
    // Null or empty keys complete at once without touching the store.
    if (entries == null || entries.isEmpty()) {
      return Completable.complete();
    }

    // Looks up the stored places for the keys, rebuilds each with signalDate as its timestamp, and
    // hands the whole rebuilt list to placeStore.delete in one call.
    return placeStore.getByKeys(entries)
        .flatMapObservable(Observable::fromIterable)
        .map(place -> place.toBuilder()
            .withTimestamp(signalDate)
            .build())
        .toList()
        .flatMapCompletable(inactiveFences ->
            placeStore.delete(inactiveFences).doOnComplete(() -> inactiveFences.size()));
  }

  /**
   * Delete places by IDs
   *
   * @param placeIds IDs of the places
   * @return completable
   */
  @Override
  public Completable delete(Collection<String> placeIds) {
    return (placeIds != null &&  !placeIds.isEmpty()) ? placeStore.deleteByIds(placeIds) : Completable.complete();
  }

  /**
   * Get places by IDs
   *
   * @param placeIds IDs of the places
   * @return map of region ID to place
   */
  @Override
  public final Single<Map<String, GeofenceRegion>> getByIds(String... placeIds) {
    // Keys the result by region id, so if two places share an id the later one wins. An empty list
    // yields the immutable Collections.emptyMap, otherwise a mutable HashMap is returned.
    return placeStore.getByIds(placeIds)
        .map(places -> {
          if (places.isEmpty()) {
            return Collections.emptyMap();
          } else {
            HashMap<String, GeofenceRegion> result = new HashMap<>();
            for (GeofenceRegion place : places) {
              result.put(place.getRegionId(), place);
            }
            return result;
          }
        });
  }

  /**
   * Passes the given places to the place store.
   *
   * @param geohashes places to pass on
   * @return completable
   */
  @Override
  public Completable insertAll(Collection<GeofenceRegion> geohashes) {
    if (geohashes == null || geohashes.isEmpty()) {
      return Completable.complete();
    }
    return placeStore
            .insert(geohashes)
            .doOnComplete(() -> {
            });
  }

  /**
   * Emits whether location recognition is enabled.
   *
   * @return Flowable with state of the flag
   */
  @Override
  public Flowable<Boolean> observeEnabled() {
    return locationProvider.observeEnabled();
  }

  /**
   * Merges the given places with the stored ones, keeping the stored active state and timestamp
   * where coordinates and radius are unchanged.
   *
   * @param entriesPlaceBased places to merge
   * @return completable triggered after operation end
   */
  @Override
  public Completable updateAll(Collection<GeofenceRegion> entriesPlaceBased) {
    if (entriesPlaceBased == null || entriesPlaceBased.isEmpty()) {
      return Completable.complete();
    }
    // For each incoming place, the first stored place with the same region id decides the merge. A
    // place with no stored match is inserted instead and adds nothing to the list, because the
    // insert Completable becomes an empty Maybe. The merged places are then handed together to
    // placeStore.delete. Their order may differ from the input, since flatMapMaybe can finish
    // lookups out of order.
    return Observable.fromIterable(entriesPlaceBased)
        .flatMapMaybe((dto) ->
            placeStore.getByKeys(Collections.singleton(dto.getRegionId()))
                .flatMapObservable(Observable::fromIterable)
                .firstElement()
                .map(place -> {
                  final GeofenceRegion.GeofenceRegionBuilder parentDTO = dto.toBuilder();
                  // Coordinates are compared with equals and radii with Float.compare, so any
                  // radius change at all keeps the incoming place's active flag and timestamp.
                  if (place.getCoordinates().equals(dto.getCoordinates()) &&
                      Float.compare(place.getRadius(), dto.getRadius()) == 0) {
                    parentDTO.withActive(place.isActive())
                        .withTimestamp(place.getTimestamp());
                  }
                  return parentDTO.build();
                })
                .switchIfEmpty(placeStore.insert(Collections.singleton(dto))
                    .doOnComplete(() -> dto.getRegionId())
                    .toMaybe())
        )
        .toList().flatMapCompletable(insertedPlaces ->
            placeStore.delete(insertedPlaces)
                .doOnComplete(() -> insertedPlaces.size()));

  }

  /**
   * Get flow of place events
   *
   * @return Flowable with place events as they occur or in replay
   */
  @Override
  public Flowable<PlaceVisit> observeValues() {
    // Every caller gets the same shared replaying stream, so subscribing here starts location
    // processing if nobody else is subscribed.
    return placeEvents;
  }

  @Override
  public final Flowable<List<GeofenceRegion>> observeAll() {
    return placeStore.observeAll();
  }
}
