/*
 * Supplies Room with a reusable statement that deletes the feed_item row whose id the caller binds
 * to placeholder one.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedItemDeleteStatement extends SharedSQLiteStatement {

    @Override
    public String createQuery() {
        return "DELETE FROM feed_item WHERE id = ?";
    }

    FeedItemDeleteStatement(final RoomDatabase database) {
        super(database);
    }
}
