/*
 * Upgrades the database from version 68 to 69 by adding two invalidation columns to
 * `journey_intent`.
 */
package com.cyletec.data.persistence.room.repo.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class Migration68To69 extends Migration
{
    public Migration68To69()
    {
        super(68, 69);
    }

    @Override
    public final void migrate(final SupportSQLiteDatabase database)
    {
        // NOT NULL needs the default, so existing intents read 0.
        database.execSQL("ALTER TABLE `journey_intent`" +
                         " ADD COLUMN invalidated INTEGER NOT NULL DEFAULT 0");

        // Nullable, so existing rows hold NULL.
        database.execSQL("ALTER TABLE `journey_intent`" +
                         " ADD COLUMN last_invalidated TEXT");
    }
}
