/*
 * Supplies the SQL that deletes the one user_place row with a given id; its single placeholder
 * must be bound before each run.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteUserPlaceStatement extends SharedSQLiteStatement {

  DeleteUserPlaceStatement(@NonNull final RoomDatabase db) {
    super(db);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM user_place WHERE id = ?";
  }
}
