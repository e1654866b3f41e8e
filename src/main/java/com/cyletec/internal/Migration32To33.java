/*
 * Room migration from schema version 32 to 33 that adds two nullable frequency columns, an INTEGER
 * and a TEXT, to both the journey and journey_leg tables.
 */
package com.cyletec.internal;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration32To33 extends Migration {
    public Migration32To33() {
        super(32, 33);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        // Existing rows get NULL in the new columns because no default is given.
        SqlMigrationHelper.executeAll(database,
                "ALTER TABLE `journey` ADD `" + "freq_info_frequency" + "` INTEGER",
                "ALTER TABLE `journey` ADD `" + "freq_info_frequencyType" + "` TEXT",
                "ALTER TABLE `" + "journey_leg" + "` ADD `" + "freq_info_frequency" + "` INTEGER",
                "ALTER TABLE `" + "journey_leg" + "` ADD `" + "freq_info_frequencyType" + "` TEXT");
    }
}
