/*
 * Loads, decodes, scales and writes Android bitmaps. Loading from a URL and decoding Base64 text
 * both return a Maybe that completes empty when the bytes are not an image. The static resize
 * returns a Single. writeTo compresses with the WebP format chosen once in the constructor from
 * the running SDK level.
 */
package com.cyletec.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {

  private final Bitmap.CompressFormat compressFormat;

  public BitmapUtils() {
    // Lossless WebP is used on API level R and later, and plain WebP before it; writeTo always
    // passes quality 100.
    compressFormat =
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            ? Bitmap.CompressFormat.WEBP_LOSSLESS
            : Bitmap.CompressFormat.WEBP;
  }

  public static Single<Bitmap> resize(Bitmap bitmap, int targetWidth, int targetHeight) {
    return Single.create(
        emitter -> {
          int destWidth = targetWidth;
          int destHeight = targetHeight;

          final var sourceWidth = bitmap.getWidth();
          final var sourceHeight = bitmap.getHeight();

          final float resizeRatio;

          // With both targets set, the image is scaled to cover the target box and the overflow is
          // cropped. For a 400x200 source and a 100x100 target, heightRatio is 0.5 and widthRatio
          // is 0.25, so the larger ratio, 0.5, is taken.
          if (destWidth > 0 && destHeight > 0) {
            final var heightRatio = (float) destHeight / sourceHeight;
            final var widthRatio = (float) destWidth / sourceWidth;

            // resize to fit either the destWidth or destHeight,
            // but cropped anyway
            final var fitBySmallerEdge = true;
            resizeRatio =
                fitBySmallerEdge
                    ? Math.max(heightRatio, widthRatio)
                    : Math.min(heightRatio, widthRatio);
          } else if (destWidth > 0) {
            resizeRatio = (float) destWidth / sourceWidth;
            destHeight = (int) ((sourceHeight * resizeRatio) + 0.5);
          } else if (destHeight > 0) {
            resizeRatio = (float) destHeight / sourceHeight;
            destWidth = (int) ((sourceWidth * resizeRatio) + 0.5);
          } else {
            resizeRatio = 1;
            destWidth = sourceWidth;
            destHeight = sourceHeight;
          }

          final Bitmap bitmapToReturn;
          // Images are never enlarged: a ratio of 1 or more returns the input as it is and ignores
          // the target size. A 400x200 source with a 100x300 target gives heightRatio 1.5, so
          // nothing is scaled.
          if (resizeRatio >= 1) {
            bitmapToReturn = bitmap;
          } else {
            final var scaledSourceWidth = sourceWidth * resizeRatio;
            final var scaledSourceHeight = sourceHeight * resizeRatio;
            // The centering offset goes negative on the cropped axis. In the 400x200 into 100x100
            // case the scaled image is 200x100, offsetLeft is (100 - 200) / 2 = -50 and the rect
            // is (-50, 0, 150, 100), so the canvas clips 50 pixels from each side.
            final var offsetTop =
                (int) ((float) (destHeight - scaledSourceHeight) / 2);
            final var offsetLeft =
                (int) ((float) (destWidth - scaledSourceWidth) / 2);
            final var destinationRect =
                new Rect(
                    offsetLeft,
                    offsetTop,
                    (int) (offsetLeft + scaledSourceWidth),
                    (int) (offsetTop + scaledSourceHeight));
            bitmapToReturn = Bitmap.createBitmap(destWidth, destHeight, bitmap.getConfig());
            final var canvas = new Canvas(bitmapToReturn);
            canvas.drawBitmap(bitmap, null, destinationRect, null);

            // The source is recycled only when a new bitmap was drawn, so callers must not use the
            // input afterwards in that case.
            bitmap.recycle();
          }

          emitter.onSuccess(bitmapToReturn);
        });
  }

  public final Maybe<Bitmap> loadFromUri(final Uri uri) {
    return Maybe.create(
        emitter -> {
          try {
            // The connection is opened and read on whatever thread subscribes. An IOException is
            // emitted as an error, while bytes that BitmapFactory cannot decode end as an empty
            // completion.
            final var connection = new URL(uri.toString()).openConnection();
            Bitmap possibleBitmap;
            try (final var inputStream = connection.getInputStream();
                final var bufferedInputStream = new BufferedInputStream(inputStream)) {
              possibleBitmap = BitmapFactory.decodeStream(bufferedInputStream);
            }
            if (possibleBitmap == null) {
              emitter.onComplete();
            } else {
              emitter.onSuccess(possibleBitmap);
            }
          } catch (IOException exception) {
            emitter.onError(exception);
          }
        });
  }

  public final Maybe<Bitmap> decodeBase64(final String bitmap) {
    if (bitmap == null) {
      return Maybe.empty();
    }
    return Maybe.create(
        emitter -> {
          final byte[] bytes;
          try {
            bytes = Base64.decode(bitmap, Base64.DEFAULT);
          } catch (IllegalArgumentException ignore) {
            emitter.onComplete();
            return;
          }

          final Bitmap possibleBitmap;
          try (final var inputStream = new ByteArrayInputStream(bytes)) {
            possibleBitmap = BitmapFactory.decodeStream(inputStream);
          } catch (IOException exception) {
            emitter.onError(exception);
            return;
          }

          if (possibleBitmap == null) {
            emitter.onComplete();
          } else {
            emitter.onSuccess(possibleBitmap);
          }
        });
  }

  public final void writeTo(Bitmap bitmap, OutputStream outputStream) {
    try {
      // A failure to compress or flush is reported to the caller as an unchecked exception.
      if (!bitmap.compress(compressFormat, 100, outputStream)) {
        throw new IllegalStateException("Bitmap compression failed");
      }
      outputStream.flush();
    } catch (IOException exception) {
      throw new RuntimeException(exception);
    }
  }
}
