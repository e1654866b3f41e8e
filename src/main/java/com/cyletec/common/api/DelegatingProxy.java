/*
 * Wraps a target in a proxy built with invoke as its handler, and invoke runs each method on
 * whatever delegate is current. setDelegate can therefore swap the target without replacing the
 * proxy that getProxy hands out.
 */
package com.cyletec.common.api;

import com.cyletec.internal.ProxyFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;

public class DelegatingProxy<T> {

    private final T proxy;
    protected T delegate;

    public DelegatingProxy(T targetDelegate) {
        this.delegate = targetDelegate;
        this.proxy = ProxyFactory.createProxy(this.delegate, this::invoke);
    }

    public final T getProxy() {
        return this.proxy;
    }

    protected Object invoke(Object proxy, Method method, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        // A method that is not already accessible is made accessible inside a privileged block
        // before it runs on the delegate; an exception thrown by the delegate comes back wrapped
        // in InvocationTargetException.
        return ((Method) (method.isAccessible()
                ? method
                : AccessController.doPrivileged(
                new AccessibleMethodAction(method)))).invoke(this.delegate, args);
    }

    public void setDelegate(T newDelegate) {
        this.delegate = newDelegate;
    }
}
