/*
 * Turns a BeaconRecord into one row of an INSERT OR IGNORE into beacon_info. The column list in
 * the statement and the bind order below must stay in step: placeholder n receives the nth listed
 * column.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.data.persistence.model.sensing.BeaconRecord;

class BeaconInsertAdapter extends EntityInsertionAdapter<BeaconRecord> {
    BeaconInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        // With OR IGNORE, a row that breaks a table constraint is skipped silently instead of
        // aborting the statement or the surrounding transaction.
        return "INSERT OR IGNORE INTO `beacon_info` (`timestamp`,`beaconId1`,`beaconId2`,`beaconId3`,`name`,`rssi`,`txPower`,`upload`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public void bind(SupportSQLiteStatement statement, BeaconRecord value) {
        statement.bindLong(1, value.getTimestamp());
        // The three ids and the name may be null. Each one goes through bindNull in that case, so
        // bindString is only ever given a non-null value.
        if (value.getBeaconId1() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getBeaconId1());
        }
        if (value.getBeaconId2() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getBeaconId2());
        }
        if (value.getBeaconId3() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getBeaconId3());
        }
        if (value.getName() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value.getName());
        }
        statement.bindLong(6, value.getRssi());
        statement.bindLong(7, value.getTxPower());
        // The upload flag is stored as the integer 1 or 0, and the readers in the store decode any
        // nonzero value as true.
        statement.bindLong(8, value.isUpload() ? 1L : 0L);
    }
}
