/*
 * Keeps a single file on disk, and a fair one-permit semaphore allows only one editor at a time.
 * openEditor takes the permit and returns a FileEditor that writes to a temp file in the same
 * directory. The editor's commit renames the temp file onto the target, and its close releases the
 * permit, so callers must close every editor or later editors time out. commit, getUri and clear
 * are Rx sources that delete or look up the file, synchronizing on the file object so they do not
 * overlap an editor's rename.
 */
package com.cyletec.data.persistence.file.impl;

import android.net.Uri;

import com.cyletec.internal.CachedFileStore;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class FileBlobStore implements CachedFileStore {
  private final File file;
  /**
   * Fairness hands the permit to waiting callers in arrival order.
   */
  private final Semaphore editLock = new Semaphore(1, true);

  public FileBlobStore(File file) {
    this.file = file;
  }

  @Override
  public final Editor openEditor(final TimeUnit timeout) throws IOException, InterruptedException {
    // Waits at most 5 units of the given unit, for example 5 seconds for TimeUnit.SECONDS, and a
    // timeout surfaces as InterruptedException.
    if (!editLock.tryAcquire(5, timeout)) {
      throw new InterruptedException("Failure to acquire edit lock within the given timeout");
    }
    synchronized (this) {
      try {
        return new FileEditor();
      } catch (IOException | RuntimeException e) {
        editLock.release();
        throw e;
      }
    }
  }

  // Removes the stored file, failing if it cannot be deleted
  @Override
  public final Completable commit() {
    return Completable.create(emitter -> {
      try {
        synchronized (file) {
          // A file that does not exist counts as success; only a failed delete of an existing file
          // errors.
          if (file.exists() && !file.delete()) {
            throw new IOException("Unexpected failure to delete file " + file.getAbsolutePath());
          }
          file.getName();
        }

        emitter.onComplete();
      } catch (IOException e) {
        // The error is delivered only while the subscriber is still attached.
        if (!emitter.isDisposed()) {
          emitter.onError(e);
        }
      }
    });
  }

  @Override
  public final Maybe<Uri> getUri() {
    return Maybe.create(emitter -> {
      synchronized (file) {
        if (file.exists()) {

          emitter.onSuccess(Uri.fromFile(file));
        }
        else {
          emitter.onComplete();
        }
      }
    });
  }

  @Override
  public final Completable clear() {
    return Completable.fromAction(() -> {
      synchronized (file) {
        // When delete fails, this falls back to deleteOnExit and completes without error, unlike
        // commit.
        if (file.exists() && !file.delete()) {
          file.getAbsolutePath();
          file.deleteOnExit();
        }
        else {
          file.getName();
        }
      }
    });
  }

  private class FileEditor implements Editor, Closeable {

    private final File tempFile;
    private final FileOutputStream stream;
    private boolean closed;

    private FileEditor() throws IOException {
      // Creating the temp file beside the target keeps renameTo within one directory, and
      // File.renameTo typically fails across file systems.
      this.tempFile = File.createTempFile("tmp", null, file.getParentFile());
      tempFile.deleteOnExit();
      stream = new FileOutputStream(tempFile);
    }

    @Override
    public final void commit() throws IOException {
      stream.flush();
      final boolean renamed;
      synchronized (file) {
        // The rename happens while the stream is still open, and commit does not release the
        // permit; close must follow.
        renamed = tempFile.renameTo(file);
      }

      if (!renamed) {
        throw new IOException("Failed to move temporary data to final destination");
      }
    }

    @Override
    public final void close() throws IOException {
      // The closed flag makes close idempotent, so the permit is released at most once per editor.
      if (closed) {
        return;
      }

      synchronized (FileBlobStore.this) {
        editLock.release();
        this.closed = true;
      }
      stream.close();
    }

    @Override
    public final FileOutputStream get() {
      return stream;
    }
  }

  private class ReadSnapshot implements Reader, Closeable {
    private final FileInputStream stream;
    private boolean closed;

    private ReadSnapshot() throws FileNotFoundException {
      // Opening throws FileNotFoundException when the stored file does not exist.
      this.stream = new FileInputStream(file);
    }

    @Override
    public final void close() throws IOException {
      if (closed) {
        return;
      }
      synchronized (FileBlobStore.this) {
        editLock.release();
        this.closed = true;
      }
      stream.close();
    }
  }
}
