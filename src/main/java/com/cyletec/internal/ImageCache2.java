/*
 * Caches bitmaps per URI in a memory cache in front of a disk cache, both keyed by the URI's hex
 * hash code plus ".webp". Storing decodes the URI through BitmapUtils, resizes only when a bound
 * is positive, and writes to disk only. Loading checks memory first, then disk, and copies a disk
 * hit into memory. Removal and clearing act on both caches at once.
 */
package com.cyletec.internal;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cyletec.data.persistence.file.impl.BitmapCache;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public class ImageCache2
    implements ImageCache {

    private final BitmapDiskCache diskCache;
    private final BitmapCache memoryCache;
    private final BitmapUtils bitmapUtils;

    private CompletableSource storeBitmap(
        Uri uri, Bitmap bitmap) {
        // Key example: a URI whose hashCode is 255 is stored as "ff.webp"; a negative hash gives
        // eight hex digits, and URIs with equal hash codes share one entry.
        String urlHash = Integer.toHexString(uri.hashCode()) + ".webp";
        return diskCache.store(urlHash, bitmap);
    }

    @Override
    public final Maybe<Bitmap> load(final Uri uri) {

        String urlHash = Integer.toHexString(uri.hashCode()) + ".webp";
        // On a memory miss the disk load is deferred until subscription; a disk hit is put into
        // memory before it is emitted, and a miss in both caches completes empty.
        return memoryCache.getBitmap(urlHash).switchIfEmpty(
            Maybe.defer(
                () -> diskCache.load(urlHash)).flatMapSingle(
                bitmap -> Completable.defer(
                    () -> memoryCache.put(urlHash, bitmap)).andThen(
                    Single.just(bitmap))));
    }

    @Override
    public final Completable remove(final Uri uri) {

        String urlHash = Integer.toHexString(uri.hashCode()) + ".webp";
        // mergeArray subscribes to both removals together and completes once both finish, failing
        // if either fails.
        return Completable.mergeArray(
            memoryCache.remove(urlHash), diskCache.remove(
                urlHash));
    }

    public ImageCache2(final BitmapDiskCache diskCache,
                       final BitmapCache memoryCache,
                       final BitmapUtils bitmapUtils) {
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
        this.bitmapUtils = bitmapUtils;
    }

    @Override
    public final Completable clearAll() {

        return Completable.mergeArray(
            memoryCache.clear(), diskCache.clear());
    }

    @Override
    public final Completable store(final Uri uri) {

        return storeResized(uri, 0, 0);
    }

    @Override
    public final Completable storeScaled(final Uri uri,
                                         final int scale) {

        return storeResized(uri, 0, scale);
    }

    @Override
    public final Completable storeResized(final Uri uri,
                                          final int maxWidth,
                                          final int maxHeight) {

        return bitmapUtils.loadFromUri(uri).flatMapSingle(
            bitmap -> Single.defer(
                () -> {
                    // When either bound is positive both are passed to resize, so a zero bound
                    // goes through unchanged; only when both are zero or below is the decoded
                    // bitmap stored as is.
                    if (maxWidth > 0 || maxHeight > 0) {
                        return BitmapUtils.resize(
                            bitmap, maxWidth, maxHeight);
                    }
                    return Single.just(bitmap);
                })).flatMapCompletable(
            bitmap -> storeBitmap(
                uri, bitmap));
    }

    @Override
    public final Completable loadScaled(
        final Uri uri, final int scale) {

        return storeResized(uri, scale, 0);
    }
}
