/*
 * Reusable statement that deletes every row of pedometer_step_count, takes no arguments and is run
 * through acquire and release.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import org.jetbrains.annotations.NotNull;

class StepCountClearStatement extends SharedSQLiteStatement {

  StepCountClearStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  @NotNull
  public final String createQuery() {
    return "DELETE FROM pedometer_step_count";
  }
}
