/*
 * In-memory LRU cache of bitmaps whose operations are wrapped in RxJava sources, so each get, put,
 * remove or clear runs only when subscribed. Capacity is measured in bitmap bytes rather than
 * entry count.
 */
package com.cyletec.data.persistence.file.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

public class BitmapCache {

  private final LruCache<String, Bitmap> cache;

  public BitmapCache() {
    // The capacity is 2,097,152 bytes, and sizeOf charges each bitmap's byte count, so a 512x512
    // ARGB_8888 bitmap of 1 MiB fills half the cache.
    this(new LruCache<String, Bitmap>(2 * 1024 * 1024) {
      @Override
      protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
      }
    });
  }

  BitmapCache(LruCache<String, Bitmap> lruCache) {
    this.cache = lruCache;
  }

  public final Completable clear() {
    return Completable.fromAction(cache::evictAll);
  }

  public final Maybe<Bitmap> getBitmap(String key) {
    // On a cache miss, get returns null, and the Maybe then completes empty instead of emitting.
    return Maybe.fromCallable(() -> cache.get(key));
  }

  public final Completable put(String key, Bitmap bitmap) {
    return Completable.fromAction(() -> cache.put(key, bitmap));
  }

  public final Completable remove(String key) {
    return Completable.fromAction(() -> cache.remove(key));
  }
}
