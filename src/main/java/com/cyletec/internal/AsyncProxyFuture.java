/*
 * Hands an implementation of an interface from the thread that builds it to threads that need it,
 * using a one-shot CountDownLatch and a field guarded by the object's monitor. getProxy returns a
 * dynamic proxy of the interface. Once a non-null result is set, each proxy call goes straight to
 * it. Before that, the called method must return one of the RxJava types, and the proxy returns a
 * deferred one that, on subscription, waits on an io thread for up to ten seconds and then relays
 * the real call's signals. setResult or cancel opens the latch, but only a non-null result counts
 * as done.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * <p>Utility class to support asynchronous hand-over of a result created by one
 * thread and read by another thread, bound to a specific class interface. The result is set via
 * {@link #setResult(Object)} and read via {@link #get()} or {@link #get(long, TimeUnit)}, which
 * block until it is available. Calls made on {@link #getProxy()} before a result is available
 * return lazy reactive types that forward the call to the result once it has been set.</p>
 * <p>For calls made on {@link #getProxy()} after a result is available, calls are forwarded
 * immediately to the result.</p>
 *
 * @param <T> the interface type bound to this Future and Proxy.
 */
public class AsyncProxyFuture<T> implements Future<T> {

    private static final String TAG = "md";

    /**
     * Bound for each waiting call made through the proxy; when it elapses the future is cancelled
     * and that subscriber gets a TimeoutException.
     */
    private static final long GET_TIMEOUT_MILLIS = 10000L;

    /**
     * Created once in the constructor, so getProxy can hand it out before any result exists.
     */
    private final T proxy;
    /**
     * Counted down by setResult or cancel, so it opens once and stays open; a later setResult
     * still replaces result but has no one left to wake.
     */
    private final CountDownLatch resultLatch = new CountDownLatch(1);
    /**
     * Read and written only while holding this object's monitor; null means no result yet,
     * cancelled, or a null result was set.
     */
    private T result;

    public AsyncProxyFuture(@NonNull Class<T> iface) {
        // The handler's synchronized block locks the future, not the proxy, because this inside
        // the lambda is the enclosing instance, so no setResult or cancel can run between the done
        // check and the direct call.
        this.proxy = (T) Proxy.newProxyInstance(
                AsyncProxyFuture.class.getClassLoader(),
                new Class<?>[]{iface},
                (o, method, args) -> {
                    synchronized (this) {
                        if (isDone()) {
                            iface.getSimpleName();
                            method.getName();
                            return invokeNow(method, args);
                        }
                    }
                    iface.getSimpleName();
                    method.getName();
                    // Not done yet: returns a deferred reactive value instead of blocking the
                    // caller's thread.
                    return invokeAsync(iface, method, args);
                }
        );
    }

    /* Proxy/Invocation Helpers */

    private Object invokeAsync(Class<T> iface, Method method, Object... args) {
        // Dispatch to async invocation depending on the return type
        final var retType = Objects.requireNonNull(method.getReturnType());
        // Checks run in this order and the first one whose class the declared return type can hold
        // wins; e.g. a method declared to return Single fails the first four checks and reaches
        // invokeAsSingle.
        if (retType.isAssignableFrom(Completable.class)) {
            return invokeAsCompletable(method, args);
        } else if (retType.isAssignableFrom(Flowable.class)) {
            return invokeAsFlowable(method, args);
        } else if (retType.isAssignableFrom(Maybe.class)) {
            return invokeAsMaybe(method, args);
        } else if (retType.isAssignableFrom(Observable.class)) {
            return invokeAsObservable(method, args);
        } else if (retType.isAssignableFrom(Single.class)) {
            return invokeAsSingle(method, args);
        }
        throw new IllegalStateException("Unhandled return type: " + retType +
                ", not able to async invoke method: " + iface.getCanonicalName() + "." + method.getName());
    }

    private Completable invokeAsCompletable(Method method, Object... args) {
        // defer moves the done check to subscription time, so a Completable obtained before
        // setResult but subscribed after it calls the result directly.
        return Completable.defer(() -> {
            synchronized (this) {
                if (isDone()) {
                    return Objects.requireNonNull((Completable) invokeNow(method, args));
                }
            }
            // Otherwise the blocking wait runs on an io thread, and disposing the outer subscriber
            // disposes this inner subscription through setDisposable.
            return Completable.create(emitter -> emitter.setDisposable(
                    invokeBlocking(method, args)
                            .map(r -> (Completable) r)
                            .flatMapCompletable(r -> Completable.defer(() -> r))
                            .subscribeOn(Schedulers.io())
                            .subscribe(emitter::onComplete, emitter::onError)
            ));
        });
    }

    private Flowable<Object> invokeAsFlowable(Method method, Object... args) {
        return Flowable.defer(() -> {
            synchronized (this) {
                if (isDone()) {
                    return Objects.requireNonNull((Flowable) invokeNow(method, args));
                }
            }
            // Items from the real Flowable are routed through an Observable and re-emitted into
            // this emitter, which buffers them without bound when the subscriber requests fewer.
            return Flowable.create(emitter -> emitter.setDisposable(
                    invokeBlocking(method, args)
                            .map(r -> (Flowable<?>) r)
                            .flatMapObservable(r -> Flowable.defer(() -> r).toObservable())
                            .doOnComplete(emitter::onComplete)
                            .subscribeOn(Schedulers.io())
                            .subscribe(v -> emitter.onNext((Object) v), emitter::onError)
            ), BackpressureStrategy.BUFFER);
        });
    }

    private Maybe<Object> invokeAsMaybe(Method method, Object... args) {
        return Maybe.defer(() -> {
            synchronized (this) {
                if (isDone()) {
                    return Objects.requireNonNull((Maybe) invokeNow(method, args));
                }
            }
            // If the real Maybe is empty, switchIfEmpty signals completion to the emitter and then
            // completes empty itself, so onSuccess is never called.
            return Maybe.create(emitter -> emitter.setDisposable(
                    invokeBlocking(method, args)
                            .map(r -> (Maybe<?>) r)
                            .flatMapMaybe(r -> Maybe.defer(() -> r))
                            .switchIfEmpty(Completable.fromAction(emitter::onComplete).toMaybe())
                            .subscribeOn(Schedulers.io())
                            .subscribe(v -> emitter.onSuccess((Object) v), emitter::onError)
            ));
        });
    }

    private Observable<Object> invokeAsObservable(Method method, Object... args) {
        return Observable.defer(() -> {
            synchronized (this) {
                if (isDone()) {
                    return Objects.requireNonNull((Observable) invokeNow(method, args));
                }
            }
            return Observable.create(emitter -> emitter.setDisposable(
                    invokeBlocking(method, args)
                            .map(r -> (Observable<?>) r)
                            .flatMapObservable(r -> Observable.defer(() -> r))
                            .doOnComplete(emitter::onComplete)
                            .subscribeOn(Schedulers.io())
                            .subscribe(v -> emitter.onNext((Object) v), emitter::onError)
            ));
        });
    }

    private Single<Object> invokeAsSingle(Method method, Object... args) {
        return Single.defer(() -> {
            synchronized (this) {
                if (isDone()) {
                    return Objects.requireNonNull((Single) invokeNow(method, args));
                }
            }
            return Single.create(emitter -> emitter.setDisposable(
                    invokeBlocking(method, args)
                            .map(r -> (Single<?>) r)
                            .flatMap(r -> Single.defer(() -> r))
                            .subscribeOn(Schedulers.io())
                            .subscribe(emitter::onSuccess, emitter::onError)
            ));
        });
    }

    /**
     * Blocks the subscribing thread until the result arrives or the timeout passes, then calls the
     * method on the result and emits the returned reactive object for the caller to flatten.
     */
    private Single<Object> invokeBlocking(Method method, Object... args) {
        return Single.create(emitter -> {
            Object r = null;
            try {
                r = method.invoke(get(GET_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS), args);
            } catch (InterruptedException | TimeoutException | CancellationException e) {
                method.getName();
                // A timeout or interrupt cancels the whole future, so every other waiting call
                // also fails at once with a Cancelled InterruptedException, until a later
                // setResult makes the future done.
                cancel(true);
                emitter.onError(e);
                return;
            } catch (InvocationTargetException | IllegalAccessException e) {
                // A RuntimeException thrown inside the target method is passed on unwrapped; any
                // other failure leaves r null and ends in the IllegalStateException below.
                if (e.getCause() instanceof RuntimeException) {
                    emitter.onError(e.getCause());
                    return;
                }
                method.getName();
            }
            // A null return from the target method is also reported as an error, because a Single
            // cannot emit null.
            if (r == null) {
                emitter.onError(new IllegalStateException("Failed to invoke " + method.getName()));
            } else {
                emitter.onSuccess(r);
            }
        });
    }

    /**
     * Calls the target synchronously on the set result while holding the monitor; when not done,
     * or on a checked failure, it throws IllegalStateException.
     */
    private Object invokeNow(Method method, Object... args) {
        synchronized (this) {
            if (isDone()) {
                try {
                    return method.invoke(result, args);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    result.getClass();
                    method.getName();
                }
            }
        }
        throw new IllegalStateException("Failed to invoke " + method.getName());
    }

    /* Async Future Implementation */

    @NonNull
    public T getProxy() {
        return proxy;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Succeeds only while no result is set; mayInterruptIfRunning is ignored because there is
        // no running task to interrupt.
        synchronized (this) {
            if (isDone()) {
                return false;
            }
            // Leaving result null and opening the latch makes get throw and isCancelled return
            // true for every waiter.
            result = null;
            resultLatch.countDown();
            return true;
        }
    }

    /**
     * <p>Set the result when ready, this will let any waiting threads forward method calls
     * to the bound interface immediately.</p>
     *
     * @param result the result of the async computation
     */
    public void setResult(@Nullable T result) {
        // Done under the monitor, so a racing proxy call either sees the result and goes direct,
        // or takes the waiting path and then finds the latch already open.
        synchronized (this) {
            this.result = result;
            resultLatch.countDown();
        }
    }

    @Override
    public T get() throws InterruptedException {
        // Waits without holding the monitor so that setResult and cancel can take it; the check
        // afterwards turns both a cancel and a null result into InterruptedException.
        resultLatch.await();
        synchronized (this) {
            if (!isDone()) {
                throw new InterruptedException("Cancelled");
            }
            return result;
        }
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, TimeoutException {
        // TimeoutException means the latch did not open in time; an opened latch with a null
        // result is reported as Cancelled instead.
        if (!resultLatch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        synchronized (this) {
            if (!isDone()) {
                throw new InterruptedException("Cancelled");
            }
            return result;
        }
    }

    @Override
    public boolean isCancelled() {
        synchronized (this) {
            // True after cancel and also after setResult(null), since both open the latch with a
            // null result.
            return resultLatch.getCount() == 0 && result == null;
        }
    }

    @Override
    public boolean isDone() {
        synchronized (this) {
            // Done depends only on a non-null result, not on the latch, so a null result never
            // counts as done.
            return result != null;
        }
    }
}
