/*
 * Runs four SQL statements on a database in argument order; if one throws, the later ones are not
 * run.
 */
package com.cyletec.internal;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SqlMigrationHelper {

    public static void executeAll(
            SupportSQLiteDatabase database,
            String sql1,
            String sql2,
            String sql3,
            String sql4) {
        database.execSQL(sql1);
        database.execSQL(sql2);
        database.execSQL(sql3);
        database.execSQL(sql4);
    }
}
