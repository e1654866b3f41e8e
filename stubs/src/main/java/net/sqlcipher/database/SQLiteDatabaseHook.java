/*
 * Stand-in for SQLCipher (net.zetetic:android-database-sqlcipher), whose native library does not
 * load on this host: the hook that is called around keying a database as it is opened.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
