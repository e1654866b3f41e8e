/*
 * Holds the SQL for the shared statement that deletes stationary rows whose end is at or before
 * the bound value, so open rows survive.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class StationaryDeleteBeforeStatement extends SharedSQLiteStatement {
  StationaryDeleteBeforeStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM device_stationary WHERE `end` <= ?";
    return _query;
  }
}
