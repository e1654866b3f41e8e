/*
 * Turns Room invalidation events into RxJava streams of timestamps. createTableObservable
 * registers a TableChangeObserver for the given tables, emits one signal at once and unregisters
 * the observer on disposal. observeTables maps every signal to the current wall-clock time and
 * turns any error into completion. observeAllTables first reads the table names from sqlite_master
 * and then observes all of them together.
 */
package com.cyletec.data.persistence.room.util;

import android.database.Cursor;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;

import com.cyletec.internal.CountSource;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Arrays;

public class RoomTableObservable implements CountSource {

    private final RoomDatabase database;

    public RoomTableObservable(RoomDatabase database) {
        this.database = database;
    }

    private Observable<Object> createTableObservable(String... tables) {
        return Observable.create(em -> {
            final InvalidationTracker.Observer observer = new TableChangeObserver(tables, em);
            database.getInvalidationTracker().addObserver(observer);
            // The observer is removed only while the database is open, so disposing after the
            // database has closed skips the tracker.
            em.setDisposable(Disposable.fromAction(() -> {
                if (database.isOpen()) {
                    database.getInvalidationTracker().removeObserver(observer);
                }
            }));
            // Because of this first emission, a subscriber gets a value immediately, before any
            // table changes.
            em.onNext(RxRoom.NOTHING);
        }).doOnSubscribe(disposable -> Arrays.toString(tables))
                .doOnDispose(() -> Arrays.toString(tables));
    }

    @Override
    public final Observable<Long> observeAllTables() {
        return Flowable.<String>create(em -> {
            // Get all table names in current database
            try (Cursor query = database.query(
                    "SELECT name FROM sqlite_master WHERE type = 'table' AND name "
                            + "NOT IN ('android_metadata', 'room_master_table') ORDER BY 1",
                    null)) {
                // Cancelling closes the cursor, and the loop checks both isClosed and isCancelled
                // so reading stops early. Names arrive sorted, and the two Android and Room
                // bookkeeping tables are left out.
                em.setDisposable(Disposable.fromAction(query::close));
                final int column = query.getColumnIndexOrThrow("name");
                while (!query.isClosed() && query.moveToNext() && !em.isCancelled()) {
                    final String name = query.getString(column);
                    em.onNext(name);
                }
            }
            em.onComplete();
        }, BackpressureStrategy.BUFFER)

                // then observe all its changes
                .toList()
                .flatMapObservable(tables -> observeTables(tables.toArray(new String[0])));
    }

    @Override
    public final Observable<Long> observeTables(String... tables) {
        return createTableObservable(tables)
                .onErrorComplete(err -> {
                    Arrays.toString(tables);
                    return true;
                })
                .map(next -> System.currentTimeMillis());
    }
}
