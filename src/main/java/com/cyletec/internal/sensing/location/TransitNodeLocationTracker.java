package com.cyletec.internal.sensing.location;

import android.location.Location;

import com.cyletec.internal.BoundingBox;
import com.cyletec.internal.Clock;
import com.cyletec.internal.GeofenceRegion;
import com.cyletec.internal.GeoZone;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.BeaconConfig;
import com.cyletec.internal.GeoUtils;
import com.cyletec.internal.PlaceEntryStore;
import com.cyletec.internal.PlaceVisit;
import com.cyletec.internal.SavedPlaceStore;
import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Component that tracks available {@link GeoZone}s in database and keeps
 * {@link GeofenceRegion}s up to date according to data monitoring configuration and current device
 * location.
 */
public class TransitNodeLocationTracker extends ModeSensor {

    /**
     * Label for regions picked by distance from the device in fillNodes. Together with
     * connectedNodeType it defines the set of stored regions this tracker owns and reconciles.
     */
    public static final String proximityNodeType = "transitNodeProximity";

    /**
     * Label for nodes returned by findZonesAround for a visited node. refreshConnected keeps these
     * only while they are fresh and the device is inside their area.
     */
    public static final String connectedNodeType = "transitNodeConnected";

    /**
     * Radius for search area of {@link GeoZone}s in meters.
     */
    private static final double searchRadiusMeters = 1_000D;

    /**
     * 1 hour in milliseconds.
     */
    private static final long maxNodeAgeMillis = 60 * 60 * 1_000L;

    private static final String logTag = TransitNodeLocationTracker.class.getSimpleName();

    private Disposable locationDisposable;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final SavedPlaceStore nodeSource;

    private final LocationSensor locationSource;

    private final Clock sessionProvider;

    private final PlaceEntryStore nodeRepository;

    private final KeyValueStore configRepository;

    /**
     * Constructor.
     *
     * @param nodeSource          Provider for database methods.
     * @param locationSource      Device sensor data.
     * @param sessionProvider     Application session time.
     * @param nodeRepository      Geofence repository.
     * @param configRepository Monitoring configuration repository.
     */
    public TransitNodeLocationTracker(SavedPlaceStore nodeSource, LocationSensor locationSource,
            Clock sessionProvider, PlaceEntryStore nodeRepository, KeyValueStore configRepository) {
        this.nodeSource = nodeSource;
        this.locationSource = locationSource;
        this.sessionProvider = sessionProvider;
        this.nodeRepository = nodeRepository;
        this.configRepository = configRepository;
    }

    /**
     * Only the first attribute carrying one of the two tracker labels is used. A visit without
     * one, or whose node findById does not return, completes without changes.
     */
    private Completable processUpdate(PlaceVisit update) {
        return Observable.fromIterable(update.getAttributes())
                .filter(region -> proximityNodeType.equals(region.getLabel())
                        || connectedNodeType.equals(region.getLabel()))
                .firstElement()
                .flatMap(region -> nodeSource.findById(region.getRegionId()))
                .flatMapCompletable(this::processNode);
    }

    private Completable processNode(GeoZone trackedNode) {
        trackedNode.getId();
        // Connected entries are built first. fillNodes tops them up with proximity nodes only when
        // a last known location exists. Without a location only the connected entries are
        // reconciled, so every stored proximity entry is deleted.
        return configRepository.load()
                .flatMapCompletable(config -> nodeSource.findZonesAround(trackedNode)
                .flatMapMaybe(trackedNodes -> {
                    // Empty becomes an empty list below. The device location then fills every
                    // monitored slot, and reconcile removes the previously connected entries.
                    if (trackedNodes.isEmpty()) {
                        return Maybe.empty();
                    }
                    int maxConnected = config.getConnectedRegions();
                    List<GeoZone> segmentsToAdd = new ArrayList<>(trackedNodes);
                    // At or over the limit, the farthest nodes are kept and one slot is left for
                    // the tracked node. Example: maxConnected 5 with 7 connected keeps the 4
                    // farthest plus the tracked node, 5 in total.
                    if (segmentsToAdd.size() >= maxConnected) {
                        segmentsToAdd.size();
                        // keep the furthest nodes and leave one slot for the tracked node
                        return nearestNodes(segmentsToAdd, trackedNode.getCoordinates(), false,
                                maxConnected - 1)
                                .map(nearSegments -> {
                                    nearSegments.add(trackedNode);
                                    return nearSegments;
                                })
                                .toMaybe();
                    } else {
                        // Below the limit all connected nodes are kept and the tracked node is
                        // appended, giving at most maxConnected entries.
                        segmentsToAdd.add(trackedNode);
                        segmentsToAdd.size();
                        return Maybe.just(segmentsToAdd);
                    }
                })
                .switchIfEmpty(Single.just(Collections.emptyList()))
                .flatMap(segments -> toTransitEntries(segments, connectedNodeType))
                .flatMap(connected -> locationSource.lastKnownLocation()
                        .map(location -> new GeoCoordinates(location.getLatitude(), location.getLongitude()))
                        // current location is known we can use limits
                        .flatMapSingle(currentLocation -> fillNodes(currentLocation, connected, config))
                        // no user location we still need connected
                        .switchIfEmpty(Single.just(connected)))
                .flatMapCompletable(this::reconcileNodes));
    }

    /**
     * The box covers every node coordinate, widened by searchRadiusMeters (1 km). Null or empty
     * input gives empty, which callers treat as the device not being inside.
     */
    private Maybe<BoundingBox> buildGeoArea(Collection<GeoZone> nodes) {
        if (nodes != null && !nodes.isEmpty()) {
            var limits = GeoUtils.boundingBox(
                    nodes.stream()
                            .map(GeoZone::getCoordinates)
                            .collect(Collectors.toList()),
                    searchRadiusMeters);
            return Maybe.just(limits);
        }
        return Maybe.empty();
    }

    /**
     * Loads the nodes of the connected regions when none of the regions is older than
     * maxNodeAgeMillis and the device location lies in the area around those nodes.
     * Otherwise this method returns {@link Maybe#empty()}.
     *
     * @param connectedNodes Current connected nodes.
     * @param deviceLocation User location.
     * @return Nodes of the connected regions if the device is inside their area.
     */
    private Maybe<Set<GeoZone>> findNearbyIds(Map<String, GeofenceRegion> connectedNodes,
            GeoCoordinates deviceLocation) {
        // No stored connected entries means there is nothing to keep. The caller then rebuilds
        // from proximity nodes only.
        if (connectedNodes.isEmpty()) {
            return Maybe.empty();
        }
        var currentTime = sessionProvider.getEpochMillis();
        // A single entry older than one hour drops the whole connected set. The stored timestamp
        // changes only on insert or on a label change in reconcileNodes. An entry inserted 61
        // minutes ago therefore expires even if it was rebuilt since.
        for (var nodeRegion : connectedNodes.values()) {
            if (currentTime - nodeRegion.getTimestamp() > maxNodeAgeMillis) {
                return Maybe.empty();
            }
        }
        // The box is built only from the nodes findAllByIds returns, so ids it cannot resolve do not
        // widen the area.
        return nodeSource.findAllByIds(connectedNodes.keySet())
                .flatMapMaybe(nearbyNodes -> {
                    return buildGeoArea(nearbyNodes)
                            .flatMap(limits -> {
                                if (limits.contains(deviceLocation)) {
                                    return Maybe.just(nearbyNodes);
                                } else {
                                    return Maybe.empty();
                                }
                            });
                });
    }

    /**
     * Fetches unconnected nodes from database and tries to add them to monitored list.
     * In case the given connected nodes already fill the number of allowed nodes for tracking the
     * list is not modified.
     *
     * @param deviceLocation Last known device location.
     * @param connected      Current connected nodes.
     * @param config         Monitoring configuration.
     * @return Updated list of active tracking regions.
     */
    private Single<List<GeofenceRegion>> fillNodes(GeoCoordinates deviceLocation,
            List<GeofenceRegion> connected, BeaconConfig config) {
        // Free slots are the monitored limit minus the connected count. Example: 10 monitored and
        // 3 connected leave room for 7 proximity nodes. An exact fit returns the list unchanged.
        int numAdditional = config.getMonitoredRegions() - connected.size();
        if (numAdditional == 0) {
            return Single.just(connected);
        }
        var alreadyMonitoredNodes = connected.stream()
                .map(GeofenceRegion::getRegionId)
                .collect(Collectors.toSet());
        // Candidates already connected are excluded so no region appears under both labels. The
        // connected entries stay ahead of the nearest-first additions.
        return Single.just(connected)
                .zipWith(
                        nodeSource.findZonesNear(deviceLocation)
                                .flatMapObservable(Observable::fromIterable)
                                .filter(segment -> !alreadyMonitoredNodes.contains(segment.getId()))
                                .toList()
                                // adding additional segments
                                .flatMap(nodes -> nearestNodes(nodes, deviceLocation, true,
                                        numAdditional))
                                .flatMap(proximityNodes -> toTransitEntries(proximityNodes, proximityNodeType)),
                        (currentlyMonitored, additional) -> {
                            var all = new ArrayList<>(currentlyMonitored);
                            all.addAll(additional);
                            return all;
                        });
    }

    /**
     * Sorts a copy, so the caller's collection is not reordered. Ascending order picks the nearest
     * nodes and descending the farthest. The result holds at most maxNumber nodes.
     */
    private Single<List<GeoZone>> nearestNodes(Collection<GeoZone> nodes, GeoCoordinates origin,
            boolean fromSmallestDistance, int maxNumber) {
        if (nodes == null || nodes.isEmpty()) {
            return Single.just(Collections.emptyList());
        } else {
            return Single.just(nodes)
                    .map(transitSegments -> {
                        var ordered = new ArrayList<>(transitSegments);
                        ordered.sort((segment1, segment2) -> {
                            var distance1 = GeoUtils.haversineMeters(origin,
                                    segment1.getCoordinates());
                            var distance2 = GeoUtils.haversineMeters(origin,
                                    segment2.getCoordinates());
                            if (fromSmallestDistance) {
                                return Double.compare(distance1, distance2);
                            } else {
                                return Double.compare(distance2, distance1);
                            }
                        });
                        return ordered;
                    })
                    .flatMapObservable(Observable::fromIterable)
                    .take(maxNumber)
                    .toList();
        }
    }

    /**
     * All entries share one timestamp, read before the query. The radius is never below the value
     * from configRepository.count(). Example: segment radius 50 with a value of 100 gives 100.
     */
    private Single<List<GeofenceRegion>> toTransitEntries(Collection<GeoZone> segments,
            String type) {
        return Single.just(sessionProvider.getEpochMillis())
                .flatMap(timestamp -> configRepository.count()
                        .flatMap(config -> {
                            return Observable.fromIterable(segments)
                                    .map(segment -> {
                                        var nodeRadius = Math.max(segment.getRadius(), config);
                                        return new GeofenceRegion.GeofenceRegionBuilder(segment.getId())
                                                .withLabel(type)
                                                .withCoordinatesAndRadius(segment.getLatitude(),
                                                        segment.getLongitude(), nodeRadius)
                                                .withTimestamp(timestamp)
                                                .build();
                                    })
                                    .toList();
                        }));
    }

    /**
     * Diffs the wanted regions against all stored entries of both labels. Ids left in toRemove are
     * deleted. An entry with the same label is not rewritten, so its stored timestamp is kept.
     * Only a label change leads to an update.
     */
    private Completable reconcileNodes(Collection<GeofenceRegion> updated) {
        return nodeRepository.getByIds(proximityNodeType, connectedNodeType)
                .flatMapCompletable(current -> {
                    var toInsert = new HashSet<GeofenceRegion>();
                    var toUpdate = new HashSet<GeofenceRegion>();
                    var toRemove = new HashSet<>(current.keySet());
                    toRemove.size();
                    for (var updatedEntry : updated) {
                        var regionId = updatedEntry.getRegionId();
                        if (toRemove.remove(regionId)) {
                            var currentEntry = current.get(regionId);
                            // An id present among the keys but mapped to null is neither inserted
                            // nor updated.
                            if (currentEntry == null) {
                                continue;
                            }
                            if (updatedEntry.getLabel().equals(currentEntry.getLabel())) {
                                connectedNodeType.equals(updatedEntry.getLabel());
                            } else {
                                // the region type has changed
                                connectedNodeType.equals(currentEntry.getLabel());
                                connectedNodeType.equals(updatedEntry.getLabel());
                                toUpdate.add(updatedEntry);
                            }
                        } else {
                            // new entry
                            toInsert.add(updatedEntry);
                        }
                    }
                    if (toRemove.size() > 0) {
                        Arrays.toString(toRemove.toArray());
                    }
                    // Delete, insert and update run in sequence, each after the previous
                    // completes. An error in one skips the rest.
                    return nodeRepository.delete(toRemove)
                            .andThen(nodeRepository.insertAll(toInsert))
                            .andThen(nodeRepository.updateAll(toUpdate))
                            .doOnComplete(() -> {
                                updated.size();
                                toInsert.size();
                                toRemove.size();
                                toUpdate.size();
                            });
                });
    }

    /**
     * Keeps connected entries only if fresh and the device is inside their area. Otherwise the
     * connected set is emptied and only proximity nodes are filled in.
     */
    private Completable refreshConnected(GeoCoordinates currentLocation) {
        return configRepository.load()
                .flatMapCompletable(config -> {
                    return nodeRepository.getByIds(connectedNodeType)
                            .flatMapMaybe(connectedNodes -> findNearbyIds(connectedNodes, currentLocation))
                            // there are previously connected nodes, but user is no longer near
                            // them, lets reset all geofences and connected nodes
                            .switchIfEmpty(Single.just(Collections.emptySet()))
                            .flatMap(nearNodes -> toTransitEntries(nearNodes, connectedNodeType))
                            // add the nearest proximity nodes up to the monitored limit
                            .flatMap(currentNodes -> {
                                currentNodes.size();
                                return fillNodes(currentLocation, currentNodes, config);
                            })
                            .flatMapCompletable(nodes -> reconcileNodes(nodes));
                });
    }

    /**
     * A failure of save is ignored so the stored regions are still refreshed for this
     * location.
     */
    private Completable processLocation(Location newLocation) {
        return Maybe.fromCallable(() -> newLocation)
                .map(l -> new GeoCoordinates(l.getLatitude(), l.getLongitude()))
                .flatMapCompletable(location -> nodeSource.save(location)
                        // swallow the error to not break the chain
                        .onErrorResumeNext(error -> Completable.complete())
                        .andThen(refreshConnected(location)));
    }

    @Override
    protected void onStart() {
        // Each true emission adds both streams again, and false disposes them. An error ends a
        // stream quietly; it restarts only on the next true emission.
        locationDisposable = nodeRepository.observeEnabled()
                .flatMapCompletable(enabled -> Completable.fromAction(() -> {
                    if (enabled) {
                        disposables.add(locationSource.locationFlow()
                                .flatMapCompletable(this::processLocation)
                                .onErrorResumeNext(error -> Completable.complete())
                                .subscribeOn(Schedulers.io())
                                .subscribe(() -> {}));
                        disposables.add(nodeRepository.observeValues()
                                .flatMapCompletable(this::processUpdate)
                                .onErrorResumeNext(error -> Completable.complete())
                                .subscribeOn(Schedulers.io())
                                .subscribe(() -> {}));
                    } else {
                        // clear() disposes the streams but keeps the container usable for the next
                        // enable.
                        disposables.clear();
                    }
                }))
                .subscribe();
    }

    @Override
    protected void onStop() {
        // Only the flag subscription is disposed here.
        if (locationDisposable != null) {
            locationDisposable.dispose();
            locationDisposable = null;
        }
    }
}
