/*
 * Supplies the SQL that deletes every row of user_place, for a SharedSQLiteStatement that the
 * repository acquires, runs inside a transaction and then releases.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllUserPlacesStatement extends SharedSQLiteStatement {

  DeleteAllUserPlacesStatement(@NonNull final RoomDatabase db) {
    super(db);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM user_place";
  }
}
