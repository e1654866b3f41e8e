package com.cyletec.internal;

import androidx.room.RoomDatabase;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * Runs work for the given database. A runnable runs inside one transaction, so an error rolls back
 * every write it made. A supplied source runs as it is, outside a transaction: its writes may move
 * to other threads, which a transaction held by the subscribing thread would lock out.
 */
public final class RoomTransactionRunner implements CompletableTask {
    private final RoomDatabase database;

    public RoomTransactionRunner(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public Completable fromSupplier(Supplier<? extends CompletableSource> supplier) {
        return Completable.defer(supplier);
    }

    @Override
    public Completable fromRunnable(Runnable runnable) {
        return Completable.fromAction(() -> database.runInTransaction(runnable));
    }
}
