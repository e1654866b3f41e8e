/*
 * Supplies the SQL for the shared statement that deletes transition rows whose timestamp is at or
 * before the single bound value.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ActivityTransitionDeleteBeforeStatement extends SharedSQLiteStatement {
  ActivityTransitionDeleteBeforeStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM device_activity_transition WHERE timestamp <= ?";
    return _query;
  }
}
