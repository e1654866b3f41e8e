/*
 * Reusable UPDATE that sets upload = 1 on pedometer rows whose endTimestamp is among up to limit
 * end timestamps at or before the bound.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import org.jetbrains.annotations.NotNull;

class PedometerUploadStatement extends SharedSQLiteStatement {

  PedometerUploadStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  @NotNull
  public final String createQuery() {
    return
        "UPDATE pedometer SET upload = 1 WHERE endTimestamp IN (SELECT endTimestamp FROM pedometer WHERE endTimestamp <= ? LIMIT ?)";
  }
}
