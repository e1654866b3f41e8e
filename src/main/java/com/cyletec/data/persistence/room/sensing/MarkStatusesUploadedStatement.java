package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * One compiled UPDATE is reused across calls, so each acquire must be paired with a release.
 */
class MarkStatusesUploadedStatement extends SharedSQLiteStatement {
  MarkStatusesUploadedStatement(RoomDatabase database) {
    super(database);
  }

  // Sets the upload flag on at most LIMIT rows not newer than the given timestamp.
  @Override
  public String createQuery() {
    return "UPDATE battery_status SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM battery_status WHERE timestamp <= ? LIMIT ?)";
  }
}
