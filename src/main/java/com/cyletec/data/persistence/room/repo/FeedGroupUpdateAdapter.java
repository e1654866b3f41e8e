/*
 * Updates a feed_group row from a FeedGroup2, matching on the entity's own id. bind fills the four
 * SET placeholders in column order and then binds the id again as the fifth, WHERE placeholder, so
 * the id column is rewritten with the value it was matched on. OR ABORT stops and undoes this
 * statement when it breaks a constraint.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.FeedGroup2;

class FeedGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter<FeedGroup2> {

    @Override
    public String createQuery() {
        return "UPDATE OR ABORT `feed_group` SET `id` = ?,`score` = ?,`lastUpdated` = ?,`index` = ? WHERE `id` = ?";
    }

    @Override
    public void bind(final SupportSQLiteStatement stmt,
                     final FeedGroup2 value) {
        if (value.getId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getId());
        }
        stmt.bindDouble(2, value.getScore());
        stmt.bindLong(3, value.getLastUpdated());
        stmt.bindLong(4, value.getIndex());
        if (value.getId() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getId());
        }
    }

    FeedGroupUpdateAdapter(final RoomDatabase database) {
        super(database);
    }
}
