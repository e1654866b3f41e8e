/*
 * Holds the SQL that sets end on the row with the latest start, and only while that row's end is
 * still NULL, so older open rows are left untouched.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class StationarySetEndStatement extends SharedSQLiteStatement {
  StationarySetEndStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "UPDATE device_stationary SET `end` = ? WHERE `end` IS NULL AND start = (SELECT start FROM device_stationary ORDER BY start DESC LIMIT 1)";
    return _query;
  }
}
