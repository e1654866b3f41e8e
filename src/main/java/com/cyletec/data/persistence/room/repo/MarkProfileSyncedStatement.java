package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkProfileSyncedStatement extends SharedSQLiteStatement {
  MarkProfileSyncedStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // With no column list, values fill synced's columns in table order, so this relies on data
    // coming before timestamp. It uses INSERT OR REPLACE, so a conflicting row is replaced.
    final String query = "INSERT OR REPLACE INTO synced VALUES('user_profile', ?)";
    return query;
  }
}
