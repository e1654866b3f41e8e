/*
 * Insertion adapter that stores a ScoredTimestamp as one pedometer_step_count row, ignoring rows
 * that would break a table constraint.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.ScoredTimestamp;

import org.jetbrains.annotations.NotNull;

class StepCountInsertAdapter extends EntityInsertionAdapter<ScoredTimestamp> {

  StepCountInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  @NotNull
  public final String createQuery() {
    return "INSERT OR IGNORE INTO `pedometer_step_count` (`timestamp`,`steps`) VALUES (?,?)";
  }

  @Override
  public final void bind(@NotNull SupportSQLiteStatement statement, ScoredTimestamp scoredTimestamp) {
    statement.bindLong(1, scoredTimestamp.getTimestamp());
    // The score goes into the steps column, and getAllKeys reads it back from that same column.
    statement.bindLong(2, scoredTimestamp.getScore());
  }
}
