/*
 * Insertion adapter that writes a Pedometer as one pedometer row, skipping any row that would
 * break a table constraint instead of failing.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Pedometer;

import org.jetbrains.annotations.NotNull;

class PedometerInsertAdapter extends EntityInsertionAdapter<Pedometer> {

  PedometerInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  @NotNull
  public final String createQuery() {
    return
        "INSERT OR IGNORE INTO `pedometer` (`startTimestamp`,`endTimestamp`,`steps`,`upload`) VALUES (?,?,?,?)";
  }

  @Override
  public final void bind(@NotNull SupportSQLiteStatement statement, Pedometer pedometer) {
    // Binding positions follow the column list in createQuery; upload is stored as 1 for true and
    // 0 for false.
    statement.bindLong(1, pedometer.getStartTimestamp());
    statement.bindLong(2, pedometer.getEndTimestamp());
    statement.bindLong(3, pedometer.getSteps());
    statement.bindLong(4, pedometer.isUpload() ? 1 : 0);
  }
}
