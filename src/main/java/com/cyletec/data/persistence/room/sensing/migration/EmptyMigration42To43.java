package com.cyletec.data.persistence.room.sensing.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Schema is unchanged; only the version number is raised
class EmptyMigration42To43 extends Migration {
    public EmptyMigration42To43() {
        super(42, 43);
    }

    /**
     * This must still be registered, or Room finds no migration path from 42 to 43.
     */
    @Override
    public final void migrate(final SupportSQLiteDatabase database) {

    }
}
