/*
 * Tracks which bookmarked journey is currently active and publishes it as an ActiveJourneyState.
 * While setActive(true) is in effect, each change to the journey_bookmark or fact tables runs
 * refreshShared, which lets callers that overlap in time share one refreshState run. refreshState
 * loads bookmarks in a window around the clock time, and selectBookmark picks one. publishState
 * emits the result and sets a timer that refreshes again once the journey has arrived plus the
 * short timeout. setActive(false) drops the listeners, publishes NOT_ACTIVE and cancels the timer.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.assistance.AssistanceState;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.context.ActiveJourneyState;
import com.cyletec.model.domain.journey.VibeJourney;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;

public final class JourneyStateTracker2 {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the latest state, starting at NOT_ACTIVE, so a new observer gets the current value at
     * once.
     */
    private final BehaviorSubject<ActiveJourneyState> stateSubject;
    private final TimeoutConfig config;
    private final CountSource factStore;
    /**
     * The refresh in progress that callers share, or null when none is running; read and written
     * only while holding this.
     */
    private Completable activeCompletable;
    private final Clock clock;
    /**
     * The pending expiry timer; each publishState replaces it, so at most one is live.
     */
    private TimedActions.TimedActionHandle expiryTask;
    private final VibeJourneyRepository journeyRepository;

    /**
     * Emits first, then reschedules; a state with no bookmark only cancels the old timer.
     */
    private void publishState(ActiveJourneyState state, Instant now) {
        stateSubject.onNext(state);

        scheduleExpiry(state.getBookmark(), now);
    }

    public JourneyStateTracker2(TimeoutConfig config, VibeJourneyRepository journeyRepository, CountSource factStore, Clock clock) {
        stateSubject = BehaviorSubject.createDefault(ActiveJourneyState.NOT_ACTIVE);
        this.config = config;
        this.journeyRepository = journeyRepository;
        this.factStore = factStore;
        this.clock = clock;
    }

    /**
     * Walks bookmarks created after start, in creation order, and lets each one whose journey
     * overlaps the current pick replace it, so replacements chain. Example: start has journey
     * 8:00–9:00, a later bookmark 8:30–9:30 replaces it, then a still later 9:15–10:00 overlaps
     * 8:30–9:30 and replaces that. The comparisons are strict, so journeys that only touch end to
     * start do not overlap. Bookmarks created earlier than start are never chosen.
     */
    static Single<VibeJourneyBookmark> findOverlapping(final VibeJourneyBookmark start, final List<VibeJourneyBookmark> others) {
        return Single.create(emitter -> {
            // A one-slot array so the lambda can update the pick while the reference stays
            // effectively final.
            VibeJourneyBookmark[] bookmarks = {start};

            others.stream().sorted(Comparator.comparing(VibeJourneyBookmark::getCreatedTimestamp))
                .filter(bookmark -> bookmark.getCreatedTimestamp() > start.getCreatedTimestamp())
                .forEach(bookmark -> {
                    VibeJourney journey = bookmarks[0].getJourney();
                    VibeJourney journey2 = bookmark.getJourney();

                    // a newer bookmark whose journey overlaps the currently chosen one replaces it
                    if (journey2.getArrivalTime().isAfter(journey.getDepartureTime())
                        && journey2.getDepartureTime().isBefore(journey.getArrivalTime())) {
                        bookmarks[0] = bookmark;
                    }
                });

            emitter.onSuccess(bookmarks[0]);
        });
    }

    private void scheduleExpiry(VibeJourneyBookmark bookmark, Instant now) {
        TimedActions.TimedActionHandle handle = this.expiryTask;
        if (handle != null) {
            handle.cancel();
        }

        if (bookmark == null) {
            return;
        }

        // Time left until arrival, in the system zone, plus the short timeout. Example: now 10:00,
        // arrival 10:30, short timeout 5 min gives 35 min.
        Duration duration = Duration.between(LocalDateTime.ofInstant(now, ZoneId.systemDefault()), bookmark.getJourney().getArrivalTime())
            .plus(config.getShortTimeout());

        this.expiryTask = TimedActions.delayed(() -> {
            // Cleared before refreshing, because the refresh publishes and sets a new timer.
            this.expiryTask = null;
            // Blocks the timer's thread until the refresh finishes or fails.
            refreshShared().blockingAwait();
        }, duration);
    }

    private Maybe<VibeJourneyBookmark> selectBookmark(Instant now, List<VibeJourneyBookmark> list) {
        if (list == null || list.isEmpty()) {
            return Maybe.empty();
        }

        // With one bookmark, overlap resolution may pick a newer bookmark; list::contains keeps it
        // only if it lies in the fetched window, otherwise the result is empty and refreshState
        // publishes NOT_ACTIVE.
        if (list.size() == 1) {
            return Maybe.defer(() -> Maybe.fromOptional(list.stream().findAny())
                .flatMap(bookmark -> journeyRepository.getBookmarksForJourney(bookmark.getJourney()).flatMap(all -> findOverlapping(bookmark, all)).filter(list::contains)));
        }

        // Same zone conversion as scheduleExpiry, so journey times are compared with local wall
        // time.
        LocalDateTime time = LocalDateTime.ofInstant(now, ZoneId.systemDefault());

        // prefer a journey in progress, then the next upcoming one, then the latest finished one
        return Maybe.defer(() -> Maybe.fromOptional(list.stream()
            .filter(bookmark -> {
                VibeJourney journey = bookmark.getJourney();
                // Both bounds are strict: at exactly departure or arrival the journey does not
                // count as in progress. After overlap resolution, the chosen bookmark must itself
                // still be in progress.
                return time.isAfter(journey.getDepartureTime()) && time.isBefore(journey.getArrivalTime());
            }).max(Comparator.comparing(VibeJourneyBookmark::getCreatedTimestamp))).flatMap(bookmark -> journeyRepository.getBookmarksForJourney(bookmark.getJourney()).flatMap(all -> findOverlapping(bookmark, all)).filter(b -> time.isAfter(b.getJourney().getDepartureTime()) && time.isBefore(b.getJourney().getArrivalTime())))
            .switchIfEmpty(Maybe.defer(() -> Maybe.fromOptional(list.stream()
                .filter(bookmark -> bookmark.getJourney().getDepartureTime().isAfter(time))
                .min(Comparator.comparing(VibeJourneyBookmark::getJourney, Comparator.comparing(VibeJourney::getDepartureTime)))
            )
                .flatMap(bookmark -> journeyRepository.getBookmarksForJourney(bookmark.getJourney()).flatMap(all -> findOverlapping(bookmark, all)).filter(list::contains))))
            .switchIfEmpty(Maybe.defer(() -> Maybe.fromOptional(list.stream()
                .filter(bookmark -> bookmark.getJourney().getArrivalTime().isBefore(time))
                .max(Comparator.comparing(VibeJourneyBookmark::getJourney, Comparator.comparing(VibeJourney::getArrivalTime)))
            )
                .flatMap(bookmark -> journeyRepository.getBookmarksForJourney(bookmark.getJourney()).flatMap(all -> findOverlapping(bookmark, all)).filter(list::contains)))));
    }

    /**
     * replay().refCount() makes concurrent subscribers share one refreshState. Once that run
     * completes, fails or loses all subscribers, the disposable action resets activeCompletable,
     * so the next call starts a fresh refresh.
     */
    private Completable refreshShared() {
        synchronized (this) {
            if (activeCompletable == null) {
                activeCompletable = Completable.fromObservable(Observable.create(emitter -> {
                    // Runs the repository work on the io scheduler, not on the caller's thread.
                    Disposable disposable = refreshState()
                        .subscribeOn(Schedulers.io())
                        .subscribe(emitter::onComplete, emitter::onError);

                    emitter.setDisposable(Disposable.fromAction(() -> {
                        synchronized (JourneyStateTracker2.this) {
                            disposable.dispose();
                            activeCompletable = null;
                        }
                    }));
                }).replay()
                    .refCount());
            }

            return activeCompletable;
        }
    }

    final Completable refreshState() {
        // Captured once so the selection window, the choice and the expiry delay all use the same
        // instant.
        Instant now = clock.getInstant();

        return journeyRepository.getBookmarksBetween(
                now.minus(config.getShortTimeout()),
                now.plus(config.getLongTimeout())
            )
            .flatMapMaybe(bookmarks -> selectBookmark(now, bookmarks))
            .map(ActiveJourneyState::new)
            .switchIfEmpty(Single.just(ActiveJourneyState.NOT_ACTIVE))
            .flatMapCompletable(state -> Completable.fromAction(() -> publishState(state, now)))
            ;
    }

    /**
     * Each call with true adds another listener; false disposes them all. A failed refresh is
     * dropped, so the listener stays and later table changes refresh again.
     */
    public final void setActive(boolean active) {
        synchronized (this) {
            if (active) {
                disposables.add(
                    factStore.observeTables("journey_bookmark", "fact")
                        .flatMapCompletable(it -> refreshShared().onErrorComplete())
                        .observeOn(Schedulers.io())
                        .subscribe(() -> {
                        }, err -> {
                        })
                );
            } else {
                // clear disposes the listeners but keeps the composite usable for a later
                // setActive(true).
                disposables.clear();

                // Published directly rather than through publishState, so the timer is cancelled
                // below by hand.
                stateSubject.onNext(ActiveJourneyState.NOT_ACTIVE);
                TimedActions.TimedActionHandle handle = expiryTask;
                if (handle != null) {
                    handle.cancel();
                    expiryTask = null;
                }
            }
        }
    }

    /**
     * Equal consecutive states (by equals) are suppressed; hide stops callers from casting back to
     * the subject.
     */
    public final Observable<ActiveJourneyState> observeState() {
        return stateSubject
            .distinctUntilChanged()
            .hide();
    }

    @Deprecated(forRemoval = true)
    public final Observable<AssistanceState> observeAssistance() {
        // When the state has no bookmark, falls back to a repository lookup at the current epoch
        // millis, and yields NO_ASSISTANCE if that also finds nothing.
        return observeState().flatMapSingle(state -> Maybe.fromCallable(state::getBookmark)
            .switchIfEmpty(Maybe.defer(() -> journeyRepository.getBookmark(this.clock.getEpochMillis())))
            .map(bookmark -> new AssistanceState(bookmark.getJourney(), bookmark.getId()))
            .switchIfEmpty(Single.just(AssistanceState.NO_ASSISTANCE)));
    }
}
