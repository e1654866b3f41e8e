/*
 * Holds the shared SQL statement that deletes every row of the fact table whose label column
 * equals the single bound string.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteByLabelStatement extends SharedSQLiteStatement {
  DeleteByLabelStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public final String createQuery() {
    final String _query = "DELETE FROM fact WHERE label = ?";
    return _query;
  }
}
