/*
 * Supplies the UPDATE that sets upload = 1 on at most a given number of region events at or before
 * a cutoff timestamp.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class RegionEventMarkUploadedStatement extends SharedSQLiteStatement {
  RegionEventMarkUploadedStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // The IN list holds timestamps, so every row sharing a chosen timestamp is updated, possibly
    // more rows than the limit; for example, limit 1 with two events at the same time flags both.
    final String _query = "UPDATE region_event SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM region_event WHERE timestamp <= ? LIMIT ?)";
    return _query;
  }
}
