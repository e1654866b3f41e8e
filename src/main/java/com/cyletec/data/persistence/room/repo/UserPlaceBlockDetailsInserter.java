/*
 * Binds BlockEntity objects to an upsert into user_place_block_details, the table whose ids the
 * repository's place queries leave out. createQuery fixes the three columns, and bind fills them
 * by position in the same order.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.BlockEntity;

/**
 * Bulk INSERT OR REPLACE for {@link BlockEntity} rows.
 */
class UserPlaceBlockDetailsInserter extends EntityInsertionAdapter<BlockEntity> {

  UserPlaceBlockDetailsInserter(@NonNull final RoomDatabase db) {
    super(db);
  }

  @Override
  @NonNull
  protected String createQuery() {
    return "INSERT OR REPLACE INTO `user_place_block_details` "
        + "(`id`,`reason`,`timestamp`) VALUES (?,?,?)";
  }

  @Override
  protected void bind(@NonNull final SupportSQLiteStatement stmt, final BlockEntity entity) {
    // A null id or reason becomes SQL NULL. The timestamp is always bound as a long at index 3.
    if (entity.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.getId());
    }
    if (entity.getReason() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, entity.getReason());
    }
    stmt.bindLong(3, entity.getTimestamp());
  }
}
