package com.cyletec.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.data.api.model.metrics.FileStorageError;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.UnicastSubject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Persists data in a file on device storage and exposes methods to write or read the data. Specific
 * methods for serialization / deserialization must be provided in the subclass.
 *
 * @param <T> the type for which we manage cache.
 */
public abstract class FileCache<T> implements ReactiveStore<T> {

    protected final File file;
    /**
     * The sibling "<path>.bak" holds the previous file while put writes. One left over at startup
     * is moved back over the file.
     */
    private final File backupFile;
    /**
     * A cached emission on the object for easy retrieval
     */
    private volatile Maybe<T> cachedValue;

    /**
     * One fair permit serializes clear, purge, save, refresh and replace. put takes none itself,
     * so those callers invoke it while holding the permit.
     */
    private final Semaphore editLock = new Semaphore(1, true);
    /**
     * Carries each value put successfully. observe appends it after the cached value.
     */
    private final PublishSubject<T> changes = PublishSubject.create();
    private final MetricsSink2 metrics;

    /**
     * Constructor
     *
     * @param file The file that needs to be saved to
     */
    protected FileCache(final File file, final MetricsSink2 metrics) {
        this.file = file;
        this.backupFile = new File(file.getAbsolutePath() + ".bak");
        this.metrics = metrics;

        // The restore runs before the first read, so a put cut off mid-write leaves the previous
        // content readable. A failed rename is only reported.
        if (backupFile.exists()) {
            if (!backupFile.renameTo(file)) {
                reportFailure(backupFile.getName(), "Unexpected failure to restore backed up data");
            }
        }

        // Deferred and cached: the file is read on first subscription only. That value, emptiness
        // or error is replayed until put, clear or purge replaces it.
        cachedValue = Maybe.defer(() -> readFromFile(file)).cache();
    }

    private void reportError(final String message, @Nullable final Throwable cause) {
        metrics.submitMetric(new FileStorageError.Builder(cause)
                .setFilename(file.getName())
                .setMessage(message)
                .build());
    }

    private void reportFailure(final String filename, final String message) {
        metrics.submitMetric(new FileStorageError.Builder(message).setFilename(filename).build());
    }

    private MaybeSource<T> readFromFile(final File file) {
        final MaybeSource<T> file1;
        // A missing file is simply empty. Read errors are reported and then passed to the
        // subscriber.
        if (this.file.exists()) {
            final long initialTime = System.nanoTime();
            file1 = this.read()
                    .doOnSuccess(contentObject -> {
                        final long timeTook = System.nanoTime() - initialTime;
                    })
                    .doOnComplete(() -> {
                        final long timeTook = System.nanoTime() - initialTime;
                    })
                    .doOnError(error -> reportError("Failure to read file", error));
        } else {
            file1 = Maybe.empty();
        }
        return file1;
    }

    @Override
    public final Maybe<T> find() {
        return cachedValue;
    }

    /**
     * Clears the file, if it exists.
     *
     * @return completion or error
     */
    @Override
    public final Completable clear() {
        // A failed delete is reported and deferred to VM exit. The cache is emptied whenever the
        // file existed, even if delete failed.
        return runExclusive(() -> Completable.fromAction(() -> {
            if (file.exists()) {
                boolean deleted = file.delete();
                if (deleted) {
                } else {
                    reportFailure(file.getName(), "Unexpected failure to delete file, mark for deletion on exit");
                    file.deleteOnExit();
                }

                cachedValue = Maybe.empty();
            }
        }));
    }

    /**
     * Writes the value to the file. An existing file is first moved to a backup, which is restored
     * if the write is disposed or finishing it fails, and deleted once the write succeeds. On success
     * the cached value is updated and the change is published. A null value deletes the file.
     *
     * @param value An {@link T} object that needs to be saved to the file cache
     * @return completion, or error if the value could not be saved
     */
    public final Completable put(final T value) {
        // A null value deletes the file through purge instead of writing.
        return value == null ?
                purge() :
                Completable.defer(() -> Completable.fromAction(() -> {
                            // Moving the old file aside lets a failed or disposed write restore
                            // it. If the rename fails, the write still goes ahead with nothing to
                            // restore.
                            if (!file.exists()) {
                                //  nothing to back up
                            } else if (!file.renameTo(backupFile)) {
                                //  backup failed, write anyway
                            }
                        })
                                .andThen(write(value).onErrorComplete(this::restoreBackupOnFailure))
                                .doOnDispose(this::restoreBackup)
                                .andThen(Completable.fromAction(() -> {
                                            // The backup is dropped only after write succeeded. If
                                            // delete fails, it is removed at VM exit.
                                            if (backupFile.exists()) {
                                                boolean deleted = backupFile.delete();
                                                if (!deleted) {
                                                    backupFile.deleteOnExit();
                                                }
                                            }
                                            // The cache and observers see the value only after the
                                            // write completed.
                                            cachedValue = Maybe.just(value);
                                            changes.onNext(value);
                                        }
                                ).onErrorComplete(this::restoreBackupOnFailure))
        );
    }

    /**
     * Runs when a put is disposed mid-way. A missing backup means no file existed before the put.
     */
    private void restoreBackup() {
        if (backupFile.exists()) {
            if (!backupFile.renameTo(file)) { //Move backup to original location
                reportFailure(backupFile.getName(), "Unexpected failure to restore backed up data");
            }
        } else {
            reportFailure(backupFile.getName(), "Write to file failed, but no backup exists to restore"); // File didn't exist to begin with
        }
    }

    /**
     * Always returns false, so onErrorComplete passes the original error on after the restore
     * attempt.
     */
    private boolean restoreBackupOnFailure(final Throwable error) {
        reportError("Try restore backed up data due to failure", error);
        // either restore backup or report the failure; returning false passes the error on
        if (backupFile.exists()) {
            if (!backupFile.renameTo(file)) { //Move backup to original location
                reportFailure(backupFile.getName(), "Unexpected failure to restore backed up data");
            }
        } else {
            reportFailure(backupFile.getName(), "Write to file failed, but no backup exists to restore"); // File didn't exist to begin with
        }
        return false;
    }

    @Override
    public final Completable purge() {
        // The cache is emptied only after a successful delete. A failed delete ends in
        // IOException, or is only reported if the subscriber already disposed.
        return runExclusive(() -> Completable.<T>create(emitter -> {
            try {
                if (file.exists()) {
                    if (!file.delete()) {
                        IOException e = new IOException("Unexpected failure to delete file " + file.getAbsolutePath());
                        reportError("Unexpected failure while deleting file", e);
                        throw e;
                    }
                    cachedValue = Maybe.empty();
                }

                emitter.onComplete();
            } catch (IOException e) {
                if (!emitter.isDisposed()) {
                    reportError("", e);
                    emitter.onError(e);
                } else {
                    reportFailure(file.getName(), "Unexpected failure to delete file, but upstream already disposed");
                }
            }
        }));
    }

    /**
     * Returns the cached value. If it is empty, the value is taken from the getter instead, without
     * being saved.
     *
     * @param getter The supplier of value
     * @return a Single of <T> either from cache or from getter
     */
    @Override
    public final Single<T> fetch(final Supplier<? extends SingleSource<? extends T>> getter) {
        // Deferred so the cache is read at subscription time. A value from getter is returned but
        // not stored; save or replace persist it.
        return Single.defer(() ->
                find().switchIfEmpty(Single.defer(getter).doOnSubscribe(disposable -> {
                    })
                ));
    }


    /**
     * Save data from a source single to the internal reactive store
     *
     * @param source a Single source that returns <T> on subscription
     */
    @Override
    public final Completable save(final Single<T> source) {
        // The source is subscribed only once the permit is held, so producing and writing the
        // value both happen under the lock.
        return runExclusive(() -> source.flatMapCompletable(this::put));
    }

    /**
     * Gets the stored value, or the source's if none is stored, filters it and saves the result
     *
     * @param source source that returns <T> on subscription
     * @param filter maybe filter
     * @return Completable with success, failure or error
     */
    @Override
    public final Completable refresh(Supplier<? extends SingleSource<? extends T>> source, final Function<? super T, ? extends MaybeSource<? extends T>> filter) {
        // An empty filter result leaves the stored value unchanged and the call completes.
        return runExclusive(() -> fetch(source).flatMapMaybe(filter).flatMapCompletable(this::put));
    }

    /**
     * Gets the stored value, or the source's if none is stored, maps it with combine and saves the
     * result
     *
     * @param source  source that returns <T> on subscription
     * @param combine maps the found value to the value to save
     * @return Completable with success, failure or error
     */
    @Override
    public final Completable replace(Supplier<? extends SingleSource<? extends T>> source,
        final Function<? super T, ? extends SingleSource<? extends T>> combine) {
        // Like refresh, but combine must yield a value, and that value is always written.
        return runExclusive(() -> fetch(source).flatMap(combine).flatMapCompletable(this::put));
    }

    /**
     * Observe data from reactive storage until it gets closed.
     *
     * @return source data or the changes subject
     */
    @Override
    public final Observable<T> observe() {
        // Emits the current value, if any, then later puts. distinctUntilChanged drops a put equal
        // to the previous emission.
        return Observable.defer(() -> {
            // Puts made while find runs wait in pending, so none is lost between the two.
            final UnicastSubject<T> pending = UnicastSubject.create();
            final var link = changes.subscribe(pending::onNext, pending::onError, pending::onComplete);
            return Observable.concat(find().toObservable(), pending).doFinally(link::dispose);
        }).distinctUntilChanged();
    }

    /**
     * Runs task while holding editLock. The permit is released on completion, error or disposal,
     * and nothing is taken when acquisition fails.
     */
    private Completable runExclusive(final Supplier<? extends CompletableSource> task) {
        return Maybe.create(emitter -> {
                    try {
                        // Blocks the subscribing thread for up to 10 s. On timeout the result is
                        // an IllegalStateException.
                        if (editLock.tryAcquire(10, TimeUnit.SECONDS)) {
                            if (!emitter.isDisposed()) {
                                emitter.onSuccess(true);
                            } else {
                                // The task won't run, so the permit is handed back here or it
                                // would stay taken.
                                editLock.release();
                                emitter.onComplete(); //upstream already disposed, no need to start
                            }
                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new IllegalStateException("Unable to complete request, failed to acquire edit lock on "
                                        + file.getName() + " within the allotted time"
                                ));
                            } else {
                                emitter.onComplete(); //upstream already disposed, no need to start
                            }
                        }
                    } catch (InterruptedException e) {
                        if (emitter.isDisposed()) {
                            reportFailure(file.getName(),
                                    "Unable to complete request, trying to acquire lock on the file was interrupted, but upstream already disposed, ignoring");
                            emitter.onComplete(); // ignore
                        } else {
                            reportError("Unable to complete request, acquire edit lock on the file was interrupted", e);
                            emitter.onError(new IllegalStateException("Unable to complete request, acquire edit lock on "
                                    + file.getName() + " interrupted", e));
                        }
                    }
                })
                .flatMapCompletable(ignore ->
                        Completable.defer(task)
                                .doOnDispose(() -> {
                                    editLock.release();
                                })
                                .onErrorComplete(error -> {
                                    // The error path also releases the permit. Returning false
                                    // then passes the error on.
                                    reportError("Edit task failed unexpected, will release edit lock on the file", error);
                                    editLock.release();
                                    return false;
                                })
                                .andThen(Completable.fromAction(() -> {
                                    editLock.release();
                                }))
                );
    }

    /**
     * The subclass serializes data into file. An error here triggers the backup restore in put.
     */
    protected abstract Completable write(final T data);

    @NonNull
    protected abstract Maybe<T> read();
}
