/*
 * Inserts one TimestampHolder into significant_motion for SensingRoomDao. It binds the timestamp
 * first and the flag second, as 1 or 0, into the upload column.
 */
package com.cyletec.data.persistence.room.sensing;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyletec.internal.TimestampHolder;

class SignificantMotionInsertAdapter extends EntityInsertionAdapter<TimestampHolder> {
    @Override
    public final void bind(final SupportSQLiteStatement statement, final TimestampHolder holder) {
        statement.bindLong(1, holder.getTimestamp());
        // The flag fills upload, so a holder inserted with flag true is returned by
        // getAllActivityRecords.
        statement.bindLong(2, holder.isFlag() ? 1 : 0);
    }

    SignificantMotionInsertAdapter(final RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR IGNORE INTO `significant_motion` (`timestamp`,`upload`) VALUES (?,?)";
    }
}
