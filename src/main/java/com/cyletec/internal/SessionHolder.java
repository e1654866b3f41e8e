/*
 * Mutable holder for a session and its transit context. Both start null and are unsynchronized, so
 * threads sharing one instance need outside coordination.
 */
package com.cyletec.internal;

public class SessionHolder {
    private VibeLegData session;
    private TransitDetails context;

    public final VibeLegData getSession() {
        return session;
    }

    public final void setSession(VibeLegData session) {
        this.session = session;
    }

    public final void setContext(TransitDetails context) {
        this.context = context;
    }

    public final TransitDetails getContext() {
        return context;
    }
}
