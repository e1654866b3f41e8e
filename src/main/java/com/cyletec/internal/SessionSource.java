/*
 * Supplies a UserStateTracker through getSnapshot and exposes a separate release operation.
 */
package com.cyletec.internal;

public interface SessionSource {
    UserStateTracker getSnapshot();

    void release();
}
