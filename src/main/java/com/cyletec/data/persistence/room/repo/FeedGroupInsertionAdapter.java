/*
 * Writes FeedGroup2 entities into feed_group with INSERT OR REPLACE, so a row that clashes on a
 * unique key is replaced instead of aborting the insert. bind maps id, score, lastUpdated and
 * index to placeholders one to four, in the column order of the query, and binds a null id as
 * NULL.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.FeedGroup2;

class FeedGroupInsertionAdapter extends EntityInsertionAdapter<FeedGroup2> {

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `feed_group` (`id`,`score`,`lastUpdated`,`index`) VALUES (?,?,?,?)";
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
    }

    FeedGroupInsertionAdapter(final RoomDatabase database) {
        super(database);
    }
}
