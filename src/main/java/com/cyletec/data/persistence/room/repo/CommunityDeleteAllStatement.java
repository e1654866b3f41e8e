/*
 * Shared Room statement with no parameters that deletes every row of the community table;
 * CommunityRepository runs it from clear inside a transaction.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class CommunityDeleteAllStatement extends SharedSQLiteStatement {
  CommunityDeleteAllStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "DELETE FROM community";
    return _query;
  }
}
