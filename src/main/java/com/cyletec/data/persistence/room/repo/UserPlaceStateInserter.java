/*
 * Binds EntryStateRecord objects to an upsert into user_place_state, the table read by the
 * repository's state queries and, through its atUserPlace flag, by getPlaces.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.EntryStateRecord;
import com.cyletec.internal.InstantMillisMapper;

/**
 * Bulk INSERT OR REPLACE for {@link EntryStateRecord} rows.
 */
class UserPlaceStateInserter extends EntityInsertionAdapter<EntryStateRecord> {

  UserPlaceStateInserter(@NonNull final RoomDatabase db) {
    super(db);
  }

  @Override
  @NonNull
  protected String createQuery() {
    return "INSERT OR REPLACE INTO `user_place_state` "
        + "(`id`,`score`,`atUserPlace`,`timestamp`) VALUES (?,?,?,?)";
  }

  @Override
  protected void bind(@NonNull final SupportSQLiteStatement stmt, final EntryStateRecord entity) {
    if (entity.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.getId());
    }
    stmt.bindDouble(2, entity.getScore());
    // Presence is stored only as 1 or 0, which the atUserPlace = 1 filter in getPlaces relies on;
    // the readers treat any non-zero value as true.
    stmt.bindLong(3, entity.isPresentAtPlace() ? 1L : 0L);
    // The creation Instant is stored as epoch milliseconds through InstantMillisMapper, and the
    // readers turn it back with fromEpochMillis. A null result is bound as NULL.
    final Long _tmp = InstantMillisMapper.toEpochMillis(entity.getCreatedAt());
    if (_tmp == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, _tmp);
    }
  }
}
