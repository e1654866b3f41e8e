/*
 * Maps a LocationSample2 onto one INSERT OR REPLACE into device_location, with parameter indexes
 * fixed by the column list in createQuery.
 */
package com.cyletec.data.persistence.room.repo;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.LocationSample2;
import com.cyletec.model.domain.place.GeoCoordinates;

class LocationInsertionAdapter extends EntityInsertionAdapter<LocationSample2> {
  LocationInsertionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // With OR REPLACE, a row that collides with an existing key or unique constraint is
    // overwritten instead of failing the save.
    final String _query = "INSERT OR REPLACE INTO `device_location` (`timestamp`,`horizontalAccuracy`,`altitude`,`verticalAccuracy`,`speed`,`speedAccuracy`,`bearing`,`bearingAccuracy`,`coordinate_lat`,`coordinate_lon`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    return _query;
  }

  @Override
  public void bind(SupportSQLiteStatement statement, LocationSample2 value) {
    // Indexes 1 to 8 follow the column order in createQuery, and 9 and 10 hold the flattened
    // latitude and longitude.
    statement.bindLong(1, value.getTimestamp());
    statement.bindDouble(2, value.getHorizontalAccuracy());
    statement.bindDouble(3, value.getAltitude());
    statement.bindDouble(4, value.getVerticalAccuracy());
    statement.bindDouble(5, value.getSpeed());
    statement.bindDouble(6, value.getSpeedAccuracy());
    statement.bindDouble(7, value.getBearing());
    statement.bindDouble(8, value.getBearingAccuracy());
    final GeoCoordinates identity = value.getCoordinates();
    // A missing coordinate object stores NULL in both coordinate columns.
    if (identity == null) {
      statement.bindNull(9);
      statement.bindNull(10);
    } else {
      statement.bindDouble(9, identity.getLat());
      statement.bindDouble(10, identity.getLon());
    }
  }
}
