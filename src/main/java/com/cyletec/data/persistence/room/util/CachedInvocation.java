/*
 * Caches the result of one reflective method call so it can be rebound later. The constructor
 * calls the method once and wraps a non-null result in an RxBridge, whose proxy callers read.
 * refresh calls the method again on a new delegate with the stored arguments, and deactivate
 * pauses the bridge. All three methods share the result field under the instance lock.
 */
package com.cyletec.data.persistence.room.util;

import com.cyletec.common.api.RxBridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

class CachedInvocation<T> {

    private final Method method;
    private final Object[] args;
    private RxBridge<Object> result;

    CachedInvocation(T delegate, Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        this.method = method;
        // refresh replays this stored copy. The copy is shallow, so the argument objects
        // themselves stay shared.
        this.args = args == null ? null : Arrays.copyOf(args, args.length);

        final Object value = method.invoke(delegate, args);
        if (value == null) {
            result = null;
        } else {
            result = new RxBridge<>(value);
        }
    }

    public final Object getResult() {
        synchronized (this) {
            return result == null ? null : result.getProxy();
        }
    }

    final void refresh(T newDelegate) {
        synchronized (this) {
            if (result == null) {
                return;
            }

            Object value = null;
            try {
                value = method.invoke(newDelegate, args);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // just ignore it
            }

            // Once the result is dropped here, getResult returns null, and refresh and deactivate
            // do nothing from then on.
            if (value == null) {
                // if the query fails, complete the stream
                result.close();
                result = null;
            } else {
                result.setDelegate(value);
            }
        }
    }

    final void deactivate() {
        synchronized (this) {
            if (result == null) {
                return;
            }
            result.pause();
        }
    }
}
