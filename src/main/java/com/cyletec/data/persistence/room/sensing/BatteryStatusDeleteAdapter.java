/*
 * Deletes battery_status rows for the DAO, matching each BatteryState by its timestamp alone. Its
 * state and upload flag are ignored, so every row with that timestamp is removed.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.BatteryState;

class BatteryStatusDeleteAdapter extends EntityDeletionOrUpdateAdapter<BatteryState> {
  BatteryStatusDeleteAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `battery_status` WHERE `timestamp` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, BatteryState value) {
    statement.bindLong(1, value.getTimestamp());
  }
}
