/*
 * Writes one battery_status row per BatteryState inside the DAO's insert transaction. INSERT OR
 * IGNORE drops a row that would break a table constraint, so the insert still completes without
 * that row.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.BatteryState;

class BatteryStatusInsertAdapter extends EntityInsertionAdapter<BatteryState> {
  BatteryStatusInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "INSERT OR IGNORE INTO `battery_status` (`timestamp`,`state`,`upload`) VALUES (?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, BatteryState value) {
    statement.bindLong(1, value.getTimestamp());
    // The int state is stored as an integer and read back with getInt by the DAO's queries.
    statement.bindLong(2, value.getState());
    final int _tmp;
    // The upload flag becomes 1 or 0, the value the DAO's upload = 1 queries and update statements
    // compare against.
    _tmp = value.isUpload() ? 1 : 0;
    statement.bindLong(3, _tmp);
  }
}
