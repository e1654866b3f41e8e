/*
 * Stores and loads bitmaps under string keys in a size-limited DiskLruCache kept in a subdirectory
 * of the app cache directory. Each operation is returned as an RxJava Completable or Maybe that
 * does its work when subscribed. openDiskCache opens the DiskLruCache on first use and shares it
 * with store, load, remove and clear. clear deletes the cache and drops the reference, so the next
 * call reopens an empty cache. store, remove and clear hold the lock on this instance for all
 * their cache work, while load locks only while opening the cache and while decoding the file.
 */
package com.cyletec.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.storage.StorageManager;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.disklrucache.DiskLruCache;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A generalised bitmap cache with a low level of persistent storage.
 * It will persist as long as is convenient for the system, but will remove data
 * when under pressure.
 */
public class BitmapDiskCache {

    /**
     * Directory that holds the DiskLruCache files; the constructor creates it if it is absent.
     */
    @NonNull
    private final File cacheDir;

    /**
     * Chosen once per instance from the running API level and used for every store call.
     */
    @NonNull
    private final Bitmap.CompressFormat compressFormat;

    /**
     * Null until first use and again after clear; it is read and written only while holding the
     * lock on this instance.
     */
    @Nullable
    private DiskLruCache diskCache;

    public BitmapDiskCache(@NonNull final Context context) {
        this.cacheDir = new File(context.getCacheDir(), "cyletec_images");
        // WEBP_LOSSLESS exists only from API 30, so older devices fall back to the WEBP format.
        this.compressFormat = (Build.VERSION.SDK_INT >= 30) ?
                Bitmap.CompressFormat.WEBP_LOSSLESS :
                Bitmap.CompressFormat.WEBP;

        if (!cacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();
        }
        cacheDir.getAbsolutePath();

        // setCacheBehaviorGroup exists from API 26 and asks the system to clear the files in this
        // directory together when it reclaims cache space. An IOException from it is ignored, so
        // the cache still works with the default cache handling.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                final StorageManager mgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                mgr.setCacheBehaviorGroup(cacheDir, true);
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Returns the shared DiskLruCache, opening it on the first call or after clear; holding the
     * lock means concurrent first calls open it only once. An IOException from opening is rethrown
     * as IllegalStateException, which the Rx create and fromAction wrappers deliver to the
     * subscriber as an error.
     */
    private DiskLruCache openDiskCache() {
        synchronized (this) {
            if (diskCache == null) {
                try {
                    // One value file per key (index 0 in store and load). 10485760 bytes is 10 ×
                    // 1024 × 1024, the total size above which DiskLruCache evicts the least
                    // recently used entries.
                    final int appVersion = 1;
                    final int valueCount = 1;
                    final long maxSize = 10485760; // in bytes = 10MB
                    diskCache = DiskLruCache.open(cacheDir, appVersion, valueCount, maxSize);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return diskCache;
        }
    }

    @NonNull
    @CheckResult
    public final Completable clear() {
        return Completable.fromAction(() -> {
            synchronized (this) {
                // delete closes the cache and removes its files; clearing the field makes the next
                // openDiskCache call open a new, empty cache.
                openDiskCache().delete();
                diskCache = null;
            }
        });
    }

    @NonNull
    @CheckResult
    public final Completable store(@NonNull final String cacheKey, @NonNull final Bitmap bitmap) {
        // The outcome is recorded in cause and signalled only after the lock is released, so
        // subscriber callbacks never run while this instance is locked.
        return Completable.create(em -> {
            Exception cause = null;
            synchronized (this) {
                final DiskLruCache cache = openDiskCache();
                // edit returns null while another editor is open for the same key; that case is
                // reported as an error instead of waiting.
                final DiskLruCache.Editor editor = cache.edit(cacheKey);
                final File file = (editor != null) ?
                        editor.getFile(0) :
                        null;
                if (file != null) {
                    try (OutputStream os = new FileOutputStream(file)) {
                        // Quality 100 is the highest setting for the chosen format.
                        bitmap.compress(compressFormat, 100, os);
                        editor.commit();
                    } catch (final IOException ex) {
                        cause = ex;
                    } finally {
                        // Runs on every path: after a successful commit it does nothing, otherwise
                        // it aborts the edit so no partial file is kept for the key.
                        editor.abortUnlessCommitted();
                    }
                } else {
                    cause = new IllegalStateException("Edit already in progress");
                }
            }

            if (cause != null) {
                em.onError(cause);
            } else {
                em.onComplete();
            }
        });
    }

    @NonNull
    @CheckResult
    public final Maybe<Bitmap> load(@NonNull final String cacheKey) {
        // Completes empty both when there is no entry for the key and when the stored file cannot
        // be decoded into a bitmap; only an I/O failure while reading becomes an error.
        return Maybe.create(em -> {
            final DiskLruCache cache = openDiskCache();
            // get returns null for a key with no readable entry, which leads to the empty
            // completion below.
            final DiskLruCache.Value value = cache.get(cacheKey);
            final File file = (value != null) ?
                    value.getFile(0) :
                    null;
            if (file != null) {
                Bitmap bitmap;
                // Decoding holds the lock, so it cannot overlap a store, remove or clear on this
                // instance.
                synchronized (this) {
                    try (InputStream is = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (IOException e) {
                        em.onError(e);
                        return;
                    }
                }
                if (bitmap != null) {
                    em.onSuccess(bitmap);
                } else {
                    em.onComplete();
                }
            } else {
                em.onComplete();
            }
        });
    }

    /**
     * Remove any cache entry for the specified key.
     */
    @NonNull
    @CheckResult
    public final Completable remove(@NonNull final String cacheKey) {
        // A key with no entry is not an error here, because the result of remove is ignored.
        return Completable.fromAction(() -> {
            synchronized (this) {
                final DiskLruCache cache = openDiskCache();
                cache.remove(cacheKey);
            }
        });
    }

}
