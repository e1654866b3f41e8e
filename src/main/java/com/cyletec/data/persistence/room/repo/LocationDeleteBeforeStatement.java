/*
 * Holds the SQL for the shared statement that removes every location row whose timestamp is at or
 * before the bound value.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class LocationDeleteBeforeStatement extends SharedSQLiteStatement {
  LocationDeleteBeforeStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM device_location WHERE timestamp <= ?";
    return _query;
  }
}
