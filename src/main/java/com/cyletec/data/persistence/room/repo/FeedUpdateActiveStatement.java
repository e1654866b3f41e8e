/*
 * Shared Room statement that recomputes active on every feed row from three time parameters; for
 * example, time 100 with expiration 200, no constraint_time_from and a constraint_time_to of 150
 * gives 1.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class FeedUpdateActiveStatement extends SharedSQLiteStatement {
  FeedUpdateActiveStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    final String _query = "UPDATE feed SET active = (? < expiration AND (CASE WHEN constraint_time_from IS NULL THEN 1 ELSE ? >= constraint_time_from END) AND (CASE WHEN constraint_time_to IS NULL THEN 1 ELSE ? <= constraint_time_to END))";
    return _query;
  }
}
