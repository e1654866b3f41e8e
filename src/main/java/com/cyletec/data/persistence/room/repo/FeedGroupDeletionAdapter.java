/*
 * Deletes the feed_group row whose id matches a FeedGroup2. Room prepares the query once, and bind
 * puts the entity's id into the single placeholder, or NULL when the id is null. A NULL never
 * matches, because id = NULL is not true in SQL.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.FeedGroup2;

class FeedGroupDeletionAdapter extends EntityDeletionOrUpdateAdapter<FeedGroup2> {

    @Override
    public String createQuery() {
        return "DELETE FROM `feed_group` WHERE `id` = ?";
    }

    @Override
    public void bind(final SupportSQLiteStatement stmt,
                     final FeedGroup2 value) {
        if (value.getId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getId());
        }
    }

    FeedGroupDeletionAdapter(final RoomDatabase database) {
        super(database);
    }
}
