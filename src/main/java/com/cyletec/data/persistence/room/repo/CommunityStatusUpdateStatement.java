/*
 * Shared Room statement that sets the status column of the community row whose id matches;
 * parameter 1 is the status text, parameter 2 the id.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class CommunityStatusUpdateStatement extends SharedSQLiteStatement {
  CommunityStatusUpdateStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "UPDATE community SET status = ? WHERE id = ?";
    return _query;
  }
}
