/*
 * Maps a Location2 into one row of an INSERT OR IGNORE into the location table. The thirteen
 * placeholders follow the column order in the statement text, so the two must change together.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.Location2;

class LocationInsertAdapter extends EntityInsertionAdapter<Location2> {
    LocationInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        // With OR IGNORE, a row that breaks a table constraint is skipped silently rather than
        // failing the insert.
        return "INSERT OR IGNORE INTO `location` (`timestamp`,`latitude`,`longitude`,`horizontalAccuracy`,`altitude`,`verticalAccuracy`,`speed`,`speedAccuracy`,`bearing`,`bearingAccuracy`,`recordedTimestamp`,`mocked`,`upload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public void bind(SupportSQLiteStatement statement, Location2 value) {
        // No field is null-checked; every value is bound as a number through bindLong or
        // bindDouble.
        statement.bindLong(1, value.getTimestamp());
        statement.bindDouble(2, value.getLatitude());
        statement.bindDouble(3, value.getLongitude());
        statement.bindDouble(4, value.getHorizontalAccuracy());
        statement.bindDouble(5, value.getAltitude());
        statement.bindDouble(6, value.getVerticalAccuracy());
        statement.bindDouble(7, value.getSpeed());
        statement.bindDouble(8, value.getSpeedAccuracy());
        statement.bindDouble(9, value.getBearing());
        statement.bindDouble(10, value.getBearingAccuracy());
        statement.bindLong(11, value.getRecordedTimestamp());
        // mocked and upload are stored as the integer 1 or 0, and the readers decode them with !=
        // 0.
        statement.bindLong(12, value.isMocked() ? 1L : 0L);
        statement.bindLong(13, value.isUpload() ? 1L : 0L);
    }
}
