/*
 * Supplies Room with a reusable statement that deletes every row of the feed_group table when
 * acquired and executed.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedGroupDeleteAllStatement extends SharedSQLiteStatement {

    @Override
    public String createQuery() {
        return "DELETE FROM feed_group";
    }

    FeedGroupDeleteAllStatement(final RoomDatabase database) {
        super(database);
    }
}
