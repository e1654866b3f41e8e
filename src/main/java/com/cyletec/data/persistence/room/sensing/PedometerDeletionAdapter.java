/*
 * Deletes pedometer rows by their startTimestamp, taking the value from each Pedometer passed in.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Pedometer;

import org.jetbrains.annotations.NotNull;

class PedometerDeletionAdapter extends EntityDeletionOrUpdateAdapter<Pedometer> {


  PedometerDeletionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  @NotNull
  public final String createQuery() {
    return "DELETE FROM `pedometer` WHERE `startTimestamp` = ?";
  }

  @Override
  public final void bind(@NotNull SupportSQLiteStatement statement, Pedometer pedometer) {
    // Only the start timestamp is bound, so every row sharing it is deleted regardless of end time
    // or steps.
    statement.bindLong(1, pedometer.getStartTimestamp());
  }
}
