/*
 * Creates the `network_state` table when moving from version 41 to 42, holding one row per
 * `timestamp`.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class CreateNetworkStateTableMigration41To42 extends Migration {
    public CreateNetworkStateTableMigration41To42() {
        super(41, 42);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // Without IF NOT EXISTS, this fails if the table already exists. `internet_available`
        // becomes 0 when an insert omits it, while `upload` has no default and must be supplied.
        database.execSQL("CREATE TABLE `network_state` (" +
            "`timestamp` INTEGER NOT NULL, " +
            "`internet_available` INTEGER DEFAULT 0 NOT NULL, " +
            "`network_type` TEXT NOT NULL, " +
            "`upload` INTEGER NOT NULL, " +
            "PRIMARY KEY(`timestamp`))");
    }
}
