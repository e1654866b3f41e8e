/*
 * Specialises FlowableSetting to TimedEvent values without adding members.
 */
package com.cyletec.internal;

public interface TimedEventListener extends FlowableSetting<TimedEvent> {
}
