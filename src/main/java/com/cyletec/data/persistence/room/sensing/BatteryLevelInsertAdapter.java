/*
 * Writes one battery_level row per BatteryLevel inside the DAO's insert transaction. INSERT OR
 * IGNORE skips a row that would break a table constraint instead of failing the insert.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.BatteryLevel;

class BatteryLevelInsertAdapter extends EntityInsertionAdapter<BatteryLevel> {
  BatteryLevelInsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "INSERT OR IGNORE INTO `battery_level` (`timestamp`,`level`,`upload`) VALUES (?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, BatteryLevel value) {
    statement.bindLong(1, value.getTimestamp());
    // The level is stored as a double, and the DAO's readers narrow it back with getFloat.
    statement.bindDouble(2, value.getLevel());
    final int _tmp;
    // SQLite has no boolean type, so the upload flag is stored as 1 or 0, the value the DAO's
    // upload = 1 filters match.
    _tmp = value.isUpload() ? 1 : 0;
    statement.bindLong(3, _tmp);
  }
}
