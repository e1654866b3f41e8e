/*
 * Bitmap cache keyed by Uri: load returns a Maybe that may be empty, and the store, resize, remove
 * and clear operations return Completables.
 */
package com.cyletec.internal;

import android.graphics.Bitmap;
import android.net.Uri;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

public interface ImageCache {

  Maybe<Bitmap> load(Uri uri);

  Completable store(Uri uri);

  Completable storeScaled(Uri uri, int size);

  Completable storeResized(Uri uri, int targetWidth, int targetHeight);

  Completable remove(Uri uri);

  Completable loadScaled(Uri uri, int size);

  Completable clearAll();
}
