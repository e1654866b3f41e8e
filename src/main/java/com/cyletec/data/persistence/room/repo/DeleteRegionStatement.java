/*
 * Holds a reusable compiled statement that deletes the transit_region rows whose geohash equals
 * parameter 1. A NULL parameter matches no row.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteRegionStatement extends SharedSQLiteStatement {
  DeleteRegionStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String query = "DELETE FROM transit_region WHERE geohash = ?";
    return query;
  }
}
