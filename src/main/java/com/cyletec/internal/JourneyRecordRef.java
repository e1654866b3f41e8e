/*
 * Refers to one record by id; the only constructor fixes tableName to journey_intent_bookmarks,
 * whatever recordId is given.
 */
package com.cyletec.internal;

public class JourneyRecordRef {

    private final String tableName;
    private final long recordId;

    public JourneyRecordRef(final long recordId) {
        this.tableName = "journey_intent_bookmarks";
        this.recordId = recordId;
    }

    public final String getTableName() {
        return tableName;
    }

    public final long getRecordId() {
        return recordId;
    }
}
