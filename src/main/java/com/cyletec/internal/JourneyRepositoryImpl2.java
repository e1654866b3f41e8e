/*
 * Keeps journeys, their legs and bookmarks in a local DAO in step with a remote bookmark API, and
 * converts between stored rows and the domain builders. Writes go from domain object to row
 * constructors to DAO inserts, with each parent row stored before its legs and each leg numbered
 * by its list position. Reads go from DAO rows through toJourney, toLegs and toTransitDetails back
 * to domain objects, sorted again by the stored position. Several bookmark reads first call
 * refreshIfExpired, which may start the shared server refresh that clearAll keeps in
 * refreshCompletable under this object's lock.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.journey.VibeLegIntent;
import com.cyletec.model.domain.journey.VibeTransitDetails;
import com.cyletec.model.domain.mobility.TrafficSeverity;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import retrofit2.HttpException;

public class JourneyRepositoryImpl2 implements VibeJourneyRepository {
    /**
     * Holds the server refresh that is currently running, built by clearAll; it is read and
     * written only while synchronized on this, and it is set back to null once that refresh
     * terminates.
     */
    private Completable refreshCompletable;
    private final JourneyBookmarkApi journeyApi;
    private final JourneyDao journeyDao;
    /**
     * Change stream for the journey and journey_leg tables, built once in the constructor;
     * observeBookmarkCount returns it.
     */
    private final Flowable<Long> legChanges;
    private final EntryRepository transitDetailsDao;
    /**
     * Change stream for the journey and journey_bookmark tables; observeJourneyCount returns it.
     */
    private final Flowable<Long> bookmarkChanges;

    /**
     * Runs after the API has created the bookmark. The journey is saved only if the DAO lacks it,
     * then the bookmark row is inserted with its flag false, and the emitted bookmark is built
     * from the server's id and timestamp. If either step fails, nothing is emitted.
     */
    private SingleSource<VibeJourneyBookmark> createBookmark(JourneyIntent journeyIntent) {
        return syncJourney(journeyIntent.getIntent())
                .andThen(journeyDao.insertJourneys(new BookmarkRow(journeyIntent.getId(), journeyIntent.getCreatedTimestamp(), false, journeyIntent.getIntent().getId())))
                .andThen(Single.just(new VibeJourneyBookmark.Builder(journeyIntent.getIntent()).withId(journeyIntent.getId()).createdAt(journeyIntent.getCreatedTimestamp()).build()));
    }

    /**
     * Used during a server refresh for each returned bookmark. The journey is always saved again,
     * because unlike createBookmark there is no hasJourney check, and the bookmark row follows.
     */
    private CompletableSource syncBookmark(HashSet hashSet, JourneyIntent journeyIntent) {
        VibeJourney intent = journeyIntent.getIntent();
        // Deferred so the BookmarkRow is built and inserted only after the journey and its legs
        // are stored.
        return saveJourneys(intent.getConfidence(), intent).andThen(Completable.defer(() -> {
            JourneyDao dao = this.journeyDao;
            String id = journeyIntent.getId();
            String journeyId = journeyIntent.getIntent().getId();
            Instant createdTimestamp = journeyIntent.getCreatedTimestamp();
            // The set is a snapshot of the stored ids, taken once before the refresh starts. For
            // example, if the DAO held ids {a, b}, server bookmark b gets true and new bookmark c
            // gets false.
            boolean contains = hashSet.contains(journeyIntent.getId());
            return dao.insertJourneys(new BookmarkRow(id, createdTimestamp, contains, journeyId));
        }));
    }

    private Completable saveLegIntent(String intentId, VibeLegIntent vibeLegIntent, Integer index) {
        // countEvents inserts the leg row with its list position. The Long it emits becomes the
        // third TransitDetails argument, whereas saveLegs passes the leg id as the second argument
        // instead.
        return this.journeyDao.countEvents(new RouteLeg(intentId, vibeLegIntent.getTransitMode(), vibeLegIntent.getDeparturePoi(), vibeLegIntent.getDepartureScheduling(), vibeLegIntent.getArrivalPoi(), vibeLegIntent.getArrivalScheduling(), vibeLegIntent.getAttributes(), vibeLegIntent.getConfidence(), index.intValue())).flatMapCompletable(l -> {
            // Legs without transit details stop after their leg row.
            if (vibeLegIntent.getTransitDetails() == null) {
                return Completable.complete();
            }
            return this.transitDetailsDao.save(new TransitDetails(Objects.requireNonNull(vibeLegIntent.getTransitDetails()), null, l));
        });
    }

    /**
     * The Boolean comes from hasJourney: true means the journey is already stored and nothing is
     * written, false saves it with its own confidence.
     */
    private CompletableSource saveJourneyIfChanged(VibeJourney vibeJourney, Boolean bool) {
        if (bool.booleanValue()) {
            return Completable.complete();
        }
        return saveJourneys(vibeJourney.getConfidence(), vibeJourney);
    }

    /**
     * The intent row goes in first, then its legs in order, so the legs are written after their
     * parent row exists.
     */
    private CompletableSource saveJourneyIntent(Confidence confidence, VibeJourneyIntent vibeJourneyIntent) {
        return this.journeyDao.insertPlaces(new Journey(vibeJourneyIntent.getId(), vibeJourneyIntent.getSourceId(), vibeJourneyIntent.getSourceName(), vibeJourneyIntent.getDeparturePoi(), vibeJourneyIntent.getDepartureScheduling(), vibeJourneyIntent.getViaPois(), vibeJourneyIntent.getArrivalPoi(), vibeJourneyIntent.getArrivalScheduling(), vibeJourneyIntent.getRepeating(), confidence, false, null, vibeJourneyIntent.getAttributes())).andThen(saveLegIntents(vibeJourneyIntent.getId(), vibeJourneyIntent.getLegs()));
    }

    @Override
    public final Completable saveIntents(Confidence confidence, VibeJourneyIntent... vibeJourneyIntentArr) {
        // A null or empty varargs array completes at once without touching the DAO.
        if (vibeJourneyIntentArr == null || vibeJourneyIntentArr.length == 0) {
            return Completable.complete();
        }
        // flatMapCompletable subscribes to every intent's save without waiting, so separate
        // intents may be written in any order. If one fails, the whole Completable fails.
        return Observable.fromArray(vibeJourneyIntentArr).observeOn(Schedulers.io()).flatMapCompletable(vibeJourneyIntent -> saveJourneyIntent(confidence, vibeJourneyIntent));
    }

    @Override
    public final Completable saveIntent(VibeJourneyIntent vibeJourneyIntent) {
        // Uses the intent's own confidence, unlike saveIntents callers who pass one for all.
        return saveIntents(vibeJourneyIntent.getConfidence(), vibeJourneyIntent);
    }

    @Override
    public final Completable saveIntentForDate(VibeJourneyIntent vibeJourneyIntent, LocalDate localDate) {
        // Only writes the date entry with a fixed true flag; the intent itself must already be
        // stored by saveIntent or saveIntents.
        return this.journeyDao.saveJourneyDate(vibeJourneyIntent.getId(), true, localDate);
    }

    @Override
    public final Completable deleteJourney(String bookmarkId) {
        // When countLegs reports 0, the Maybe is empty and the method completes without calling
        // the API. Otherwise the bookmark is deleted remotely and locally, then
        // cleanupRemovedJourneys runs, and any error in either step is swallowed, so callers
        // always see completion.
        return this.journeyDao.countLegs(bookmarkId).filter(i -> i > 0)
                .flatMapCompletable(i ->
                        removeJourney(bookmarkId)
                        .andThen(Completable.defer(this::cleanupRemovedJourneys))
                        .onErrorComplete());
    }

    @Override
    public final Maybe<VibeJourneyBookmark> getBookmark(long id) {
        // getPrimary supplies the bookmark id and timestamp and getSecondary supplies the journey,
        // so one joined row yields one bookmark.
        return this.journeyDao.findLegById(id).map(row -> toBookmark(row.getPrimary(), toJourney(row.getSecondary())));
    }

    @Override
    public final Single<List<VibeJourneyBookmark>> getAllBookmarks() {
        // After a possible refresh, each stored bookmark row is paired with its journey through
        // getJourney. A row whose journey is not found yields an empty Maybe and is silently left
        // out of the list.
        return refreshIfExpired()
                .andThen(journeyDao.getAllJourneys())
                .flatMapObservable(Observable::fromIterable)
                .flatMapMaybe(bookmarkRow ->
                        Maybe.just(bookmarkRow)
                        .flatMap(row -> getJourney(row.getJourneyId()), JourneyRepositoryImpl2.this::toBookmark))
                .toList();
    }

    @Override
    public final Single<List<VibeJourney>> getJourneysInRange(long from, long to) {
        // Each row in the range is mapped through toJourney, so a row without a current snapshot
        // makes the whole Single fail.
        return this.journeyDao.findPoisBetween(from, to).flatMapObservable(Observable::fromIterable).map(JourneyRepositoryImpl2::toJourney).toList();
    }

    @Override
    public final Single<VibeJourneyBookmark> addBookmark(VibeJourney vibeJourney) {
        // The server's reply data, not the local journey, drives createBookmark, so the saved id
        // and timestamp are the ones the server returns.
        return this.journeyApi.createBookmark(new JourneyIntent("", vibeJourney, Instant.now())).map(DataResponse::getData).flatMap(this::createBookmark);
    }

    @Override
    public final Single<Set<String>> getJourneyIdsBetween(Instant instant, Instant instant2) {
        // Duplicate ids collapse in the HashSet.
        return this.journeyDao.findIdsBetween(instant, instant2).map(list -> new HashSet<>(list));
    }

    @Override
    public final Single<List<VibeJourneyIntent>> getIntentsForDate(LocalDate localDate) {
        return this.journeyDao.findJourneysOn(localDate).flatMapObservable(Observable::fromIterable).map(this::toJourneyIntent).toList();
    }

    @Override
    public final Single<List<VibeJourney>> getJourneysByIds(List<String> list) {
        // Ids with no stored journey simply produce no element, since the DAO query result is
        // mapped as is.
        return this.journeyDao.findPoisByIds(list).map(this::toJourneys);
    }

    @Override
    public final Maybe<VibeJourneyIntent> getIntent(String intentId) {
        return this.journeyDao.findJourney(intentId).map(this::toJourneyIntent);
    }

    @Override
    public final Single<List<VibeJourney>> getAllJourneys() {
        return this.journeyDao.getAllPois().flatMapObservable(Observable::fromIterable).map(JourneyRepositoryImpl2::toJourney).toList();
    }

    @Override
    public final Single<List<VibeJourneyBookmark>> getBookmarksForJourney(VibeJourney vibeJourney) {
        // Finds the ids linked to the journey, loads those rows joined with their journeys, and
        // builds one bookmark per row.
        return getIntentIdsForJourney(vibeJourney.getId()).flatMap(this.journeyDao::findLegsByIds).flatMapObservable(Observable::fromIterable).map(row -> toBookmark(row.getPrimary(), toJourney(row.getSecondary()))).toList();
    }

    @Override
    public final Single<List<VibeJourneyBookmark>> getBookmarksBetween(Instant instant, Instant instant2) {
        // Refreshes first, then keeps only the bookmarks whose journey id falls in the time range
        // (see bookmarksBetween).
        return refreshIfExpired().andThen(this.journeyDao.getAllJourneys().flatMap(list -> bookmarksBetween(instant, instant2, list)));
    }

    @Override
    public final Single<List<VibeJourneyIntent>> getIntentsByIds(List<String> list) {
        // Ids that findJourney does not find are dropped, so the list may be shorter than the
        // input.
        return Observable.fromIterable(list).flatMapMaybe(this.journeyDao::findJourney).map(this::toJourneyIntent).toList();
    }

    @Override
    public final Flowable<Long> observeJourneyCount() {
        // Shared stream; see the constructor for debounce and replay.
        return this.bookmarkChanges;
    }

    @Override
    public final Maybe<VibeJourneyBookmark> getBookmarkByJourneyId(String journeyId) {
        // The refresh finishes before the lookup; if no row matches, the Maybe completes empty.
        return refreshIfExpired().andThen(this.journeyDao.findLeg(journeyId).map(row -> toBookmark(row.getPrimary(), toJourney(row.getSecondary()))));
    }

    @Override
    public final Flowable<Long> observeBookmarkCount() {
        return this.legChanges;
    }

    @Override
    public final Maybe<VibeJourney> getJourney(String journeyId) {
        return this.journeyDao.findPoi(journeyId).map(JourneyRepositoryImpl2::toJourney);
    }

    @Override
    public final Completable clearAll() {
        // Locking on this guards only the check and the assignment; the network work starts later,
        // when the returned Completable is first subscribed.
        synchronized (this) {
            // concurrent callers share the refresh that is already running
            if (this.refreshCompletable == null) {
                // The chain fetches all server bookmarks, reads the cache-control max age, stores
                // every returned bookmark through syncBookmark, then calls deleteBefore with the
                // computed expiry. cache() makes all subscribers share one run and receive the
                // same completion or error.
                this.refreshCompletable =
                    this.journeyApi.getBookmarks()
                        .observeOn(Schedulers.io())
                        .flatMapCompletable(response -> {
                        // Cache-control drives expiry: with a max age of 60000 ms read at time T,
                        // expiresAt is T + 60000; without the header it stays 0.
                        final String header = response.headers().get("cache-control");
                        long expiresAtMillis = 0;
                        if (header != null) {
                          expiresAtMillis = System.currentTimeMillis() + CacheControl.parseHeader(header).getMaxAgeMillis();
                        }
                        final long expiresAt = expiresAtMillis;
                            // A null body turns the Maybe empty, which switchIfEmpty converts into
                            // an IllegalStateException.
                            return Maybe.<ListResponse2>fromCallable(() -> response.body())
                                .switchIfEmpty(Single.error(new IllegalStateException("Unexpected, missing response body")))
                                .map(ListResponse2::getData)
                                .observeOn(Schedulers.io())
                                .flatMapCompletable(journeyIntents ->
                                        journeyDao.getAllIds()
                                        .map(list -> new HashSet<>(list))
                                        .flatMapCompletable(
                                                hashSet -> Observable.fromIterable(journeyIntents)
                                                .flatMapCompletable(journeyIntent ->
                                                        syncBookmark(hashSet, (JourneyIntent) journeyIntent))))
                                .andThen(Completable.defer(() -> journeyDao.deleteBefore(expiresAt)));
                        }
                        ).onErrorResumeNext(throwable ->
                            journeyDao.deleteBefore(0L)
                                    .andThen(Completable.error(throwable)))
                        .cache()
                        .doAfterTerminate(() -> {
                            // Clearing the field lets the next call after this run has finished
                            // build a new refresh instead of replaying the cached result.
                            synchronized (this) {
                                refreshCompletable = null;
                            }
                        });
            }
            // Every caller within one run gets this same instance.
            return this.refreshCompletable;
        }
    }

    @Override
    public final Single<Set<String>> getIntentIdsForJourney(String journeyId) {
        return this.journeyDao.findIdsFor(journeyId).map(list -> new HashSet<>(list));
    }

    private VibeJourneyBookmark toBookmark(BookmarkRow bookmarkRow, VibeJourney vibeJourney) {
        return new VibeJourneyBookmark.Builder(vibeJourney).withId(bookmarkRow.getId()).createdAt(bookmarkRow.getCreatedTimestamp()).build();
    }

    public static VibeJourney toJourney(SelectionHolder selectionHolder) {
        // A row without a current snapshot throws NullPointerException here.
        JourneySnapshot journeyRowData = Objects.requireNonNull(selectionHolder.getCurrent());
        VibeJourney.Builder builder =
                new VibeJourney.Builder()
                        .withId(journeyRowData.getId())
                        .withDepartureFrom(journeyRowData.getDeparturePoi())
                        .withDepartureAt(journeyRowData.getPlannedDepartureTime(), journeyRowData.getActualDepartureTime(), journeyRowData.getDepartureZone())
                        .withArrivalTo(journeyRowData.getArrivalPoi())
                        .withArrivalAt(journeyRowData.getPlannedArrivalTime(), journeyRowData.getActualArrivalTime(), journeyRowData.getArrivalZone())
                        .asIntermodal(journeyRowData.isIntermodal())
                        .withConfidence(journeyRowData.getConfidence())
                        .withLegs(toLegs(selectionHolder.getItems()))
                        .withCustomAttributes(journeyRowData.getAttributes())
                        .withFares(journeyRowData.getFares());
        // Frequency info is optional and set only when stored.
        if (journeyRowData.getFrequencyInfo() != null) {
            builder.withFrequencyInfo(journeyRowData.getFrequencyInfo());
        }
        return builder.build();
    }

    private VibeJourneyIntent toJourneyIntent(ItemSelection itemSelection) {
        Journey journey = itemSelection.getSelected();
        // Legs come from toLegIntents, which restores their stored order; the other builder calls
        // copy fields from the stored Journey one to one.
        return new VibeJourneyIntent.Builder().withId(journey.getTitle()).withSource(journey.getSummary(), journey.getReason()).departingFrom(journey.getOrigin(), journey.getOriginScheduling()).travelingVia(journey.getStops()).arrivingTo(journey.getDestination(), journey.getDestinationScheduling()).withIntendedTravelLegs(toLegIntents(itemSelection.getItems())).withRepetition(journey.getRepeating()).withAttributes(journey.getExtras()).withConfidence(journey.getConfidence()).build();
    }

    /**
     * The per-leg Completables are gathered into a list and concatenated, so legs are written one
     * after another. For example, legs A, B, C get indexes 0, 1, 2 and are stored in that order.
     */
    private CompletableSource saveLegIntents(String intentId, List<VibeLegIntent> list) {
        if (list.isEmpty()) {
            return Completable.complete();
        }
        // legs are stored in list order, the position becomes the leg's index
        return Observable.fromIterable(list)
                .zipWith(Observable.range(0, list.size()),
                        (vibeLegIntent, index) -> saveLegIntent(intentId, vibeLegIntent, index))
                .toList()
                .flatMapCompletable(Completable::concat);
    }

    private Single<List<VibeJourneyBookmark>> bookmarksBetween(Instant instant, Instant instant2, List<BookmarkRow> list) {
        // The id set is read once, and then each row is tested against it; rows whose journey
        // cannot be loaded are dropped.
        return getJourneyIdsBetween(instant, instant2).flatMap(hashSet -> Observable.fromIterable(list).filter(bookmarkRow -> hashSet.contains(bookmarkRow.getJourneyId())).flatMapMaybe(bookmarkRow -> getJourney(bookmarkRow.getJourneyId()).map(journey -> toBookmark(bookmarkRow, journey))).toList());
    }

    private Completable saveJourneys(Confidence confidence, VibeJourney... vibeJourneyArr) {
        // An empty varargs array completes at once; the method takes an array, but callers in this
        // class pass a single journey.
        if (vibeJourneyArr.length == 0) {
            return Completable.complete();
        }
        // For each journey, the snapshot row goes in before its legs, and journeys are subscribed
        // to concurrently on the io scheduler.
        return Observable.fromArray(vibeJourneyArr)
                .observeOn(Schedulers.io())
                .flatMapCompletable(vibeJourney ->
                    this.journeyDao.insertPois(new JourneySnapshot(confidence, vibeJourney))
                    .andThen(saveLegs(vibeJourney.getId(), vibeJourney.getLegs())));
    }

    private CompletableSource saveLegs(String journeyId, List<VibeLeg> list) {
        if (list.isEmpty()) {
            return Completable.complete();
        }
        // Two deferred steps run in order: first every leg is written as VibeLegData with its list
        // index through updatePlaces, then the transit details of the legs that have them go in
        // one saveAll call. Deferring builds each list only at subscription time.
        return Completable.concatArray(Completable.defer(() -> Observable.fromIterable(list).zipWith(Observable.range(0, list.size()), (vibeLeg, index) -> new VibeLegData(vibeLeg, journeyId, index.intValue())).toList().flatMapCompletable(JourneyRepositoryImpl2.this.journeyDao::updatePlaces)), Completable.defer(() -> Observable.fromIterable(list).filter(vibeLeg -> vibeLeg.getTransitDetails() != null).map(vibeLeg -> new TransitDetails(Objects.requireNonNull(vibeLeg.getTransitDetails()), vibeLeg.getId(), null)).toList().flatMapCompletable(JourneyRepositoryImpl2.this.transitDetailsDao::saveAll)));
    }

    private Completable syncJourney(VibeJourney vibeJourney) {
        // Saves the journey only when hasJourney emits false.
        return this.journeyDao.hasJourney(vibeJourney.getId()).flatMapCompletable(bool -> saveJourneyIfChanged(vibeJourney, bool));
    }

    private static List toLegIntents(List list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        // Elements are cast to ConfigHolder and sorted by their config's index, ascending; for
        // example, stored indexes 2, 0, 1 come back as the legs at 0, 1, 2. An element of any
        // other type throws ClassCastException.
        return (List) list.stream().sorted(Comparator.comparingInt(t -> ((ConfigHolder) t).getConfig().getIndex())).map(s -> {
            RouteLeg routeLeg = ((ConfigHolder) s).getConfig();
            VibeLegIntent.Builder builder = new VibeLegIntent.Builder();
            if (routeLeg.getMode() != null) {
                builder.withModeOfTransport(routeLeg.getMode());
            }
            if (routeLeg.getOriginPoi() != null) {
                builder.departingFrom(routeLeg.getOriginPoi(), routeLeg.getOriginScheduling());
            }
            if (routeLeg.getDestinationPoi() != null) {
                builder.arrivingTo(routeLeg.getDestinationPoi(), routeLeg.getDestinationScheduling());
            }
            if (routeLeg.getConfidence() != null) {
                builder.withConfidence(routeLeg.getConfidence());
            }
            if (routeLeg.getAttributes() != null) {
                builder.withCustomAttributes(routeLeg.getAttributes());
            }
            // Each optional field above and this transit-details field are set only when non-null,
            // so the builder keeps its defaults for absent values.
            if (((ConfigHolder) s).getListener() != null) {
                builder.withTransitDetails(toTransitDetails(((ConfigHolder) s).getListener()));
            }
            return builder.build();
        }).collect(Collectors.toList());
    }

    private static List<VibeLeg> toLegs(List<SessionHolder> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        // Legs are sorted by the stored order value before mapping, so the result follows the
        // position saveLegs wrote.
        return list.stream()
                .sorted(Comparator.comparingInt(sessionHolder -> sessionHolder.getSession().getOrder()))
                .map(sessionHolder -> {
                    VibeLegData legData = sessionHolder.getSession();
                    // A missing confidence becomes Confidence.UNKNOWN.
                    VibeLeg.Builder builder = new VibeLeg.Builder()
                            .withId(legData.getId())
                            .withModeOfTransport(legData.getTransitMode())
                            .withDepartureFrom(legData.getDeparturePoi())
                            .withDepartureAt(legData.getPlannedDepartureTime(), legData.getActualDepartureTime(), legData.getDepartureTimeZone())
                            .withArrivalTo(legData.getArrivalPoi())
                            .withArrivalAt(legData.getPlannedArrivalTime(), legData.getActualArrivalTime(), legData.getArrivalTimeZone())
                            .withConfidence(Objects.requireNonNullElse(legData.getConfidence(), Confidence.UNKNOWN))
                            .withCustomAttributes(legData.getAttributes());
                    // Source is set only when both name and id are present.
                    if (legData.getSourceName() != null && legData.getSourceId() != null) {
                        builder.withSource(legData.getSourceName(), legData.getSourceId());
                    }
                    // A missing polyline becomes an empty shape, and the distance is passed only
                    // when stored.
                    if (legData.getDistance() == null) {
                        builder.withShape(Objects.requireNonNullElse(legData.getPolyline(), ""));
                    } else {
                        builder.withShape(Objects.requireNonNullElse(legData.getPolyline(), ""), legData.getDistance().intValue());
                    }
                    if (sessionHolder.getContext() != null) {
                        builder.withTransitDetails(toTransitDetails(sessionHolder.getContext()));
                    }
                    if (legData.getSharedMobilityDetails() != null) {
                        builder.withSharedMobilityDetails(legData.getSharedMobilityDetails());
                    }
                    if (legData.getFrequencyInfo() != null) {
                        builder.withFrequencyInfo(legData.getFrequencyInfo());
                    }
                    // Traffic is set if any of its three parts is present, with defaults for the
                    // rest; for example, a stored severity with no delay gives a delay of 0.
                    // getTrafficCongestions is read without a null check, so it must return a
                    // list.
                    if (legData.getTrafficDelay() != null || legData.getTrafficSeverity() != null || legData.getTrafficCongestions().size() > 0) {
                        builder.withTrafficDelay(Objects.requireNonNullElse(legData.getTrafficDelay(), 0L).longValue(), Objects.requireNonNullElse(legData.getTrafficSeverity(), TrafficSeverity.UNKNOWN), legData.getTrafficCongestions());
                    }
                    if (legData.getEnvironmentImpact() != null) {
                        builder.withEnvironmentImpact(legData.getEnvironmentImpact());
                    }
                    return builder.build();
                })
                .collect(Collectors.toList());
    }

    private List<VibeJourney> toJourneys(List<SelectionHolder> list) {
        return list.stream().map(JourneyRepositoryImpl2::toJourney).collect(Collectors.toList());
    }

    public JourneyRepositoryImpl2(JourneyBookmarkApi journeyBookmarkApi, JourneyDao journeyDao, EntryRepository transitDetailsDao, CountSource countSource) {
        this.journeyApi = journeyBookmarkApi;
        this.journeyDao = journeyDao;
        this.transitDetailsDao = transitDetailsDao;
        // Bursts of table changes within 500 ms collapse into one emission. replay(1) hands late
        // subscribers the last value, and refCount drops the upstream when the last subscriber
        // leaves and reconnects on the next subscription.
        this.legChanges = countSource.observeTables("journey", "journey_leg").debounce(500L, TimeUnit.MILLISECONDS).toFlowable(BackpressureStrategy.LATEST).replay(1).refCount();
        this.bookmarkChanges = countSource.observeTables("journey", "journey_bookmark").debounce(500L, TimeUnit.MILLISECONDS).toFlowable(BackpressureStrategy.LATEST).replay(1).refCount();
    }

    private static VibeTransitDetails toTransitDetails(TransitDetails transitDetails) {
        // Styling, icon, occupancy, messages, reservations and sections are always copied; the
        // fields below are added only when their key value is present.
        VibeTransitDetails.Builder builder = new VibeTransitDetails.Builder().withStyling(transitDetails.getColorInt(), transitDetails.getTextColorInt()).withIcon(transitDetails.getIconUri(), transitDetails.getIconShape()).withOccupancy(transitDetails.getFirstClassOccupancy(), transitDetails.getSecondClassOccupancy()).withServiceMessages(transitDetails.getServiceMessages()).withSeatReservations(transitDetails.getSeatReservations()).withSections(transitDetails.getSections());
        if (transitDetails.getTransportId() != null) {
            builder.withTransportId(transitDetails.getTransportId());
        }
        if (transitDetails.getHeadsign() != null) {
            builder.withHeadSign(transitDetails.getHeadsign(), transitDetails.getTripHeadsign());
        }
        if (transitDetails.getServiceType() != null) {
            builder.withService(transitDetails.getServiceType(), transitDetails.getServiceName(), transitDetails.getServiceShortName());
        }
        // The operator needs both code and name; if either is missing, it is skipped.
        if (transitDetails.getOperatorCode() != null && transitDetails.getOperatorName() != null) {
            builder.withOperator(transitDetails.getOperatorCode(), transitDetails.getOperatorName());
        }
        if (transitDetails.getDeparturePlatformPlanned() != null) {
            builder.departingFrom(transitDetails.getDeparturePlatformPlanned(), transitDetails.getDeparturePlatformActual());
        }
        if (transitDetails.getArrivalPlatformPlanned() != null) {
            builder.arrivingTo(transitDetails.getArrivalPlatformPlanned(), transitDetails.getArrivalPlatformActual());
        }
        if (transitDetails.getFrequency() != null) {
            builder.withFrequency(transitDetails.getFrequency());
        }
        if (transitDetails.hasConnectionWarning()) {
            builder.withConnectionWarning();
        }
        if (transitDetails.isCancelled()) {
            builder.markCancelled();
        }
        if (transitDetails.getGtfsRouteId() != null) {
            builder.withGtfsRoutingId(transitDetails.getGtfsRouteId());
        }
        return builder.build();
    }

    private Completable removeJourney(String bookmarkId) {
        // The remote delete must succeed before the local row is removed; an error other than 404
        // is passed on and the local row stays.
        return journeyApi.deleteBookmark(bookmarkId)
            .onErrorResumeNext(throwable -> {
                // a bookmark already gone on the server counts as deleted
                if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404) {
                    // The default record lets the local delete still run.
                    return Single.just(BaseRecord.DEFAULT);
                }
                return Single.error(throwable);
            })
            .flatMapCompletable(response -> Completable.defer(() ->
                    this.journeyDao.deleteJourney(bookmarkId)));
    }

    private Completable cleanupRemovedJourneys() {
        // Every row that getActiveJourneys reports is deleted remotely and locally, concurrently,
        // and any error ends the cleanup quietly without failing the caller.
        return this.journeyDao.getActiveJourneys().flatMapCompletable(list -> Observable.fromIterable(list).flatMapCompletable(bookmarkRow -> Completable.defer(() -> removeJourney(bookmarkRow.getId())))).onErrorComplete();
    }

    private Completable refreshIfExpired() {
        // When no timestamp is stored, 0 is used, which is always in the past, so an empty DAO
        // always triggers a refresh.
        return cleanupRemovedJourneys().andThen(this.journeyDao.findLatestTimestamp()).switchIfEmpty(Single.just(0L)).flatMapCompletable(l -> {
            // For example, a latest timestamp of T + 60000 skips the refresh until the clock
            // passes it, and then clearAll runs.
            if (l <= System.currentTimeMillis()) {
                return clearAll();
            }
            return Completable.complete();
        });
    }
}
