/*
 * Turns device locations into journey-phase snapshots by checking them against the user's
 * scheduled journey intents for the day. After start, accepted fixes from the location stream
 * reach processLocation, where a static semaphore lets one location through at a time. The last
 * known location is also sent there on each bookmark-count or POI-id emission. updateJourneys runs
 * only when the stored snapshot is stale, far away or forced. It filters and validates the date's
 * intents, merges in pending intents and inserts a SensingSnapshot whose phase follows from the
 * result. Intents that fail validation are saved with saveIntentForDate and left out of the
 * prediction.
 */
package com.cyletec.internal.context.monitoring.intent;

import android.location.Location;

import com.cyletec.internal.CounterSnapshot;
import com.cyletec.internal.GeoUtils;
import com.cyletec.internal.InvalidationReason;
import com.cyletec.internal.ItemStore;
import com.cyletec.internal.JourneyIntentProvider;
import com.cyletec.internal.JourneyPhase;
import com.cyletec.internal.SensingSnapshot;
import com.cyletec.internal.TripRepository;
import com.cyletec.internal.UserPlaceRepository;
import com.cyletec.internal.VibeJourneyRepository;
import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.journey.Scheduling;
import com.cyletec.model.domain.journey.SchedulingType;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.journey.VibeLocalTimeScheduling;
import com.cyletec.model.domain.journey.VibeRepeating;
import com.cyletec.model.domain.journey.VibeTimeWindowScheduling;
import com.cyletec.model.domain.journey.VibeTimestampScheduling;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Place;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JourneyIntentTracker {

    /**
     * Static, so the one-location-at-a-time rule spans every tracker instance in the process, not
     * just this one.
     */
    private static final Semaphore PROCESSING_PERMIT = new Semaphore(1);
    private final VibeJourneyRepository journeyStore;
    private final TripRepository poiProvider;
    private final LocationSensor locationProvider;
    private final ItemStore journeyRepository;
    private final JourneyIntentProvider userPlaces;
    private final UserPlaceRepository placeRepository;
    private final CounterSnapshot config;
    /**
     * Holds every subscription made by start and processLastLocation; stop clears them all.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Guarded by this object's monitor: read through isStarted and changed only in start and stop.
     */
    private boolean started;

    /**
     * Reachability is checked only once the trigger time passes the earliest departure minus this
     * margin, so a departure at 08:00 is checked from 07:00.
     */
    private static final Duration DEPARTURE_MARGIN = Duration.ofHours(1);

    // Speed in m/s above which a place is treated as unreachable in time.
    private static final double HIGH_SPEED_THRESHOLD_MPS = 55.55;
    /**
     * Within this many metres of the arrival place, an intent whose departure time has passed
     * counts as arrived.
     */
    private static final double NEARBY_DISTANCE_METERS = 250.0;

    public JourneyIntentTracker(
        CounterSnapshot config,
        ItemStore journeyRepository,
        VibeJourneyRepository journeyStore,
        JourneyIntentProvider userPlaces,
        UserPlaceRepository placeRepository,
        LocationSensor locationProvider,
        TripRepository poiProvider) {
        this.config = config;
        this.journeyRepository = journeyRepository;
        this.journeyStore = journeyStore;
        this.userPlaces = userPlaces;
        this.placeRepository = placeRepository;
        this.locationProvider = locationProvider;
        this.poiProvider = poiProvider;
    }

    private Completable handleLocation(Location location) {
        return (location != null) ? processLocation(location, false) : Completable.complete();
    }

    private Completable processLocation(Location location, boolean force) {
        // Unless forced, a fix without accuracy, or with accuracy worse than
        // config.getFirstCount() metres, is dropped.
        if (!force && (!location.hasAccuracy() || location.getAccuracy() > config.getFirstCount())) {
            return Completable.complete();
        }

        // Only one location is processed at a time; others are skipped.
        return Maybe.create(emitter -> {
            // tryAcquire never waits: if another location holds the permit, the Maybe completes
            // empty and this location is skipped.
            if (PROCESSING_PERMIT.tryAcquire()) {
                emitter.onSuccess(true);
            } else {
                emitter.onComplete();
            }
        }).flatMapCompletable(ok -> {
            GeoCoordinates coords = new GeoCoordinates(location.getLatitude(), location.getLongitude());
            // Completion, error and disposal can each run release, so the flag makes sure the
            // permit is returned only once.
            AtomicBoolean released = new AtomicBoolean();
            Action release = () -> {
                if (released.compareAndSet(false, true)) {
                    PROCESSING_PERMIT.release();
                }
            };
            // The fix's own time, read in the system zone, is the trigger time rather than the
            // current clock. Errors from updateJourneys are swallowed once the permit is released.
            return updateJourneys(force, coords, LocalDateTime.ofInstant(Instant.ofEpochMilli(location.getTime()), ZoneId.systemDefault()))
                .andThen(Completable.fromAction(release))
                .onErrorResumeNext(e -> Completable.fromAction(release))
                .doOnDispose(release);
        });
    }

    /**
     * Prefers a cached POI, wrapped as an UNLIKELY arrival. Only when none is cached does it query
     * getPoi and wrap the result as an UNLIKELY departure. It is empty if both are empty.
     */
    private Maybe<VibeJourneyIntent> findNearbyIntent(LocalDateTime triggeredAt) {
        long timeMillis = ZonedDateTime.of(triggeredAt, ZoneId.systemDefault()).toInstant().toEpochMilli();
        return poiProvider.getCachedPoi(timeMillis)
            .map(poi -> new VibeJourneyIntent.Builder().arrivingTo(poi).withConfidence(Confidence.UNLIKELY).build())
            .switchIfEmpty(poiProvider.getPoi(timeMillis).map(poi -> new VibeJourneyIntent.Builder().departingFrom(poi).withConfidence(Confidence.UNLIKELY).build()));
    }

    final Completable updateJourneys(boolean force, GeoCoordinates coords, LocalDateTime triggeredAt) {
        LocalDate date = triggeredAt.toLocalDate();
        return journeyRepository.getAll().flatMapMaybe(snapshot ->
                Maybe.create(emitter -> {
                    // Proceeds when forced, when the snapshot is older than config.getTimestamp()
                    // milliseconds, when it has no location, or when the coordinates lie more than
                    // config.getFirstCount() metres away. With a snapshot at 10:00 and a timestamp
                    // of 300000, a trigger at 10:06 proceeds, while a nearby trigger at 10:04 does
                    // not.
                    if (force || snapshot.getDeviceTime().plus(config.getTimestamp(), ChronoUnit.MILLIS).isBefore(triggeredAt)
                        || snapshot.getLocation() == null
                        || GeoUtils.haversineMeters(coords, snapshot.getLocation()) > config.getFirstCount()) {
                        emitter.onSuccess(true);
                    } else {
                        emitter.onComplete();
                    }
                })
            )
            .flatMapCompletable(top -> journeyStore.getIntentsForDate(date)
                .flatMapObservable(intents -> Observable.fromIterable(intents))
                .filter(intent -> isActiveAt(triggeredAt, intent))
                .flatMapMaybe(intent -> validateIntent(coords, triggeredAt, date, intent))
                .toList()
                .zipWith(userPlaces.getPendingIntents(), (prediction, pending) ->
                    Stream.concat(prediction.stream(), pending.stream()).collect(Collectors.toSet()))
                .flatMapCompletable(predicted -> {
                    // With nothing predicted, a current place farther than config.getSecondCount()
                    // metres leads to RETURN_HOME. If the place is closer, or there is no current
                    // place, findNearbyIntent runs. That inserts REFRESH_SEARCH with the found
                    // intent, or UNKNOWN when none is found, and both inner inserts end empty so
                    // RETURN_HOME is skipped.
                    if (predicted.isEmpty()) {
                        return placeRepository.getCurrentPlace()
                            .filter(place -> GeoUtils.haversineMeters(coords, place.getLocation()) > config.getSecondCount())
                            .switchIfEmpty(Maybe.defer(() -> findNearbyIntent(triggeredAt))
                                .switchIfEmpty(journeyRepository.insert(new SensingSnapshot(JourneyPhase.UNKNOWN, triggeredAt, coords, null)).toMaybe())
                                .flatMapCompletable(nearby -> journeyRepository.insert(new SensingSnapshot(JourneyPhase.REFRESH_SEARCH, triggeredAt, coords, Collections.singletonList(nearby)))).toMaybe()
                            )
                            .flatMapCompletable(ignored -> journeyRepository.insert(new SensingSnapshot(JourneyPhase.RETURN_HOME, triggeredAt, coords, null)));
                    } else {
                        // Intents whose schedule covers the trigger time become ON_JOURNEY. If
                        // none does, all predicted intents are recorded as UPCOMING_JOURNEY.
                        return Observable.fromStream(predicted.stream().filter(intent -> isWithinSchedule(triggeredAt, intent)))
                            .toList()
                            .flatMapCompletable(active -> {
                                if (active.isEmpty()) {
                                    return journeyRepository.insert(new SensingSnapshot(JourneyPhase.UPCOMING_JOURNEY, triggeredAt, coords, predicted));
                                } else {
                                    return journeyRepository.insert(new SensingSnapshot(JourneyPhase.ON_JOURNEY, triggeredAt, coords, active));
                                }
                            });
                    }
                }));
    }

    private boolean isActiveAt(LocalDateTime time, VibeJourneyIntent intent) {
        if (intent.getDepartureScheduling() instanceof VibeTimestampScheduling) {
            return false;
        }

        Map<String, String> attrs = intent.getAttributes();
        // parseBoolean is true only for the text "true" in any case, so a missing attribute leaves
        // the intent active.
        if (Boolean.parseBoolean(attrs.get("INTENT_PAUSED"))) {
            return false;
        }

        String snoozedDateStr = attrs.get("INTENT_SNOOZED_FOR");
        if (snoozedDateStr != null) {
            // Expects ISO yyyy-MM-dd text, and only the trigger date itself is excluded.
            LocalDate snoozedFor = LocalDate.parse(snoozedDateStr);
            if (time.toLocalDate().equals(snoozedFor)) {
                return false;
            }
        }

        Scheduling arrivalScheduling = intent.getArrivalScheduling();
        Scheduling departureScheduling = intent.getDepartureScheduling();

        if (arrivalScheduling == null && departureScheduling == null) {
            return true;
        }

        // A fixed arrival timestamp keeps the intent only while the trigger time, read in the
        // system zone, is strictly before it.
        if (arrivalScheduling instanceof VibeTimestampScheduling) {
            VibeTimestampScheduling ts = (VibeTimestampScheduling) arrivalScheduling;
            return time.atZone(ZoneId.systemDefault()).toInstant().isBefore(Instant.ofEpochMilli(ts.getTimestamp()));
        }

        if (departureScheduling instanceof VibeTimestampScheduling) {
            VibeTimestampScheduling ts = (VibeTimestampScheduling) departureScheduling;
            LocalDate depDate = Instant.ofEpochMilli(ts.getTimestamp()).atZone(ts.getZoneId()).toLocalDate();
            return time.toLocalDate().equals(depDate);
        }

        VibeRepeating repeating = intent.getRepeating();
        if (repeating != null) {
            return repeating.isActiveOnDate(time.toLocalDate());
        }

        return true;
    }

    /**
     * Emits the intent while it stays valid; otherwise it saves the intent for the date and
     * completes empty. Without both earliest and latest departure times for the trigger date, the
     * intent passes unchecked.
     */
    private MaybeSource<? extends VibeJourneyIntent> validateIntent(GeoCoordinates coords, LocalDateTime triggeredAt, LocalDate date, VibeJourneyIntent intent) {
        LocalDate triggeredDate = triggeredAt.toLocalDate();
        LocalDateTime departureTime = resolveScheduledTime(intent.getDepartureScheduling(), intent.getRepeating(), triggeredDate, TimeBound.EARLIEST);
        LocalDateTime scheduledEndTime = resolveScheduledTime(intent.getDepartureScheduling(), intent.getRepeating(), triggeredDate, TimeBound.LATEST);

        InvalidationReason reason = InvalidationReason.NOT_VALIDATED;

        if (departureTime != null && scheduledEndTime != null) {
            // Without an arrival time, a time window ends at its start plus twice its length, so a
            // window of 08:00–08:30 ends at 09:00. Any other departure type ends at its latest
            // departure time.
            LocalDateTime endTime = resolveScheduledTime(intent.getArrivalScheduling(), intent.getRepeating(), triggeredDate, TimeBound.LATEST);
            if (endTime == null) {
                Scheduling departureScheduling = intent.getDepartureScheduling();
                if (departureScheduling != null && departureScheduling.getType() == SchedulingType.TIME_WINDOW) {
                    Duration windowDuration = Duration.between(departureTime, scheduledEndTime);
                    endTime = departureTime.plus(windowDuration.multipliedBy(2));
                } else {
                    endTime = scheduledEndTime;
                }
            }

            if (triggeredAt.isAfter(endTime)) {
                reason = InvalidationReason.INVALIDATED_TIME_WINDOW_ENDED;
            } else if (triggeredAt.isAfter(departureTime.minus(DEPARTURE_MARGIN))) {

                LocalDate triggerDate = triggeredAt.toLocalDate();
                boolean unreachable = false;

                Place departurePoi = intent.getDeparturePoi();
                if (departurePoi != null) {
                    LocalDateTime depTime = resolveScheduledTime(intent.getDepartureScheduling(), intent.getRepeating(), triggerDate, TimeBound.LATEST);
                    if (depTime != null && depTime.isAfter(triggeredAt)) {
                        Duration timeToDep = Duration.between(triggeredAt, depTime);
                        // Required speed is straight-line metres divided by seconds left: 10000 m
                        // with 100 s left needs 100 m/s, which is above the threshold. The test
                        // runs only while the departure is still ahead.
                        double requiredSpeed = GeoUtils.haversineMeters(coords, departurePoi.getLocation()) / (timeToDep.toMillis() / 1000.0);
                        if (requiredSpeed > HIGH_SPEED_THRESHOLD_MPS) {
                            unreachable = true;
                        }
                    }
                }

                Place arrivalPoi = intent.getArrivalPoi();
                if (!unreachable && arrivalPoi != null) {
                    LocalDateTime arrTime = resolveScheduledTime(intent.getArrivalScheduling(), intent.getRepeating(), triggerDate, TimeBound.LATEST);
                    if (arrTime != null) {
                        // An arrival time not after the trigger time counts as unreachable
                        // outright.
                        if (!arrTime.isAfter(triggeredAt)) {
                            unreachable = true;
                        } else {
                            Duration timeToArr = Duration.between(triggeredAt, arrTime);
                            double requiredSpeed = GeoUtils.haversineMeters(coords, arrivalPoi.getLocation()) / (timeToArr.toMillis() / 1000.0);
                            if (requiredSpeed > HIGH_SPEED_THRESHOLD_MPS) {
                                unreachable = true;
                            }
                        }
                    }
                }

                if (unreachable) {
                    reason = InvalidationReason.INVALIDATED_UNREACHABLE;
                }
            }

            // Once the departure has begun, a valid intent is invalidated within
            // NEARBY_DISTANCE_METERS of the arrival place, or when the remaining distance is at
            // most 30% of the departure-to-arrival distance. On a 10000 m journey, 2500 m left
            // gives 25% and invalidates it, while 4000 m left keeps it.
            if (reason == InvalidationReason.NOT_VALIDATED) {
                Place departurePoi = intent.getDeparturePoi();
                if (departurePoi != null) {
                    Place arrivalPoi = intent.getArrivalPoi();
                    if (arrivalPoi != null) {
                        GeoCoordinates departureCoords = departurePoi.getLocation();
                        GeoCoordinates arrivalCoords = arrivalPoi.getLocation();

                        if (departureTime.isBefore(triggeredAt)) {
                            double totalDist = GeoUtils.haversineMeters(coords, arrivalCoords);
                            double journeyDist = GeoUtils.haversineMeters(arrivalCoords, departureCoords);

                            if (totalDist <= NEARBY_DISTANCE_METERS) {
                                reason = InvalidationReason.INVALIDATED_ARRIVED_AT_DESTINATION;
                            } else if ((GeoUtils.haversineMeters(coords, arrivalCoords) / journeyDist) * 100.0 <= 30.0) {
                                reason = InvalidationReason.INVALIDATED_DISTANCE_FROM_DESTINATION;
                            }
                        }
                    }
                }
            }
        }

        // Copied to an effectively final local so the lambda can capture it; the save completes
        // before the Maybe emits or completes.
        InvalidationReason finalReason = reason;
        return (InvalidationReason.NOT_VALIDATED == finalReason ? Completable.complete() : journeyStore.saveIntentForDate(intent, date))
            .andThen(Maybe.create(emitter -> {
                if (InvalidationReason.NOT_VALIDATED == finalReason) {
                    emitter.onSuccess(intent);
                } else {
                    emitter.onComplete();
                }
            }));
    }

    /**
     * Picks a time window's start (EARLIEST) or end (LATEST) in resolveScheduledTime; other
     * scheduling types ignore it.
     */
    private enum TimeBound {
        EARLIEST, LATEST
    }

    /**
     * True only when the time lies between the resolved earliest departure and latest arrival,
     * both ends inclusive. An intent with neither time resolved is never within schedule.
     */
    private boolean isWithinSchedule(LocalDateTime time, VibeJourneyIntent intent) {
        LocalDate date = time.toLocalDate();

        LocalDateTime departureTime = resolveScheduledTime(intent.getDepartureScheduling(), intent.getRepeating(), date, TimeBound.EARLIEST);
        if (departureTime != null && time.isBefore(departureTime)) {
            return false;
        }

        LocalDateTime arrivalTime = resolveScheduledTime(intent.getArrivalScheduling(), intent.getRepeating(), date, TimeBound.LATEST);
        if (arrivalTime != null && time.isAfter(arrivalTime)) {
            return false;
        }

        if (departureTime == null && arrivalTime == null) {
            return false;
        }

        return true;
    }

    private static LocalDateTime resolveScheduledTime(
        Scheduling scheduling, VibeRepeating masterRepeating, LocalDate date, TimeBound bound) {

        // Only a timestamp schedule can resolve without the intent's repeating rule being active
        // on the date; such a schedule counts only when its own zone puts it on that date.
        if (scheduling == null ||
            (scheduling.getType() != SchedulingType.TIMESTAMP &&
                (masterRepeating == null || !masterRepeating.isActiveOnDate(date)))) {
            return null;
        }

        LocalTime time = null;
        ZoneId zoneId = null;

        switch (scheduling.getType()) {
            case TIMESTAMP:
                if (scheduling instanceof VibeTimestampScheduling) {
                    VibeTimestampScheduling ts = (VibeTimestampScheduling) scheduling;
                    LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(ts.getTimestamp()), ts.getZoneId());
                    return date.equals(dateTime.toLocalDate()) ? dateTime : null;
                }
                return null;
            case LOCAL_TIME:
                if (scheduling instanceof VibeLocalTimeScheduling) {
                    VibeLocalTimeScheduling ls = (VibeLocalTimeScheduling) scheduling;
                    time = ls.getTimeOfDay();
                    zoneId = ls.getZoneId();
                } else {
                    return null;
                }
                break;
            case TIME_WINDOW:
                if (scheduling instanceof VibeTimeWindowScheduling) {
                    VibeTimeWindowScheduling ws = (VibeTimeWindowScheduling) scheduling;
                    time = (TimeBound.EARLIEST == bound) ? ws.getLocalTimeWindowStart() : ws.getLocalTimeWindowEnd();
                    zoneId = ws.getZoneId();
                } else {
                    return null;
                }
                break;
            default:
                return null;
        }

        // Keeps the wall-clock time in the schedule's zone without converting to the system zone.
        // A time inside a daylight-saving gap is shifted forward.
        return ZonedDateTime.of(date, time, zoneId).toLocalDateTime();
    }

    public final boolean isStarted() {
        synchronized (this) {
            return started;
        }
    }

    /**
     * Forced processing skips the accuracy check, so even a coarse last known fix is evaluated.
     * Errors are discarded, and nothing happens before start or after stop.
     */
    public final void processLastLocation() {
        if (isStarted()) {
            subscriptions.add(locationProvider.lastKnownLocation()
                .flatMapCompletable(location -> processLocation(location, true))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> {},
                    err -> {}));
        }
    }

    /**
     * Does nothing if already started. Each bookmark-count and POI-id emission re-runs
     * processLastLocation.
     */
    public final void start() {
        synchronized (this) {
            if (started) return;
            started = true;

            subscriptions.add(journeyStore.observeBookmarkCount()
                .flatMapCompletable(ignored -> Completable.fromAction(this::processLastLocation))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> {},
                    err -> {}));

            subscriptions.add(poiProvider.observeIds()
                .flatMapCompletable(ignored -> Completable.fromAction(this::processLastLocation))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> {},
                    err -> {}));

            // Passes only fixes with accuracy strictly below config.getFirstCount(), and
            // concatMapCompletable handles them one after another.
            subscriptions.add(locationProvider.locationFlow()
                .filter(location -> location.hasAccuracy() && location.getAccuracy() < config.getFirstCount())
                .concatMapCompletable(this::handleLocation)
                .onErrorResumeNext(err -> Completable.complete())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> {},
                    e -> {}));
            // Calling isStarted from here re-enters the monitor already held, which Java allows.
            processLastLocation();
        }
    }

    public final void stop() {
        synchronized (this) {
            if (started) {
                // clear disposes every subscription, which also returns a held permit, but keeps
                // the container usable for a later start.
                subscriptions.clear();
                started = false;
            }
        }
    }
}
