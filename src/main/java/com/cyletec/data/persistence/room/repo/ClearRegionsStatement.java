/*
 * Holds Room a reusable compiled statement that deletes every row of transit_region. It takes no
 * parameters, so nothing is bound before it runs.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class ClearRegionsStatement extends SharedSQLiteStatement {
  ClearRegionsStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String query = "DELETE FROM transit_region";
    return query;
  }
}
