/*
 * Supplies the UPDATE that sets upload = 1 on at most a given number of pressure rows at or before
 * a cutoff timestamp.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class PressureMarkUploadedStatement extends SharedSQLiteStatement {
  PressureMarkUploadedStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // The IN list compares timestamps, so any row sharing a selected timestamp is updated too, and
    // more rows than the LIMIT can change when timestamps repeat.
    final String _query = "UPDATE pressure SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM pressure WHERE timestamp <= ? LIMIT ?)";
    return _query;
  }
}
