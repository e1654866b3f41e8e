package com.cyletec.internal;

import androidx.room.RoomDatabase;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * Runs work inside one transaction of the given database. The supplied source is subscribed and
 * awaited on the subscribing thread while the transaction is open, so an error rolls back every
 * write it made.
 */
public final class RoomTransactionRunner implements CompletableTask {
    private final RoomDatabase database;

    public RoomTransactionRunner(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public Completable fromSupplier(Supplier<? extends CompletableSource> supplier) {
        return Completable.fromAction(() -> {
            database.beginTransaction();
            try {
                Completable.wrap(supplier.get()).blockingAwait();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        });
    }

    @Override
    public Completable fromRunnable(Runnable runnable) {
        return Completable.fromAction(() -> database.runInTransaction(runnable));
    }
}
