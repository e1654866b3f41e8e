/*
 * Holds the SQL that deletes every active_journey row whose id differs from the bound argument.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteOthersStatement extends SharedSQLiteStatement {
  DeleteOthersStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM active_journey WHERE id != ?";
  }
}
