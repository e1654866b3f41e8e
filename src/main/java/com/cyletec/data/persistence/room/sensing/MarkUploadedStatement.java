/*
 * Holds the SQL that sets uploaded to 1 on the active_journey row matching the bound id.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class MarkUploadedStatement extends SharedSQLiteStatement {
  MarkUploadedStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "UPDATE active_journey SET uploaded = 1 WHERE id = ?";
  }
}
