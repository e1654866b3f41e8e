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
    // coming before timestamp. It is a plain INSERT, so a conflicting row makes it throw.
    final String query = "INSERT INTO synced VALUES('user_profile', ?)";
    return query;
  }
}
