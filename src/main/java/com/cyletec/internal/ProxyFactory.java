package com.cyletec.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Wraps java reflection api to reduce reflection related boilerplate code.
 */
public final class ProxyFactory {
    private ProxyFactory() {
        // Utility class
    }

    /**
     * Creates a dynamic proxy implementing all interfaces declared along the class hierarchy of a target instance.
     *
     * @param target  instance whose class hierarchy provides the interfaces
     * @param handler handles all calls on the proxy
     * @param <T>     has to be an interface type; this is not checked
     * @return dynamic proxy cast to {@code T}
     */
    public static <T> T createProxy(T target, InvocationHandler handler) {
        // Collects interfaces of the class and every superclass; superinterfaces come along
        // through inheritance. The HashSet drops duplicates and leaves order unspecified. Every
        // interface must be visible from the target's loader, or Proxy throws
        // IllegalArgumentException.
        var loader = target.getClass().getClassLoader();
        var type = target.getClass();
        var generated = new HashSet<>(Arrays.asList(type.getInterfaces()));
        do {
            type = type.getSuperclass();
            if (type == null) {
                break;
            }
            generated.addAll(Arrays.asList(type.getInterfaces()));
        } while (true);
        // Unchecked: if T is a class, the ClassCastException surfaces at the caller.
        @SuppressWarnings("unchecked")
        var proxy = (T) Proxy.newProxyInstance(
                loader,
                generated.toArray(new Class<?>[0]),
                handler);
        return proxy;
    }
}
