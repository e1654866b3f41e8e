/*
 * Stand-in for SQLCipher (net.zetetic:android-database-sqlcipher), whose native library does not
 * load on this host: the database handle its hooks receive, over Android's own SQLite. Nothing is
 * encrypted.
 */
package net.sqlcipher.database;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLiteDatabase {

    private final SupportSQLiteDatabase database;

    SQLiteDatabase(SupportSQLiteDatabase database) {
        this.database = database;
    }

    /** The passphrase bytes of a key: its characters in UTF-8. */
    public static byte[] getBytes(char[] data) {
        final ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOf(bytes.array(), bytes.limit());
    }

    /** Runs a statement, reading through any rows it returns. */
    public void rawExecSQL(String sql) {
        try (Cursor cursor = database.query(sql)) {
            while (cursor.moveToNext()) {
                // the rows are not needed
            }
        }
    }
}
