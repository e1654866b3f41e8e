/*
 * Holds a reusable SQL statement that upserts the journey bookmarks cache expiry row in the synced
 * table, binding its timestamp as the only parameter.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class BookmarksCacheExpiryStatement extends SharedSQLiteStatement {
    BookmarksCacheExpiryStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO synced(data, timestamp) VALUES ('journey_bookmarks_cache_expiry', ?)";
    }
}
