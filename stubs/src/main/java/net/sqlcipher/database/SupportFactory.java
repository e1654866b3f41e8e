/*
 * Stand-in for SQLCipher (net.zetetic:android-database-sqlcipher), whose native library does not
 * load on this host: an open-helper factory that hands on to androidx.sqlite's framework helper and
 * calls the hook's preKey and postKey when the database is opened, before it is configured. The
 * passphrase is kept but not applied: nothing is encrypted.
 */
package net.sqlcipher.database;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final byte[] passphrase;
    private final SQLiteDatabaseHook hook;

    public SupportFactory(byte[] passphrase, SQLiteDatabaseHook hook) {
        this.passphrase = passphrase;
        this.hook = hook;
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        final SupportSQLiteOpenHelper.Callback callback = configuration.callback;
        final SupportSQLiteOpenHelper.Callback keyed = new SupportSQLiteOpenHelper.Callback(callback.version) {
            @Override
            public void onConfigure(@NonNull SupportSQLiteDatabase db) {
                if (hook != null) {
                    final SQLiteDatabase database = new SQLiteDatabase(db);
                    hook.preKey(database);
                    hook.postKey(database);
                }
                callback.onConfigure(db);
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                callback.onCreate(db);
            }

            @Override
            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                callback.onOpen(db);
            }

            @Override
            public void onCorruption(@NonNull SupportSQLiteDatabase db) {
                callback.onCorruption(db);
            }
        };
        return new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(keyed)
                        .noBackupDirectory(configuration.useNoBackupDirectory)
                        .allowDataLossOnRecovery(configuration.allowDataLossOnRecovery)
                        .build());
    }
}
