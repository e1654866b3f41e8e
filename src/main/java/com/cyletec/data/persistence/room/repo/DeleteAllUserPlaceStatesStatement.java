/*
 * Supplies the SQL that deletes every row of user_place_state, for a SharedSQLiteStatement that
 * can compile it once and reuse it between acquire and release.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllUserPlaceStatesStatement extends SharedSQLiteStatement {

  DeleteAllUserPlaceStatesStatement(@NonNull final RoomDatabase db) {
    super(db);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM user_place_state";
  }
}
