/*
 * Replaces the `metric` table for the upgrade from 60 to 61, discarding every stored metric.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class MetricTableMigration60To61 extends Migration {

    public MetricTableMigration60To61() {
        super(60, 61);
    }

    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE `metric`");
        // `inserted` defaults to Unix seconds with the three millisecond digits appended: %s of
        // 1000 and %f of 07.123 give 1000123.
        db.execSQL("CREATE TABLE `metric` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT NOT NULL, `upload` INTEGER NOT NULL, `inserted` INTEGER NOT NULL DEFAULT (STRFTIME('%s','NOW') || SUBSTR(STRFTIME('%f','NOW'),4)))");
    }
}
