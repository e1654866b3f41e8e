/*
 * Privileged action that marks the given reflective method accessible and returns that same
 * method, for use with AccessController.doPrivileged.
 */
package com.cyletec.common.api;

import java.lang.reflect.Method;
import java.security.PrivilegedAction;

class AccessibleMethodAction implements PrivilegedAction {
    final Method method;

    @Override
    public final Object run() {
        this.method.setAccessible(true);
        return this.method;
    }

    AccessibleMethodAction(Method method) {
        this.method = method;
    }
}
