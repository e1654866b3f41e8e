/*
 * Holds a reusable compiled insert of one transit_region row from parameter 1. With no column
 * list, the table must have exactly one column.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class InsertRegionStatement extends SharedSQLiteStatement {
  InsertRegionStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String query = "INSERT INTO transit_region VALUES (?)";
    return query;
  }
}
