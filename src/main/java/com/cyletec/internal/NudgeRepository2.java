/*
 * Serves campaign nudges held in a journey store: it lists the current ones that pass their
 * conditions, builds display and message models, redeems offers, and shows a redeem dialog. Each
 * component holder carries an owner entry and up to three parts: info content first, offer content
 * second, and a timestamped record third. Redeeming an offer creates that record if it is missing,
 * publishes the ids on observeNudgeProperties, and submits a redemption metric. While the app is
 * registered and in the foreground, a background loop prunes old store entries and waits for the
 * next availability time.
 */
package com.cyletec.internal;

import androidx.fragment.app.FragmentActivity;

import com.cyletec.data.api.model.metrics.CampaignOfferRedeemed;
import com.cyletec.data.api.model.metrics.UnclassifiedError;
import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.model.domain.campaign.FillContent;
import com.cyletec.model.domain.campaign.InfoNudge;
import com.cyletec.model.domain.campaign.Nudge;
import com.cyletec.model.domain.campaign.Offer;
import com.cyletec.model.domain.campaign.OfferNudge;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.service.NudgeDetailDialogFragment;
import com.cyletec.service.source.ActivityForegroundTracker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class NudgeRepository2 implements NudgeRepository {

    // 30 minutes, in milliseconds.
    private static final long OFFER_VALIDITY_PERIOD = 1800000L;

    private final JourneyStore2 store;

    private final Clock clock;

    private final ConditionEvaluator redemptions;

    private final MetricsSink2 metrics;

    private final LocationSensor locationSource;

    /**
     * Holds the current availability loop; it is cleared and refilled under the instance lock on
     * every emission of the enabled signal.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Hot subject: observers of observeNudgeProperties see only redemptions made after they
     * subscribe.
     */
    private final PublishSubject<Map<String, String>> nudgeUpdates = PublishSubject.create();

    public NudgeRepository2(
            final MonitoringRepository monitoringRepository,
            final JourneyStore2 store,
            final Clock clock,
            final ConditionEvaluator redemptions,
            final MetricsSink2 metrics,
            final LocationSensor locationSource
    ) {
        this.store = store;
        this.clock = clock;
        this.redemptions = redemptions;
        this.metrics = metrics;
        this.locationSource = locationSource;

        // Re-evaluates on each registration or foreground change and on each new store timestamp;
        // the leading just(now) lets the combination emit before the store does, and the timestamp
        // value itself is ignored.
        final var enabled = Flowable.combineLatest(
                monitoringRepository.isRegistered(),
                ActivityForegroundTracker.observeForeground(),
                Flowable.concatArray(
                        Flowable.just(clock.getEpochMillis()),
                        store.observeTimestamps()
                ),
                (flagCActive, foreground, __) -> flagCActive && foreground
        );

        // Every emission restarts the loop: the old one is disposed first, and a new one starts
        // only while enabled, so at most one loop runs at a time.
        enabled
                .flatMapCompletable(enabled_ -> Completable
                        .fromAction(
                                () -> {
                                    synchronized (NudgeRepository2.this) {
                                        disposables.clear();

                                        if (enabled_) {
                                            disposables.add(
                                                    waitUntilAvailable()
                                                            // Errors are ignored.
                                                            .onErrorComplete(__ -> true)
                                                            .subscribeOn(Schedulers.newThread())
                                                            .subscribe(() -> {})
                                            );
                                        }
                                    }
                                }
                        )
                )
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Removes entries older than now, then looks up the latest entry time before now and completes
     * when there is none. Otherwise it waits until that instant if it is still ahead, or repeats
     * at once, so it runs until no entry is found or it is disposed.
     */
    private Completable waitUntilAvailable() {
        return store.deleteBefore(clock.getInstant())
                .andThen(store.findLatestBefore(clock.getInstant())
                        .switchIfEmpty(Completable.fromAction(() -> {}).toMaybe())
                        .flatMapCompletable(nextAvailability -> Completable.defer(() -> {
                            final var now = clock.getInstant();
                            if (now.isBefore(nextAvailability)) {
                                return Completable.timer(
                                                Duration.between(now, nextAvailability).toMillis(),
                                                TimeUnit.MILLISECONDS
                                        )
                                        .andThen(waitUntilAvailable());

                            } else {
                                return waitUntilAvailable();
                            }
                        }))
                );
    }

    @Override
    public final Flowable<Long> observeNudgeCount() {
        return store.observeTimestamps();
    }

    /**
     * Uses the first holder for the id; a holder with neither an info part nor an offer part also
     * ends empty and gets the same error.
     */
    @Override
    public final Single<CommunityMessage> getNudgeState(final String nudgeId) {
        return store.findAllByIds(List.of(nudgeId))
                .flatMapObservable(Observable::fromIterable)
                .firstElement()
                .flatMap(this::toNudgeEntry)
                .switchIfEmpty(Single.error(new IllegalArgumentException("Nudge not found")));
    }

    /**
     * Chooses the model by the owner's transport type; it returns null when the type is neither
     * INFO nor OFFER or the needed part is missing.
     */
    final Nudge toNudge(final ComponentHolder state) {
        final var nudgeEntry = state.getOwner();
        if (ActionType.INFO == nudgeEntry.getTransport()) {
            final var nudge = state.getFirst();
            // The arrival instant is converted with the device's default time zone.
            final var displayTimestamp = nudgeEntry.getArrival();
            final var targetId = nudgeEntry.getDestination();
            return nudge == null ? null : new InfoNudge(nudge.getId(), targetId, nudge.getStyle(),
                    nudge.getNudgeTitle(), nudge.getNudgeText(), nudge.getAnimationOverlayUri(), nudge.getImageUri(), nudge.getImageDescription(),
                    new FillContent.Builder()
                            .withImage(nudge.getBackgroundImageUri())
                            .withColor(nudge.getBackgroundColor())
                            .withGradient(nudge.getBackgroundColorGradient()).build(),
                    displayTimestamp == null ? null : LocalDateTime.ofInstant(displayTimestamp, ZoneId.systemDefault())
            );
        } else if (ActionType.OFFER == nudgeEntry.getTransport()) {
            final var nudge = state.getThird();
            final var offer = state.getSecond();
            final var displayTimestamp = nudgeEntry.getArrival();
            // Validity comes from the stored record's timestamp when one exists, else from the
            // offer's start time; the offer counts as redeemed once it has an end time.
            final var validUntil = nudge == null ? null : nudge.getTimestamp();
            final var targetId = nudgeEntry.getDestination();
            return offer == null ? null : new OfferNudge(offer.getId(), targetId, offer.getStyle(),
                    offer.getNudgeTitle(), offer.getNudgeText(), offer.getAnimationOverlayUri(), offer.getImageUri(), offer.getImageDescription(),
                    new FillContent.Builder()
                            .withImage(offer.getBackgroundImageUri())
                            .withColor(offer.getBackgroundColor())
                            .withGradient(offer.getBackgroundColorGradient()).build(),
                    displayTimestamp == null ? null : LocalDateTime.ofInstant(displayTimestamp, ZoneId.systemDefault()),
                    new Offer.Builder(offer.getTitle3(), offer.getBody(), offer.getTargetUri())
                            .validUntil(validUntil == null ? offer.getStartTime() : validUntil)
                            .withRedeemedState(offer.getEndTime() != null)
                            .build()
            );
        }

        return null;
    }

    /**
     * Builds the message model for getNudgeState, preferring the info part when both parts exist;
     * with neither, it completes empty.
     */
    final Maybe<CommunityMessage> toNudgeEntry(final ComponentHolder state) {
        return Maybe.<CommunityMessage>create(emitter -> {
            final Nudge2 data;
            final var info = state.getFirst();
            if (info == null) {
                final var offer = state.getSecond();
                if (offer == null) {
                    emitter.onComplete();
                    return;
                }

                data = new OfferNudge2(offer.getStyle(), offer.getNudgeTitle(), offer.getNudgeText(), offer.getDetailUri(),
                        offer.getBackgroundColor(), offer.getBackgroundColorGradient(), offer.getBackgroundImageUri(), offer.getImageUri(), offer.getImageDescription(),
                        offer.getAnimationOverlayUri(), offer.getActions(), offer.getTargetUri(), offer.getTitle3(), offer.getBody(),
                        offer.getButtonText(), offer.getButtonLabel(),
                        // Once redeemed, the offer stays valid for the validity period after redemption.
                        offer.getEndTime() == null ? offer.getStartTime() : offer.getEndTime().plusMillis(OFFER_VALIDITY_PERIOD),
                        offer.getEndTime()
                );
            } else {
                data = new InfoNudge2(info.getStyle(), info.getNudgeTitle(), info.getNudgeText(), info.getDetailUri(), info.getBackgroundColor(),
                        info.getBackgroundColorGradient(), info.getBackgroundImageUri(), info.getImageUri(), info.getImageDescription(),
                        info.getAnimationOverlayUri(), info.getActions());
            }

            emitter.onSuccess(new CommunityMessage(state.getOwner().getDestination(), data));
        });
    }

    /**
     * Emits only when the evaluator accepts the offer at its end time plus 30 minutes, and then
     * creates a store entry from that end time and the validity period.
     */
    private MaybeSource<? extends TimestampedBytes> resolveActiveOffer(
            final String nudgeId,
            final CampaignNudge nudge
    ) {
        // Only offers that were already redeemed can be restored.
        if (nudge.getEndTime() == null) {
            return Maybe.empty();
        }

        final var validUntil = nudge.getEndTime().plusMillis(OFFER_VALIDITY_PERIOD);
        return redemptions
                .emitIfSatisfied(nudge, validUntil, null)
                .flatMapSingle(__ -> store.createEntry(nudgeId, nudge.getEndTime(), OFFER_VALIDITY_PERIOD));
    }

    @Override
    public final Maybe<TimestampedBytes> findNudge(final String nudgeId) {
        // Takes any holder with an offer part and returns its stored record, or lets
        // resolveActiveOffer recreate one; a missing holder or an unredeemed offer gives empty.
        return store.findAllByIds(List.of(nudgeId))
                .flatMapMaybe((states) -> Maybe.fromOptional(
                        states.stream()
                                .filter(e -> e.getSecond() != null)
                                .findAny()
                ))
                .flatMap((state) -> Maybe
                        .fromCallable(state::getThird)
                        .switchIfEmpty(
                                Maybe.fromCallable(state::getSecond)
                                        .flatMap(nudge -> this.resolveActiveOffer(nudgeId, nudge))
                        )
                );
    }

    @Override
    public final Single<List<Nudge>> getAllNudges() {
        // Takes entries since now and keeps those the evaluator accepts at their arrival time,
        // with evaluation errors simply dropping the entry; it then loads the holders for the kept
        // names and converts each with toNudge.
        return store
                .findSince(clock.getInstant())
                .flatMapObservable(Observable::fromIterable)
                // Make sure we only get the entries that fulfill their conditions.
                .flatMapMaybe(nudge -> redemptions
                        .emitIfSatisfied(nudge, nudge.getArrival(), nudge.getConditions())
                        .onErrorComplete()
                )
                .map(JourneyInfo::getName)
                .toList()
                .flatMap(journeyIds -> Single.defer(() -> {
                    // An empty id list returns early instead of querying the store with no ids.
                    if (journeyIds.isEmpty()) {
                        return Single.just(Collections.emptyList());
                    } else {
                        return store.findAllByIds(journeyIds)
                                .flatMapObservable(Observable::fromIterable)
                                .flatMapMaybe(state -> Maybe.fromCallable(() -> toNudge(state)))
                                .toList();
                    }
                }));
    }

    @Override
    public final Flowable<Map<String, String>> observeNudgeProperties() {
        // BUFFER keeps every update for a slow subscriber instead of dropping any.
        return nudgeUpdates.hide().toFlowable(BackpressureStrategy.BUFFER);
    }

    @Override
    public final Single<TimestampedBytes> getNudge(final String nudgeId) {
        // The holder must have an offer part, else the call fails with "Offer not found". An
        // existing record is reused; otherwise one is created from the offer's end time, or the
        // current time if it has none, and the redemption is recorded. Either way, the record must
        // then pass requireUnexpiredOffer.
        return store
                .findAllByIds(List.of(nudgeId))
                .flatMap((states) -> Maybe
                        .fromOptional(
                                states.stream()
                                        .filter(e -> e.getSecond() != null)
                                        .findAny()
                        )
                        .switchIfEmpty(Single.error(new IllegalArgumentException("Offer not found")))
                )
                .flatMap((state) -> Maybe
                        .fromCallable(state::getThird)
                        .switchIfEmpty(Single.defer(() -> {
                            final var offer = state.getSecond();
                            // recordRedemption runs only after the record is created, and
                            // just(tstamped) passes that record on once recording completes.
                            return Single
                                    .just(Objects.requireNonNull(offer))
                                    .flatMap(it -> Single
                                            .defer(() -> this.store.createEntry(
                                                    nudgeId,
                                                    it.getEndTime() == null ? clock.getInstant() : it.getEndTime(),
                                                    OFFER_VALIDITY_PERIOD
                                            ))
                                            .flatMap(tstamped -> recordRedemption(state.getOwner())
                                                    .andThen(Single.just(tstamped))
                                            )
                                    );
                        }))
                )
                .flatMap(this::requireUnexpiredOffer);
    }

    /**
     * Fails with IllegalStateException unless the evaluator accepts the record at its own
     * timestamp.
     */
    private SingleSource<TimestampedBytes> requireUnexpiredOffer(final TimestampedBytes nudge) {
        return redemptions
                .emitIfSatisfied(nudge, nudge.getTimestamp(), null)
                .switchIfEmpty(Single.error(new IllegalStateException("Offer has expired and can no longer be redeemed")));
    }

    /**
     * Runs two side effects at once: publishing the nudge and campaign ids to property observers,
     * with any failure there ignored, and submitting a redemption metric.
     */
    private Completable recordRedemption(final JourneyInfo nudgeEntry) {
        return Completable.mergeArray(
                Completable
                        .fromAction(() -> this.nudgeUpdates.onNext(Map.of(
                                "nudgeId", nudgeEntry.getName(),
                                "campaignId", nudgeEntry.getOrigin()
                        )))
                        .onErrorComplete(),
                metrics.submitMetrics(
                        () -> Single.defer(() -> locationSource
                                .getLocationWithin(5L, TimeUnit.SECONDS)
                                .map(GeoUtils::toCoordinates)
                                .onErrorComplete()
                                .switchIfEmpty(Single.just(GeoCoordinates.MISSING))
                        ).flatMap((geoCoordinates) -> Single.create((emitter) -> {
                                    // The location lookup is limited to 5 seconds; a failure or
                                    // missing fix becomes GeoCoordinates.MISSING, and then the
                                    // metric is built without a location.
                                    final var builder = new CampaignOfferRedeemed.Builder(nudgeEntry.getOrigin(), nudgeEntry.getName(), nudgeEntry.getTransport())
                                            .setCommunityId(nudgeEntry.getDestination())
                                            .useVoucherComment("Voucher redeemed");

                                    if (!GeoCoordinates.MISSING.equals(geoCoordinates)) {
                                        builder.setLocation(geoCoordinates);
                                    }

                                    emitter.onSuccess(builder.build());
                                })
                        )
                )
        );
    }

    @Override
    public final Completable deleteNudge(final String nudgeId) {
        // First we find the foreground activity. Then we show the nudge details for the relevant nudge
        // and wait for the dialog to report a successful redeem, an error, or a cancellation.
        return ActivityForegroundTracker
                .getForegroundActivity()
                .flatMap(activity -> Maybe.defer(() -> {
                    // Only a FragmentActivity has the support fragment manager the dialog needs;
                    // any other activity, or none, leads to the IllegalStateException below.
                    if (activity instanceof FragmentActivity) {
                        return Maybe.just((FragmentActivity) activity);
                    } else {
                        return Maybe.empty();
                    }
                }))
                .switchIfEmpty(Single.error(new IllegalStateException("Unable to show NudgeDetailFragment, "
                        + "current activity / support fragment manager unavailable")))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(activity -> NudgeRepository2.showRedeemDialog(nudgeId, activity))
                // Report the failure, then pass it on.
                .onErrorResumeNext(error -> Completable.defer(
                        () -> metrics.submitMetrics(() -> Single.just(new UnclassifiedError.Builder(error)
                                .setMessage("Error when trying to show nudge details")
                                .build())))
                        .andThen(Completable.error(error)));
    }

    /**
     * Shared by the result listener and the dialog so that results reach this call; a second
     * registration under the same key replaces the earlier listener.
     */
    private static final String REQUEST_KEY = "ua.request";

    /**
     * Must run on the main thread, which deleteNudge arranges. SUCCESS completes, ERROR fails with
     * its message or "Unknown error", and any other result fails with the bundle in the message.
     */
    private static Completable showRedeemDialog(final String nudgeId, final FragmentActivity activity) {
        return Completable.create((emitter) -> {
            final var fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.setFragmentResultListener(REQUEST_KEY, activity, (requestKey, result) -> {
                if (REQUEST_KEY.equals(requestKey)) {
                    if (result.containsKey("SUCCESS")) {
                        emitter.onComplete();
                    } else if (result.containsKey("ERROR")) {
                        final var errorMessage = result.getString("ERROR", "Unknown error");
                        emitter.onError(new IllegalStateException(errorMessage));
                    } else {
                        emitter.onError(new IllegalStateException("Unexpected result: " + result));
                    }
                }
            });

            // Remove the fragment result listener once disposed.
            emitter.setDisposable(Disposable.fromAction(
                    () -> fragmentManager.clearFragmentResultListener(REQUEST_KEY))
            );

            // The dialog also gets a callback that completes the call when it fires, unless the
            // caller has already disposed.
            NudgeDetailDialogFragment
                    .newInstance(REQUEST_KEY, nudgeId, () -> {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    })
                    .show(fragmentManager, null);
        });
    }
}
