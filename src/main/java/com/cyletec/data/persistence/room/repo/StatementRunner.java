package com.cyletec.data.persistence.room.repo;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Completable;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Runs one write statement in its own transaction once the returned Completable is subscribed.
 */
final class StatementRunner {

    private StatementRunner() {
    }

    /**
     * The binder fills the statement's placeholders; it is null for a statement without any.
     */
    static Completable execute(RoomDatabase database, String sql, Consumer<SupportSQLiteStatement> binder) {
        return Completable.fromAction(() -> database.runInTransaction(() -> {
            final SupportSQLiteStatement statement = database.compileStatement(sql);
            try {
                if (binder != null) {
                    binder.accept(statement);
                }
                statement.executeUpdateDelete();
            } finally {
                try {
                    statement.close();
                } catch (IOException ignored) {
                    // Closing the compiled statement is best effort.
                }
            }
        }));
    }
}
