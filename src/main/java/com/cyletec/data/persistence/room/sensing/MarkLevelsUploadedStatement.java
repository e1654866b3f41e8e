package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * One compiled UPDATE is reused across calls, so each acquire must be paired with a release.
 */
class MarkLevelsUploadedStatement extends SharedSQLiteStatement {
  MarkLevelsUploadedStatement(RoomDatabase database) {
    super(database);
  }

  // Sets the upload flag on at most LIMIT rows not newer than the given timestamp.
  @Override
  public String createQuery() {
    return "UPDATE battery_level SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM battery_level WHERE timestamp <= ? LIMIT ?)";
  }
}
