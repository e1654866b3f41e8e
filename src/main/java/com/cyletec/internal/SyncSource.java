/*
 * Extends FlowableSetting over SensingBatch values, adds a RecognitionAvailability tracker, and
 * can schedule a sync for a set of tags after a delay given in seconds.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

import java.util.Set;

public interface SyncSource extends FlowableSetting<SensingBatch> {

    RecognitionAvailability getTracker();

    Completable scheduleSync(Set<String> tags, long delaySeconds);

}
