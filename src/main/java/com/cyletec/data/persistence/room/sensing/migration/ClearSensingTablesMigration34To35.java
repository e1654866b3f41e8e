/*
 * Empties fourteen sensing tables when moving from version 34 to 35 and leaves their schemas in
 * place. `monitored_region` is not among them and keeps its rows.
 */
package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cyletec.internal.SqlMigrationHelper;

final class ClearSensingTablesMigration34To35 extends Migration {

    public ClearSensingTablesMigration34To35() {
        super(34, 35);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database) {
        // A DELETE without WHERE removes every row. If a listed table does not exist, that
        // statement fails and the migration is aborted.
        SqlMigrationHelper.executeAll(database,
            "DELETE FROM application_event",
            "DELETE FROM battery_level",
            "DELETE FROM battery_status",
            "DELETE FROM beacon_info"
        );

        SqlMigrationHelper.executeAll(database,
            "DELETE FROM current_visit",
            "DELETE FROM event_log",
            "DELETE FROM location",
            "DELETE FROM monitor_state"
        );

        SqlMigrationHelper.executeAll(database,
            "DELETE FROM pedometer",
            "DELETE FROM pressure",
            "DELETE FROM region_event",
            "DELETE FROM step_count"
        );

        // `user_activity` and `visit` are cleared last. The order carries no dependency, since no
        // statement here reads another table.
        database.execSQL("DELETE FROM user_activity");
        database.execSQL("DELETE FROM visit");
    }
}
