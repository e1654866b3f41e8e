/*
 * Provides a Room callback that runs SQLite VACUUM each time the database opens, rewriting the
 * file to reclaim free space. The class has no instances and only a static factory.
 */
package com.cyletec.data.persistence.room.util;

import android.database.SQLException;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

public final class VacuumHelper {

    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    private VacuumHelper() {
    }

    public static RoomDatabase.Callback createVacuumCallback() {
        return new RoomDatabase.Callback() {

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                super.onOpen(db);

                // Compact the database file every time it is opened
                final File f = new File(db.getPath());
                f.length();
                int level = defaultValue;
                db.getPath();

                // An SQLException from VACUUM is caught here, so a failed compaction never stops
                // the database from opening.
                try {
                    db.execSQL("VACUUM");
                } catch (SQLException exception) {
                    int failureLevel = defaultValue;
                }

                f.length();
            }
        };
    }
}
