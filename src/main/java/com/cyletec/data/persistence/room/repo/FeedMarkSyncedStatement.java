/*
 * Shared Room statement with no WHERE clause that sets sync to 1 on every row of the feed table at
 * once.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedMarkSyncedStatement extends SharedSQLiteStatement {
  FeedMarkSyncedStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "UPDATE feed SET sync = 1";
    return _query;
  }
}
