/*
 * Holds a reusable UPDATE that sets upload = 1 on at most the second parameter's number of
 * location rows whose timestamp is at or before the first parameter.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class LocationMarkUploadedStatement extends SharedSQLiteStatement {
    LocationMarkUploadedStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "UPDATE location SET upload = 1 WHERE timestamp IN (SELECT timestamp FROM location WHERE timestamp <= ? LIMIT ?)";
    }
}
