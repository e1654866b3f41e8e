/*
 * Maps a BookmarkRow onto a reusable upsert into journey_bookmark so Room can write bookmarks
 * through EntityInsertionAdapter. bind fills the four placeholders in column order: id, journey
 * id, creation time as epoch milliseconds, then the deleted flag; null strings and times become
 * SQL NULL.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.InstantMillisMapper;
import com.cyletec.internal.BookmarkRow;

import java.time.Instant;

class JourneyBookmarkInsertAdapter extends EntityInsertionAdapter<BookmarkRow> {
    JourneyBookmarkInsertAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // OR REPLACE removes a row that conflicts on a unique constraint and inserts this one
        // instead of failing, so saving the same bookmark again overwrites it.
        return "INSERT OR REPLACE INTO `journey_bookmark` (`id`,`journey_id`,`created_timestamp`,`deleted`) VALUES (?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, BookmarkRow bookmarkRow) {
        String id = bookmarkRow.getId();
        if (id == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, id);
        }
        String journeyId = bookmarkRow.getJourneyId();
        if (journeyId == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, journeyId);
        }
        Instant createdAt = bookmarkRow.getCreatedTimestamp();
        // The mapper turns the Instant into epoch milliseconds; a null result binds NULL to
        // created_timestamp.
        Long tmpCreatedAt = InstantMillisMapper.toEpochMillis(createdAt);
        if (tmpCreatedAt == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindLong(3, tmpCreatedAt.longValue());
        }
        // SQLite has no boolean type, so deleted is stored as 1 or 0.
        supportSQLiteStatement.bindLong(4, bookmarkRow.isDeleted() ? 1L : 0L);
    }
}
