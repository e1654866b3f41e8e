/*
 * Mutable EnableState holding one flag that starts true, so it reports enabled until
 * setEnabled(false) is called.
 */
package com.cyletec.internal;

public class ToggleState implements EnableState {

    private boolean enabled = true;

    @Override
    public final void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }
}
