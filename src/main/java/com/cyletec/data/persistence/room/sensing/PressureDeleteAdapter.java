/*
 * Builds the DELETE that removes pressure rows whose timestamp equals a given sample's timestamp,
 * and binds that timestamp as its only argument.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Pressure;

class PressureDeleteAdapter extends EntityDeletionOrUpdateAdapter<Pressure> {
  PressureDeleteAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // Matches on timestamp only; a sample whose timestamp has no row deletes nothing and raises no
    // error.
    return "DELETE FROM `pressure` WHERE `timestamp` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Pressure value) {
    stmt.bindLong(1, value.getTimestamp());
  }
}
