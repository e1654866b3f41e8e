/*
 * Shared Room statement with no parameters that deletes every feed row whose sync flag is 1 and
 * keeps rows holding any other value.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedDeleteSyncedStatement extends SharedSQLiteStatement {
  FeedDeleteSyncedStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "DELETE FROM feed WHERE sync = 1";
    return _query;
  }
}
