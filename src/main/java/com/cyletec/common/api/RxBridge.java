/*
 * Wraps a delegate behind a proxy so that calls returning RxJava types can outlive a change of
 * delegate. invoke creates a BridgedCall for each Flowable or Observable call, and while paused
 * for Completable, Maybe and Single calls too; other calls go to the superclass. Each BridgedCall
 * hands out one cached Flowable that relays a shared PublishSubject, and forwardResults feeds that
 * subject by calling the same method with the same arguments on the current delegate. pause drops
 * those upstream subscriptions, setDelegate fetches them again and close completes each listed
 * call, all under the RxBridge instance lock.
 */
package com.cyletec.common.api;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

public class RxBridge<T> extends DelegatingProxy<T> {

    public static final int ZERO = 0;
    /**
     * Holds BridgedCall entries and is guarded by this. An entry is removed once its stream
     * terminates or its last subscriber disposes, and added again when subscribed again.
     */
    private final ArrayList calls = new ArrayList();

    /**
     * Set by close and never cleared here; once true, invoke rejects every call and pause does
     * nothing.
     */
    private boolean closed;
    /**
     * Set by pause and cleared by setDelegate or close; while true, new subscribers wait for the
     * next delegate instead of fetching results.
     */
    private boolean paused;

    public RxBridge(T targetDelegate) {
        super(targetDelegate);
    }

    /**
     * Completing each subject ends its subscribers through their relays, and the terminate
     * handlers that follow remove entries only on another thread, so this forEach walks an
     * unchanged list.
     */
    public final void close() {
        synchronized (this) {
            this.closed = true;
            this.calls.forEach((Consumer<BridgedCall>) BridgedCall::complete);
            if (this.paused) {
                this.paused = false;
            }
        }
    }

    // While paused, rx calls are bridged and only resumed once a new delegate is set.
    public final void pause() {
        synchronized (this) {
            if (this.closed) {
                return;
            }

            this.paused = true;
            // Only upstream subscriptions are dropped; relays stay attached to their subjects, so
            // subscribers see no termination and wait for results from the next delegate.
            this.calls.forEach((Consumer<BridgedCall>) BridgedCall::clearSubscriptions);
        }
    }

    /**
     * Flowable and Observable calls are always bridged, so their subscribers carry over to later
     * delegates. Completable, Maybe and Single calls are bridged only while paused; otherwise they
     * go to the superclass like any non-rx call. For example, a Single call while paused returns
     * firstOrError of the bridged stream, so if the new delegate returns null the subject
     * completes empty and the caller gets a NoSuchElementException.
     */
    @Override
    protected final Object invoke(Object proxy, Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        synchronized (this) {
            if (this.closed) {
                throw new IllegalStateException("Instance no longer available");
            } else {
                if (Flowable.class == method.getReturnType()) {
                    BridgedCall call = new BridgedCall(method, args);
                    this.calls.add(call);
                    return call.getFlowable();
                }
                if (Observable.class == method.getReturnType()) {
                    BridgedCall call = new BridgedCall(method, args);
                    this.calls.add(call);
                    return call.getFlowable().toObservable();
                }
                if (this.paused) {
                    if (Completable.class == method.getReturnType()) {
                        BridgedCall call = new BridgedCall(method, args);
                        this.calls.add(call);
                        return call.getFlowable().ignoreElements();
                    }
                    if (Maybe.class == method.getReturnType()) {
                        BridgedCall call = new BridgedCall(method, args);
                        this.calls.add(call);
                        return call.getFlowable().firstElement();
                    }
                    if (Single.class == method.getReturnType()) {
                        BridgedCall call = new BridgedCall(method, args);
                        this.calls.add(call);
                        return call.getFlowable().firstOrError();
                    }
                    // A non-rx result cannot wait for a delegate, so such calls fail while paused.
                    throw new IllegalStateException("Unable to bridge non-rx method return type: " + method.getReturnType());
                }
            }
        }
        // Reached after the synchronized block ends, so the superclass runs without this
        // instance's lock.
        return super.invoke(proxy, method, args);
    }

    /**
     * The new delegate is installed first so each call with a live subscriber re-invokes its
     * method on it. Calls not yet subscribed are skipped here and fetch on their first subscribe.
     */
    @Override
    public final void setDelegate(T newDelegate) {
        synchronized (this) {
            super.setDelegate(newDelegate);
            this.calls.forEach((Consumer<BridgedCall>) BridgedCall::forwardResults);
            if (this.paused) {
                this.paused = false;
            }
        }
    }

    // A single rx call whose results are re-fetched from the current delegate and relayed through a subject.
    private final class BridgedCall {
        /**
         * Holds the upstream subscription made by forwardResults; cleared on pause, before each
         * fetch and when the last subscriber leaves.
         */
        private final CompositeDisposable disposables;
        private final Method method;
        private final Object[] args;
        /**
         * Latest relay, used only as a marker that the call has a subscriber; forwardResults does
         * nothing while it is null.
         */
        private Disposable subscription;
        /**
         * Count of live subscribers; the entry leaves calls only when this is zero.
         */
        private int relays;
        /**
         * Shared by all subscribers and every delegate's results; it passes on only items that
         * arrive after a relay subscribes, and once completed it completes any later relay at
         * once.
         */
        private final PublishSubject<Object> subject;
        /**
         * Built once by getFlowable so every caller of this BridgedCall shares one stream.
         */
        private Flowable<Object> flowable;

        /**
         * Calls the method on the current delegate with the stored arguments and turns the rx type
         * it returns into a Flowable, buffering an Observable. A null return gives null.
         */
        private Flowable invokeAsFlowable() {
            synchronized (RxBridge.this) {
                try {
                    if (Completable.class == this.method.getReturnType()) {
                        Completable completable = (Completable) this.method.invoke(RxBridge.this.delegate, this.args);
                        if (completable != null) {
                            return completable.toFlowable();
                        }
                    }

                    if (Flowable.class == this.method.getReturnType()) {
                        return (Flowable) this.method.invoke(RxBridge.this.delegate, this.args);
                    } else if (Maybe.class == this.method.getReturnType()) {
                        Maybe maybe = (Maybe) this.method.invoke(RxBridge.this.delegate, this.args);
                        if (maybe != null) {
                            return maybe.toFlowable();
                        }
                    } else {
                        if (Observable.class == this.method.getReturnType()) {
                            Observable observable = (Observable) this.method.invoke(RxBridge.this.delegate, this.args);
                            if (observable != null) {
                                return observable.toFlowable(BackpressureStrategy.BUFFER);
                            }
                        }

                        if (Single.class == this.method.getReturnType()) {
                            Single single = (Single) this.method.invoke(RxBridge.this.delegate, this.args);
                            if (single != null) {
                                return single.toFlowable();
                            }
                        }
                    }
                } catch (InvocationTargetException | IllegalAccessException e) {
                    // A failed call gives null, so the bridged call completes.
                }

                return null;
            }
        }

        /**
         * The relays complete their emitters through doOnComplete, so this ends every current
         * subscriber.
         */
        final void complete() {
            synchronized (RxBridge.this) {
                this.subject.onComplete();
            }
        }

        final Flowable getFlowable() {
            synchronized (RxBridge.this) {
                if (this.flowable == null) {
                    this.flowable =
                            Flowable.create(this::flowable, BackpressureStrategy.BUFFER)
                                    .doOnTerminate(this::doOnTerminate);
                }
                return this.flowable;
            }
        }

        /**
         * For each subscriber, relays the subject into the emitter. On dispose it drops this relay,
         * and upstream and the entry once no relay is left. While paused, upstream is fetched later
         * by setDelegate.
         */
        private void flowable(FlowableEmitter emitter) {
            synchronized (RxBridge.this) {
                // Each subscriber gets its own relay into the shared subject.
                final Disposable relay =
                        this.subject.doOnComplete(emitter::onComplete).subscribe(x -> emitter.onNext(x),
                                t -> emitter.onError(t));
                this.relays++;
                // Puts back an entry removed after an earlier termination, so setDelegate and
                // close reach it again.
                if (!RxBridge.this.calls.contains(this)) {
                    RxBridge.this.calls.add(this);
                }
                this.subscription = relay;
                // Also runs after the emitter terminates; when the last relay goes, upstream is
                // dropped and subscription nulled so later fetches stop.
                emitter.setDisposable(Disposable.fromAction(() -> {
                    synchronized (RxBridge.this) {
                        relay.dispose();
                        if (--this.relays == 0) {
                            this.disposables.clear();
                            this.subscription = null;
                            this.doOnTerminate();
                        }
                    }
                }));
                if (RxBridge.this.paused) {
                    // setDelegate fetches the results once a new delegate is set.
                } else {
                    // Each new subscriber triggers a fresh fetch, which restarts upstream from the
                    // current delegate, and earlier subscribers see those results too.
                    this.forwardResults();
                }
            }
        }

        /**
         * Reached while the current thread holds the lock, often inside a forEach over calls in
         * close or setDelegate; the new thread blocks until the lock is released, so the list
         * never changes during that iteration.
         */
        private void doOnTerminate() {
            (new Thread(() -> {
                synchronized (RxBridge.this) {
                    // A subscriber that came in meanwhile keeps the entry.
                    if (this.relays == 0) {
                        RxBridge.this.calls.remove(this);
                    }
                }
            })).start();
        }

        /**
         * Leaves relays and subscription in place, so a later forwardResults still fetches.
         */
        final void clearSubscriptions() {
            synchronized (RxBridge.this) {
                this.disposables.clear();
            }
        }

        final void forwardResults() {
            synchronized (RxBridge.this) {
                if (this.subscription == null) {
                    // nothing to fetch yet
                } else {
                    Flowable flowable = this.invokeAsFlowable();
                    if (flowable == null) {
                        this.complete();
                    } else {
                        // Drops the previous upstream first so the subject never receives results
                        // from two delegates at once.
                        this.disposables.clear();
                        CompositeDisposable composite = this.disposables;
                        Flowable completingFlowable =
                                flowable.observeOn(Schedulers.io())
                                        .doOnComplete(() -> this.subject.onComplete());
                        PublishSubject<Object> target = this.subject;
                        composite.add(completingFlowable.subscribe((x) -> target.onNext(x),
                                (io.reactivex.rxjava3.functions.Consumer<Throwable>) (e) -> this.subject.onError(e)));
                    }
                }
            }
        }

        /**
         * Copies the arguments so later changes to the caller's array do not alter re-invocations;
         * null stays null, which Method.invoke accepts for methods without parameters.
         */
        public BridgedCall(Method method, Object... args) {
            this.method = method;
            this.args = args == null ? null : Arrays.copyOf(args, args.length);
            this.subject = PublishSubject.create();
            this.disposables = new CompositeDisposable();
        }
    }
}
