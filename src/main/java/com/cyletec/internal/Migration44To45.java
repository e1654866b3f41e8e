/*
 * Room migration from schema version 44 to 45 that rewrites the stored event names of
 * application_event in place, with no schema change.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration44To45 extends Migration {
    public Migration44To45() {
        super(44, 45);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        // All rows are updated in one statement. Known lower-case names become upper case, and
        // PASSIVE and ACTIVE gain the SDK_OPERATION_ prefix. Every other value becomes 'UNKNOWN'.
        // That includes NULL and names already in upper case, because SQLite's = is case-sensitive
        // here.
        db.execSQL(
                "UPDATE `application_event` SET `event` = CASE WHEN `event` = 'foreground_operation_started' THEN 'FOREGROUND_OPERATION_STARTED' WHEN `event` = 'foreground_operation_ended' THEN 'FOREGROUND_OPERATION_ENDED' WHEN `event` = 'power_saver_on' THEN 'POWER_SAVER_ON' WHEN `event` = 'power_saver_off' THEN 'POWER_SAVER_OFF' WHEN `event` = 'device_idle_true' THEN 'DEVICE_IDLE_TRUE' WHEN `event` = 'device_idle_false' THEN 'DEVICE_IDLE_FALSE' WHEN `event` = 'battery_optimisation_ignored' THEN 'BATTERY_OPTIMISATION_IGNORED' WHEN `event` = 'battery_optimisation_enabled' THEN 'BATTERY_OPTIMISATION_ENABLED' WHEN `event` = 'beacon_ranging_started' THEN 'BEACON_RANGING_STARTED' WHEN `event` = 'beacon_ranging_ended' THEN 'BEACON_RANGING_ENDED' WHEN `event` = 'PASSIVE' THEN 'SDK_OPERATION_PASSIVE' WHEN `event` = 'ACTIVE' THEN 'SDK_OPERATION_ACTIVE' ELSE 'UNKNOWN' END");
    }
}
