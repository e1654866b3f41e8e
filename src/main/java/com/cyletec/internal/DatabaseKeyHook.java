package com.cyletec.internal;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class DatabaseKeyHook implements SQLiteDatabaseHook {

    private final File databaseFile;

    public DatabaseKeyHook(File databaseFile) {
        this.databaseFile = databaseFile;
    }

    @Override
    public final void postKey(SQLiteDatabase sqLiteDatabase) {
        try {
            // Do some read operation to verify database was opened successfully with valid key
            sqLiteDatabase.rawExecSQL("SELECT count(*) FROM sqlite_master");
            databaseFile.getName();
        } catch (SQLiteDiskIOException e) {
            // Recover by removing the database file; fail only if it still exists
            if (databaseFile.exists() && databaseFile.delete()) {
                databaseFile.getName();
            } else if (databaseFile.exists()) {
                throw new IllegalStateException(e);
            }
        } catch (SQLiteException e) {
            final String message = e.getMessage();
            // Only this message prefix leads to deletion. Every other SQLite error is rethrown as
            // IllegalStateException.
            if (message != null && message.startsWith("file is not a database")) {
                // The database cannot be read with this key, so it is removed
                databaseFile.getName();
                if (databaseFile.delete()) {
                    databaseFile.getName();
                } else {
                    throw new IllegalStateException(e);
                }
            } else {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public final void preKey(SQLiteDatabase sqLiteDatabase) {
        databaseFile.getName();
    }

}
