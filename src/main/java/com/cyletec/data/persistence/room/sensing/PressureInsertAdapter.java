/*
 * Builds the INSERT for one pressure sample and binds its three fields in column order.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Pressure;

class PressureInsertAdapter extends EntityInsertionAdapter<Pressure> {
  PressureInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // OR IGNORE means a row that breaks a table constraint, such as a repeated key, is dropped
    // silently instead of failing the transaction.
    return "INSERT OR IGNORE INTO `pressure` (`timestamp`,`pressure`,`upload`) VALUES (?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Pressure value) {
    stmt.bindLong(1, value.getTimestamp());
    stmt.bindLong(2, value.getPressure());
    final int _tmp;
    // The boolean is stored as an integer: true becomes 1 and false becomes 0.
    _tmp = value.isUploaded() ? 1 : 0;
    stmt.bindLong(3, _tmp);
  }
}
