/*
 * Rotates a stored identifier once its rotation time has passed, by deleting the account and
 * requesting a new code with a rotation result that is either stored or newly obtained.
 * rotateIfNeeded is the entry point: it takes the single permit of rotationLock, checks
 * isRotationDue, the activity-stream flags and the journey state, and then calls scheduleRotation.
 * scheduleRotation either rotates at once with a stored result that is still valid, or asks
 * another component for a new one through an ordered broadcast whose reply arrives in
 * expiryReceiver. Early exits release the permit directly, and the asynchronous rotateIdentifier
 * chain releases it in doFinally.
 */
package com.cyletec.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cyletec.internal.AccountService;
import com.cyletec.internal.AccountStore;
import com.cyletec.internal.IntentResolver;
import com.cyletec.internal.SyncScheduler;
import com.cyletec.internal.UserActivityStream;
import com.cyletec.internal.UserStateTracker;
import com.cyletec.model.api.data.JwtRotationResult;
import com.cyletec.model.domain.context.UserState;
import com.cyletec.model.domain.context.UserStateInfo;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Rotates the Vibe identifier when its rotation time has passed.
 */
@Deprecated(forRemoval = true)
public class IdentifierRotator {

    public static final int TAG = 0;

    private final IntentResolver broadcastRouter;
    private final AccountStore jwtStore;
    private final CompositeDisposable disposables;
    private final UserActivityStream identityState;
    /**
     * Passed to sendOrderedBroadcast so that expiryReceiver's onReceive runs on the main looper
     * thread.
     */
    private final Handler mainHandler;
    /**
     * Single permit, taken without waiting in rotateIfNeeded, so that overlapping calls don't
     * start a second attempt while it is held. The permit stays held across the broadcast and the
     * asynchronous rotation chain, and the step that ends the attempt releases it.
     */
    private final Semaphore rotationLock;
    private final AccountService userStateRepository;
    /**
     * Final receiver of the ordered IDENTIFIER_EXPIRED broadcast. It reads the result code and
     * extras left by the target receiver, stores the returned rotation result and starts rotating
     * with it.
     */
    private final BroadcastReceiver expiryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context ctx, final Intent intent) {
            if ("com.cyletec.auth.IDENTIFIER_EXPIRED".equals(intent.getAction())) {
                // The broadcast is sent with an initial code of 0, so this check passes only if
                // the target set the code to RESULT_OK (-1). Otherwise, or when the extras hold no
                // result, the permit is released below.
                if (getResultCode() == Activity.RESULT_OK) {
                    // getResultExtras(true) supplies an empty Bundle when no extras were set, so a
                    // missing result gives null here rather than a NullPointerException.
                    final JwtRotationResult result = getResultExtras(true).getParcelable("com.cyletec.auth.ROTATION_RESULT");
                    if (result != null) {
                        result.getRotationTimestamp();
                        // The result is awaited before rotating so that it is already stored when
                        // the chain starts. The return skips the release below because the chain
                        // releases the permit when it ends.
                        jwtStore.saveRotationResult(result).blockingAwait();
                        rotateIdentifier(ctx, result);
                        return;
                    }
                }
                rotationLock.release();
            } else {
                intent.toString();
            }
        }
    };
    private final UserStateTracker journeyStateSource;
    private final SyncScheduler sessionController;

    public IdentifierRotator(
            final AccountService userStateRepository,
            final AccountStore jwtStore,
            final IntentResolver broadcastRouter,
            final UserStateTracker journeyStateSource,
            final UserActivityStream identityState,
            final SyncScheduler sessionController
    ) {
        this.rotationLock = new Semaphore(1);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.disposables = new CompositeDisposable();

        this.userStateRepository = userStateRepository;
        this.jwtStore = jwtStore;
        this.broadcastRouter = broadcastRouter;
        this.journeyStateSource = journeyStateSource;
        this.identityState = identityState;
        this.sessionController = sessionController;
    }

    /**
     * Reads the stored result, blocking the caller. A timestamp that is now or later is used
     * directly: with a timestamp of 10_000 at time 9_000, rotation starts at once, while at time
     * 11_000 the stale result is cleared and a new one is requested.
     */
    private void scheduleRotation(final Context ctx) {
        final JwtRotationResult result = jwtStore.getRotationResult().blockingGet();
        if (result != null && result.getRotationTimestamp() >= System.currentTimeMillis()) {
            rotateIdentifier(ctx, result);
        } else {
            // Clearing first means a later attempt won't reuse the stale result if the request
            // below gets no usable reply.
            jwtStore.saveRotationResult(null).blockingAwait();

            // ask the first resolved receiver for a new rotation result
            final Intent intent = new Intent("com.cyletec.auth.IDENTIFIER_EXPIRED");
            final List<ComponentName> receivers = broadcastRouter.resolveComponents(intent);
            if (receivers.size() > 0) {
                intent.setComponent(receivers.get(0));
                // Only the first resolved component is targeted. The call uses no required
                // permission, an initial code of 0 and no initial data or extras, and
                // expiryReceiver runs on mainHandler after the target, with the permit still held.
                ctx.sendOrderedBroadcast(intent, null, expiryReceiver, mainHandler, 0, null, null);
            } else {
                // No component can supply a new result, so the attempt ends here.
                rotationLock.release();
            }
        }
    }

    /**
     * Each step starts only after the previous one completes: sync, a recheck of the rotation
     * conditions, account deletion, the code request, clearing the stored result and handing over
     * the update intent. A failure, or the abort raised by checkRotationAllowed, skips the
     * remaining steps and leaves the stored result in place.
     */
    private void rotateIdentifier(final Context ctx, final JwtRotationResult jwtRotationResult) {
        // doFinally releases the permit on completion, error or disposal. subscribeOn moves the
        // chain to an IO thread, so this method returns at once, also when it is called from
        // expiryReceiver on the main thread. Both subscriber callbacks swallow the outcome.
        disposables.add(
                this.sessionController.sync(true)
                        .andThen(
                                journeyStateSource.getCurrentState()
                                        .flatMapCompletable(journeyState -> checkRotationAllowed(journeyState))
                        )
                        .andThen(userStateRepository.deleteAccount())
                        // Deferred, so the code request reads the registration left by the deletion.
                        .andThen(Single.defer(() ->
                                userStateRepository.requestCode(jwtRotationResult.getJwt(), jwtRotationResult.getRotationTimestamp()))
                                        .flatMapCompletable(ignored ->
                                                Completable.defer(() -> jwtStore.saveRotationResult(null))
                                                        .andThen(Completable.fromAction(() -> {
                                                            // Reached only after the code request has succeeded
                                                            // and the stored result has been cleared.
                                                            final Intent intent = new Intent("com.cyletec.auth.IDENTIFIER_UPDATED");
                                                            broadcastRouter.canHandle(ctx, intent);
                                                        }))
                                        )
                        )
                        .doFinally(rotationLock::release)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> {
                                    // ignore
                                },
                                throwable -> {
                                    // ignore
                                }
                        )
        );
    }

    /**
     * Completes when rotation may go on and fails with IllegalStateException otherwise, which
     * stops the rotateIdentifier chain. The first value of observeEnabled is combined with
     * isActive, which is read once when this method runs. If either is true, or if the state is
     * ON_JOURNEY_LEG, it fails: false and false with any other state completes.
     */
    private Completable checkRotationAllowed(final UserStateInfo journeyState) {
        return identityState.observeEnabled().firstOrError()
                .zipWith(
                        Single.just(identityState.isActive()),
                        (enabled, active) -> enabled || active
                )
                .flatMapCompletable(withoutRotation ->
                        Completable.create(emitter -> {
                            if (withoutRotation || UserState.ON_JOURNEY_LEG == journeyState.getState()) {
                                emitter.onError(new IllegalStateException("Abort identifier rotation"));
                            } else {
                                emitter.onComplete();
                            }
                        })
                );
    }

    /**
     * Check if identifier rotation is due.
     *
     * @return true if the stored rotation time is earlier than the current time, false otherwise or if none is stored.
     */
    public final boolean isRotationDue() {
        // Blocks the caller on the store. The comparison is strict: a rotation time of 5_000 is
        // due at 5_001 but not at 5_000, and an empty Maybe maps to false.
        return jwtStore.getRotationTime()
                .map(rotationTime -> rotationTime < System.currentTimeMillis())
                .switchIfEmpty(Single.just(false))
                .blockingGet();
    }

    /**
     * Rotates the identifier if it is due. Rotation is skipped while either flag of the
     * activity stream is set or the user is on a journey leg.
     *
     * @param ctx context required for sending broadcasts.
     */
    public final void rotateIfNeeded(final Context ctx) {
        // tryAcquire doesn't wait, so while another attempt holds the permit this call returns
        // without doing anything.
        if (rotationLock.tryAcquire()) {
            if (isRotationDue()) {
                // Applies the same flag check as checkRotationAllowed, with isActive read when
                // this line runs; a true outcome yields an empty Maybe.
                Single.zip(
                        identityState.observeEnabled().firstOrError(),
                        Single.just(identityState.isActive()),
                        (vibeEnabled, vibeIsActive) -> vibeEnabled || vibeIsActive
                ).flatMapMaybe(vibeDisabledOrActivated -> {
                    if (vibeDisabledOrActivated) {
                        return Maybe.empty();
                    } else {
                        // Only the first emitted state is used, and ON_JOURNEY_LEG filters it out.
                        // Every empty outcome reaches switchIfEmpty, which releases the permit and
                        // completes without calling scheduleRotation.
                        return journeyStateSource.observeStates()
                                .firstElement()
                                .filter(userStateInfo -> UserState.ON_JOURNEY_LEG != userStateInfo.getState());
                    }
                }).switchIfEmpty(
                        Completable.fromAction(rotationLock::release).toMaybe()
                ).flatMapCompletable(vibeServiceState ->
                        Completable.fromAction(() -> {
                            // Runs synchronously inside blockingAwait. The caller therefore waits
                            // for the store reads and for the broadcast to be sent, but not for
                            // the rotation chain itself.
                            scheduleRotation(ctx);
                        })
                ).blockingAwait();
            } else {
                // The rotation isn't due, so the permit is returned at once.
                rotationLock.release();
            }
        }
    }
}
