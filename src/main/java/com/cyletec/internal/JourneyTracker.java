/*
 * Saves the current journey state each time the user-state monitor reports a new UserStateInfo,
 * but only while enabled. setEnabled subscribes to journeyEvents.stateUpdates() on the io
 * scheduler. For each update, handleState reads the first value of stateSource, saves its
 * bookmark's journey together with the update through journeyStore, then flushes. Disabling clears
 * the composite, which disposes that subscription, and enabling again creates a new one.
 */
package com.cyletec.internal;

import com.cyletec.internal.context.monitoring.journey.UserStateMonitor;
import com.cyletec.model.domain.context.UserStateInfo;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class JourneyTracker implements EnableControl {

    private final JourneySyncer journeyStore;
    private final JourneyStateTracker2 stateSource;
    private final UserStateMonitor journeyEvents;

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private boolean enabled;

    public JourneyTracker(JourneySyncer journeyStore, JourneyStateTracker2 stateSource, UserStateMonitor journeyEvents) {
        this.journeyStore = journeyStore;
        this.stateSource = stateSource;
        this.journeyEvents = journeyEvents;
    }

    /**
     * If the first state's bookmark is null, Maybe.fromCallable completes empty and the save is
     * skipped, but andThen still runs flush. The same happens when observeState completes without
     * emitting.
     */
    private Completable handleState(UserStateInfo state) {
        return stateSource.observeState()
                .firstElement()
                .flatMap(it -> Maybe.fromCallable(it::getBookmark))
                .flatMapCompletable(it -> journeyStore.saveJourneyState(it.getJourney(), state))
                .andThen(journeyStore.flush());
    }

    @Override
    public final void setEnabled(boolean enable) {
        synchronized (this) {
            // Repeating the current value returns early, so enabling twice never adds a second
            // subscription.
            if (enabled == enable) {
                return;
            }
            enabled = enable;
            if (enable) {
                // The empty error handler drops errors. An error from handleState is dropped for
                // that state only, so this subscription keeps handling later states.
                subscriptions.add(
                        journeyEvents.stateUpdates()
                                .observeOn(Schedulers.io())
                                .flatMapCompletable(state -> handleState(state).onErrorComplete())
                                .subscribe(() -> {}, e -> {}));
            } else {
                // clear() disposes the subscription but, unlike dispose(), leaves the composite
                // usable, so a later enable can add to it again.
                subscriptions.clear();
            }
        }
    }
}
