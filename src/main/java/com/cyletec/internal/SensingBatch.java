package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.BeaconRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * <p>
 * List of entries between a start and an end time.
 * </p>
 */
@Immutable
public class SensingBatch {
    /**
     * No check ensures startTime is not after endTime.
     */
    private final long startTime;
    private final long endTime;

    /**
     * Own copy, so later changes to the caller's list don't reach the batch.
     */
    private final ArrayList<BeaconRecord> entries = new ArrayList<>();

    /**
     * @param startTime Start time
     * @param endTime End time
     * @param entries Entries to copy, may be null
     */
    public SensingBatch(long startTime, long endTime, List<BeaconRecord> entries) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (entries != null) {
            this.entries.addAll(entries);
        }
    }

    public final long getEndTime() {
        return endTime;
    }

    public final List<BeaconRecord> getEntries() {
        // Read-only view of the internal list; no copy is made per call.
        return Collections.unmodifiableList(entries);
    }

    public final long getStartTime() {
        return startTime;
    }
}
