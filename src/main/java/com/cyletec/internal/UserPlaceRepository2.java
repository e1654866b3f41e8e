/*
 * Implements the user place repository over a backend client whose responses carry an error list,
 * a reverse geocoder, and a local DAO that caches places, block labels and entry-state routes.
 * Backend place objects become stored records through toPlaceRecord, and stored records become
 * domain UserPlace values through toUserPlace. Each backend mutation checks the response errors,
 * stores what the backend returned, then runs syncPlaces, which clears the cached places and
 * refills them from a full backend query. Reads come from the DAO, and observeState merges a
 * one-off snapshot with a live stream that rejoins entry states with places on every route change.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.PlaceDetectionDetails;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.UserPlaceEntryState;
import com.cyletec.model.domain.place.UserPlaceLabel;
import com.cyletec.model.domain.place.UserPlaceSource;
import com.cyletec.model.domain.place.UserPlaceState;
import com.cyletec.model.domain.place.command.BlockReason;
import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.cyletec.model.domain.place.command.UserPlaceUpdate;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class UserPlaceRepository2 implements UserPlaceRepository {

    private final PlaceGraphqlApi apiClient;
    private final ReverseGeocodeApi geocoder;
    private final PlaceRepository placeDao;
    private final ObjectMapper mapper;
    /**
     * Supplies the epoch millisecond timestamp that blockPlace records in the block details.
     */
    private final Clock userSession;

    /**
     * Shared state stream. replay(1).refCount() connects on the first subscriber, disconnects when
     * the last one leaves, and replays the latest state to late subscribers.
     */
    private final Flowable<UserPlaceState> states;

    // ---------- Mappings
    private UserPlace toUserPlace(UserPlace3 c) {
        // A stored record without a category gets null detection details; otherwise only the
        // category's radius is carried over.
        return new UserPlace.Builder()
                .withId(c.getPlaceId())
                .atLocation(c.getCoordinates())
                .withName(c.getName())
                .withAddress(c.getAddress())
                .fromSource(c.getSource())
                .withDetectionDetails(c.getCategory() == null ? null : new PlaceDetectionDetails(c.getCategory().getRadius()))
                .withPoiReference(c.getPoiReference())
                .withLabels(c.getLabels())
                .build();
    }

    /**
     * A missing name becomes an empty string so the stored record holds no null there; latitude
     * and longitude are packed into one GeoCoordinates.
     */
    public final UserPlace3 toPlaceRecord(UserPlace2 c) {
        return new UserPlace3(
                c.getId(),
                new GeoCoordinates(c.getLatitude(), c.getLongitude()),
                null == c.getName() ? "" : c.getName(),
                c.getSource(),
                c.getAddress(),
                c.getPlaceDetectionDetails(),
                c.getPoi(),
                c.getLabels()
        );
    }

    /**
     * Pairs the place id with the block reason's string form from EnumJson and the block
     * timestamp; used by blockPlace.
     */
    private BlockEntity toBlockRecord(UserPlace2 c, BlockDetails bd) {
        return new BlockEntity(
                c.getId(),
                EnumJson.enumToString(bd.getReason()),
                bd.getTimestamp()
        );
    }

    /**
     * Builds the same record as toBlockRecord; used by syncPlaces.
     */
    private BlockEntity toBlockEntity(UserPlace2 c, BlockDetails bd) {
        return new BlockEntity(
                c.getId(),
                EnumJson.enumToString(bd.getReason()),
                bd.getTimestamp()
        );
    }

    /**
     * Entry state for a place, with creation time, score and presence copied from the stored
     * record.
     */
    private UserPlaceEntryState toEntryState(UserPlace c, EntryStateRecord e) {
        return new UserPlaceEntryState.Builder(c)
                .createdAt(e.getCreatedAt())
                .withScore(e.getScore())
                .presentAtPlace(e.isPresentAtPlace())
                .build();
    }

    /**
     * Same result as toEntryState with the arguments swapped, matching the order available in the
     * state stream's lambda.
     */
    private UserPlaceEntryState toEntryStateReversed(EntryStateRecord e, UserPlace c) {
        return new UserPlaceEntryState.Builder(c)
                .createdAt(e.getCreatedAt())
                .withScore(e.getScore())
                .presentAtPlace(e.isPresentAtPlace())
                .build();
    }

    /**
     * Stores only the place id, not the whole place, so reading it back needs a join with the
     * stored places by id.
     */
    private EntryStateRecord toEntryRecord(UserPlaceEntryState c) {
        return new EntryStateRecord(c.getUserPlace().getId(), c.getScore(), c.atUserPlace(), c.getCreatedAt());
    }

    // ---------- Construction
    public UserPlaceRepository2(
            @NonNull final PlaceGraphqlApi apiClient,
            @NonNull final ReverseGeocodeApi reverseGeocodeApi,
            @NonNull final PlaceRepository placeDao,
            @NonNull final ObjectMapper mapper,
            @NonNull final Clock userSession
    ) {
        this.apiClient = apiClient;
        this.geocoder = reverseGeocodeApi;
        this.placeDao = placeDao;
        this.mapper = mapper;
        this.userSession = userSession;

        // Both inner subscriptions are made per connection, and emitter.serialize lets them emit
        // from different computation threads without overlapping onNext calls.
        this.states = Flowable.<UserPlaceState>create(emitter -> {
            final var disposables = new CompositeDisposable();
            final var serialized = emitter.serialize();

            // Emits one full snapshot first, so a subscriber gets a state even before any route
            // changes.
            disposables.add(getState()
                    .subscribeOn(Schedulers.computation())
                    .subscribe(serialized::onNext, serialized::onError));

            // For each route list, the current place list is read once and each entry is matched
            // to its place by id; entries with no matching place are dropped, e.g. three routes
            // where one place is missing give a state of two entries, and distinctUntilChanged
            // then skips a list equal to the previous one.
            disposables.add(placeDao.observeRoutes()
                    .flatMapSingle(entries ->
                            placeDao.observePlaces().firstOrError().flatMap(places ->
                                    Observable.fromIterable(entries).flatMapMaybe(entryState ->
                                            Maybe.fromOptional(
                                                    places.stream()
                                                            .filter(it -> it.getPlaceId().equals(entryState.getId()))
                                                            .findFirst()
                                            ).map(this::toUserPlace).map(place -> toEntryStateReversed(entryState, place))
                                    ).toList()
                            )
                    )
                    .distinctUntilChanged()
                    .map(states -> new UserPlaceState(states))
                    .subscribeOn(Schedulers.computation())
                    .subscribe(serialized::onNext, serialized::onError));

            // Runs when the last refCount subscriber leaves; clear disposes both inner
            // subscriptions.
            emitter.setDisposable(Disposable.fromAction(disposables::clear));
        }, BackpressureStrategy.LATEST).replay(1).refCount();

    }

    @Override
    public final Observable<UserPlaceState> observeState() {
        // All subscribers share one connection, and replay(1) gives each late subscriber the
        // latest state first.
        return states.toObservable();
    }

    @Override
    public final Single<UserPlaceState> getState() {
        // Builds a state from every cached place, giving places with no stored route a default
        // entry state via getEntryState.
        return placeDao.getPlaces()
                .flatMapObservable(Observable::fromIterable)
                .map(this::toUserPlace)
                .flatMapSingle(this::getEntryState)
                .toList()
                .map(UserPlaceState::new);
    }

    // ---------- Repository
    @Override
    public final Completable deleteAll() {
        return placeDao.clearPlaces();
    }

    @Override
    public final Completable deletePlaces(@NonNull Collection<String> placeIds) {
        // fromCallable defers reading placeIds to subscription, and a null collection yields an
        // empty Maybe, so nothing is deleted.
        return Maybe.fromCallable(() -> placeIds)
                .flatMapCompletable(placeDao::deletePlacesByIds);
    }

    @Override
    public final Flowable<List<UserPlace>> observePlaces() {
        // A failed sync is swallowed so cached places are still emitted offline; the list is
        // re-emitted after each DAO change, mapped in order by concatMapSingle.
        return syncPlaces()
                .onErrorComplete()
                .andThen(placeDao.observePlaces()
                        .concatMapSingle(places ->
                                Observable.fromIterable(places).map(this::toUserPlace).toList()
                        ));
    }

    @Override
    public final Maybe<UserPlace> getCurrentPlace() {
        // Returns the first place labelled HOME, or completes empty if there is none.
        return placeDao.findPlacesByLabel(UserPlaceLabel.HOME)
                .flatMapObservable(Observable::fromIterable)
                .firstElement()
                .map(this::toUserPlace);
    }

    @Override
    public final Single<List<UserPlace>> getAllPlaces() {
        // Triggers a backend sync on every call, then takes the first cached list emitted after
        // it.
        return observePlaces().firstOrError();
    }

    @Override
    public final Maybe<UserPlace> findPlace(@NonNull final String placeId) {
        return placeDao.findPlace(placeId).map(this::toUserPlace);
    }

    @Override
    public final Single<List<UserPlace>> findPlacesByIds(@NonNull final Collection<String> placeIds) {
        return placeDao.findPlacesByIds(placeIds)
                .flatMapObservable(Observable::fromIterable)
                .map(this::toUserPlace).toList();
    }

    @Override
    public final Single<List<UserPlace>> findPlaces(@NonNull final BoundingBox bounds) {
        // The dao expects the arguments in this order: south-west lat, south-west lon, north-east
        // lat, north-east lon.
        return placeDao.findPlacesInArea(bounds.getSouthWestCorner().getLat(), bounds.getSouthWestCorner().getLon(),
                        bounds.getNorthEastCorner().getLat(), bounds.getNorthEastCorner().getLon())
                .flatMapObservable(Observable::fromIterable)
                .map(this::toUserPlace).toList();
    }

    @Override
    public final Completable saveEntryStates(@NonNull final Collection<UserPlaceEntryState> states) {
        Arrays.toString(states.toArray());
        // Converts every state to a route record and inserts them in one batch; an empty
        // collection inserts an empty list.
        return Observable.fromIterable(states)
                .map(this::toEntryRecord)
                .toList()
                .flatMapCompletable(placeDao::insertRoutes);
    }

    @Override
    public final Completable unblockPlace(@NonNull String placeId, @NonNull BlockReason reason) {
        // An id with no cached place gives an empty Maybe, so the returned Completable completes
        // without calling the backend.
        return findPlace(placeId).flatMapCompletable(place -> {
            if (place != null
                    && place.getPoiReference() != null
                    && place.getSource() == UserPlaceSource.USER) {
                // user place, should remove from backend and database
                return deleteUserPlace(placeId);

            } else {
                // non-user place, should block anyway
                return blockPlace(placeId, reason);
            }
        });
    }

    @Override
    public final Single<UserPlace> updatePlace(@NonNull UserPlaceUpdate request) {

        // The first backend error becomes an IOException, and a null updated place gives an empty
        // Maybe that switchIfEmpty turns into IllegalStateException; on success the record is
        // stored, a full sync runs, and the returned place is built from the response record, not
        // re-read from the cache.
        return apiClient.fetchPlaceAttributes(new UpdatePlaceRequest(mapper, request))
                .flatMapMaybe(response -> {
                    if (response.getErrors().size() > 0) {
                        final var maybeError = response.getErrors().get(0);
                        return Maybe.error(new IOException(maybeError.getMessage()));

                    } else {
                        return Maybe.fromCallable(response::getUpdateUserPlace);
                    }
                })
                .map(this::toPlaceRecord)
                .switchIfEmpty(Single.error(new IllegalStateException("Unexpected " +
                        "error, call to update place successful, but resulting place not " +
                        "returned")))
                .flatMap(c -> placeDao.insertPlaces(c).andThen(syncPlaces()).andThen(Single.just(toUserPlace(c))));
    }

    @Override
    public final Single<UserPlace> createPlace(@NonNull UserPlaceCreate request) {
        // Same error and empty handling as updatePlace, using the new place from the response,
        // followed by storing, a full sync and mapping.
        return apiClient.fetchPlaceReviews(new UserPlaceMutation(mapper, request))
                .flatMapMaybe(response -> {
                    if (response.getErrors().size() > 0) {
                        final var maybeError = response.getErrors().get(0);
                        return Maybe.error(new IOException(maybeError.getMessage()));

                    } else {
                        return Maybe.fromCallable(response::getNewUserPlace);
                    }
                })
                .map(this::toPlaceRecord)
                .switchIfEmpty(Single.error(new IllegalStateException("Unexpected " +
                        "error, call to create place successful, but resulting place not " +
                        "returned")))
                .flatMap(c -> placeDao.insertPlaces(c).andThen(syncPlaces()).andThen(Single.just(toUserPlace(c))));
    }

    @Override
    public final Single<Address> getAddress(@NonNull GeoCoordinates coordinates) {
        // The geocoder takes latitude then longitude; the response's address becomes the result.
        return geocoder.reverseGeocode(coordinates.getLat(), coordinates.getLon())
                .map(AddressResponse::getAddress);
    }

    @Override
    public final Single<UserPlaceEntryState> getEntryState(@NonNull UserPlace c) {
        // A place without a stored route still yields a state, built from the place alone with the
        // builder's defaults.
        return placeDao.findRoute(c.getId()).map(e -> toEntryState(c, e))
                .switchIfEmpty(Single.just(new UserPlaceEntryState.Builder(c).build()));
    }

    @Override
    public final Completable blockPlace(@NonNull String id, @NonNull BlockReason r) {
        // The block time is read when blockPlace is called, not when the returned Completable is
        // subscribed.
        return apiClient.fetchPlaceSummary(new BlockUserPlaceMutation(id, new BlockDetails(r, userSession.getEpochMillis())))
                .flatMapMaybe(response -> {
                    if (response.getErrors().size() > 0) {
                        final var maybeError = response.getErrors().get(0);
                        return Maybe.error(new IOException(maybeError.getMessage()));

                    } else {
                        // An empty response becomes IllegalArgumentException; otherwise the
                        // returned place is stored, a block label is inserted only when it carries
                        // block details, and a full sync follows.
                        return Maybe.fromCallable(response::getBlockUserPlace);
                    }
                })
                .switchIfEmpty(Single.error(new IllegalArgumentException("User place to block not found")))
                .flatMapCompletable(place ->
                        placeDao.insertPlaces(toPlaceRecord(place))
                                .andThen(Maybe.fromCallable(place::getBlockDetails))
                                .map(d -> toBlockRecord(place, d))
                                .flatMapCompletable(placeDao::insertLabels)
                )
                .andThen(syncPlaces());
    }

    /**
     * Deletes on the backend first; only when it reports no errors is the place removed locally
     * and the cache resynced.
     */
    private Completable deleteUserPlace(@NonNull String placeId) {
        // Deletion only reports errors, no resulting place is expected
        return apiClient
                .fetchPlaceDetails(new DeleteUserPlaceMutation(placeId))
                .flatMapCompletable(response -> {
                    if (response.getErrors().size() > 0) {
                        final var maybeError = response.getErrors().get(0);
                        return Completable.error(new IOException(maybeError.getMessage()));

                    } else {
                        return Completable.complete();
                    }
                })
                .andThen(placeDao.deletePlace(placeId))
                .andThen(syncPlaces());
    }

    /**
     * A backend error fails before removeAll, so the cache is left as it was; otherwise every
     * cached place is removed and each returned place is inserted, with its block label when it
     * has block details.
     */
    public final Completable syncPlaces() {
        // Replaces the cached places with the ones returned by the backend
        return apiClient.searchPlaces(UserPlacesQuery.INSTANCE)
                .flatMap(response -> {
                    if (response.getErrors().size() > 0) {
                        final var maybeError = response.getErrors().get(0);
                        return Single.error(new IOException(maybeError.getMessage()));

                    } else {
                        // removeAll completes before the list is emitted, so the inserts start
                        // only after the clearing is done.
                        return placeDao.removeAll().andThen(Single.just(response.getUserPlaces()));
                    }
                })
                .flatMapObservable(Observable::fromIterable)
                .flatMapCompletable(place ->
                        placeDao.insertPlaces(toPlaceRecord(place))
                                .andThen(Maybe.fromCallable(place::getBlockDetails))
                                .map(d -> toBlockEntity(place, d))
                                .flatMapCompletable(placeDao::insertLabels)
                );
    }
}
