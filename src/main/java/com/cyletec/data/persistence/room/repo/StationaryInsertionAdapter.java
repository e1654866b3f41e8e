/*
 * Maps a LocationFix2 onto one INSERT OR REPLACE into device_stationary, putting getTimestamp in
 * start, getVisitId in end and getAccuracy in radius.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.LocationFix2;
import com.cyletec.model.domain.place.GeoCoordinates;

class StationaryInsertionAdapter extends EntityInsertionAdapter<LocationFix2> {
  StationaryInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "INSERT OR REPLACE INTO `device_stationary` (`start`,`end`,`radius`,`coordinate_lat`,`coordinate_lon`) VALUES (?,?,?,?,?)";
    return _query;
  }

  @Override
  public void bind(SupportSQLiteStatement statement, LocationFix2 value) {
    statement.bindLong(1, value.getTimestamp());
    // A null getVisitId stores NULL in end, which leaves the period open for
    // StationarySetEndStatement.
    if (value.getVisitId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindLong(2, value.getVisitId());
    }
    statement.bindDouble(3, value.getAccuracy());
    // The coordinates are flattened into two columns, and both are NULL when the coordinates are
    // absent.
    final GeoCoordinates identity = value.getCoordinates();
    if (identity == null) {
      statement.bindNull(4);
      statement.bindNull(5);
    } else {
      statement.bindDouble(4, identity.getLat());
      statement.bindDouble(5, identity.getLon());
    }
  }
}
