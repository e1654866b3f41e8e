/*
 * Holds a reusable compiled statement that writes a synced row with data 'transit_region' and the
 * timestamp from parameter 1. A row that conflicts on a unique key is replaced.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkRegionSyncedStatement extends SharedSQLiteStatement {
  MarkRegionSyncedStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String query = "INSERT OR REPLACE INTO synced(data, timestamp) VALUES ('transit_region', ?)";
    return query;
  }
}
