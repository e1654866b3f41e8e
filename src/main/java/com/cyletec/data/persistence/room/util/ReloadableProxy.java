package com.cyletec.data.persistence.room.util;

import com.cyletec.internal.ProxyFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * This ReloadableProxy-class wraps an instance behind a proxy. Results of methods that return
 * neither void nor String are cached per method; the cached results can be paused and later be
 * re-bound to a fresh instance taken from the supplier.
 */
public final class ReloadableProxy<T> {

    /** The cached invocation results, keyed by the invoked method */
    private final ConcurrentHashMap<Method, CachedInvocation<T>> invocations = new ConcurrentHashMap<>();
    /** The Supplier<T> instance used to obtain a fresh delegate on resume */
    private final Supplier<? extends T> supplier;
    /** The current instance that calls are forwarded to */
    private T delegate;
    /** The proxy handed out to callers */
    private final T proxy;
    /** The boolean result instance determining whether the proxy is paused or not */
    private boolean paused;

    /**
     * This constructor is used to create a new ReloadableProxy instance using the
     * given {@code supplier} and {@code delegate} arguments.
     *
     * @param supplier contains the Supplier<T> instance used to obtain fresh delegates
     * @param delegate contains the initial T instance that calls are forwarded to
     */
    private ReloadableProxy(Supplier<? extends T> supplier, T delegate) {
        this.supplier = supplier;
        this.delegate = delegate;
        // The proxy is built once around the first delegate and kept, so callers holding
        // getProxy() keep the same object across every pause and resume.
        proxy = ProxyFactory.createProxy(delegate, this::handleInvocation);
    }

    /**
     * This create method is used to create a new ReloadableProxy instance using the
     * given {@code supplier} argument.
     *
     * @param supplier contains the Supplier<T> instance used to create the proxied instance, it is
     * called again on every resume
     * @return a new {@code ReloadableProxy<T>} instance
     */
    public static <U, S extends U> ReloadableProxy<U> create(Supplier<S> supplier) {
        // The supplier runs once here for the first delegate and again on every resume().
        final S delegate = supplier.get();
        return new ReloadableProxy<U>(supplier, delegate);
    }

    /**
     * This method is used to handle the invocation of the interfaces method using the given
     * {@code target}, {@code method} and {@code argument} arguments.
     *
     * @param target contains the proxy instance the method was called on, it is not used
     * @param method contains the invoked Method, invoked directly on the delegate in case of void or
     * String return type and cached otherwise
     * @param argument contains the arguments the method was called with
     * @return the Object result instance returned by the interface method
     * @throws IllegalAccessException If the interfaces method invocation could not be executed
     * @throws InvocationTargetException If the interfaces method invocation could not be executed
     */
    @SuppressWarnings("unchecked")
    private synchronized Object handleInvocation(Object target, Method method, Object... argument) throws IllegalAccessException, InvocationTargetException {
        CachedInvocation<T> invocation;
        // Calls returning void or String always go to the current delegate and are never cached.
        if (void.class == method.getReturnType() || String.class == method.getReturnType()) {
            return method.invoke(delegate, argument);
        }
        // There is one cache entry per Method. Only the first call runs with its own arguments;
        // later calls to that method get the cached result whatever arguments they pass.
        invocation = (CachedInvocation<T>) invocations.get(method);
        if (invocation == null) {
            invocation = new CachedInvocation<>(delegate, method, argument);
            invocations.put(method, invocation);
            // A result created while paused starts paused, like the results that already existed
            // when pause() ran.
            if (paused) {
                invocation.deactivate();
            }
        }
        return invocation.getResult();
    }

    /**
     * This method is used to pause all cached results of this ReloadableProxy instance; results
     * cached while paused start out paused as well.
     */
    public final synchronized void pause() {
        invocations.values().forEach(CachedInvocation::deactivate);
        // This runs under the same lock as handleInvocation, so no entry can be created between
        // pausing the old ones and setting the flag.
        paused = true;
    }

    /**
     * This method is used to resume this ReloadableProxy instance by taking a fresh delegate from
     * the supplier and re-binding all cached results to it.
     */
    public final synchronized void resume() {
        // The new delegate is stored before the refresh, so uncached calls and new cache entries
        // after resume also use it.
        delegate = supplier.get();
        invocations.values().forEach(invocation -> invocation.refresh(delegate));
        paused = false;
    }

    /**
     * This method is used to get the proxy of this ReloadableProxy instance.
     *
     * @return the proxy of this {@code ReloadableProxy<T>}
     */
    public final T getProxy() {
        return proxy;
    }
}
