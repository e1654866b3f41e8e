/*
 * Builds the DELETE that removes a region event matched by both its timestamp and its regionId,
 * binding those two values from the event.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.RegionEvent;

class RegionEventDeleteAdapter extends EntityDeletionOrUpdateAdapter<RegionEvent> {
  RegionEventDeleteAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // Both columns must match, so two events that share a timestamp but differ in region are
    // removed independently.
    return "DELETE FROM `region_event` WHERE `timestamp` = ? AND `regionId` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, RegionEvent value) {
    stmt.bindLong(1, value.getTimestamp());
    // A null regionId binds NULL, and in SQL "= NULL" is never true, so an event without a
    // regionId matches no row.
    if (value.getRegionId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getRegionId());
    }
  }
}
