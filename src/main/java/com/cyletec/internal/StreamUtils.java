package com.cyletec.internal;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helper class; the private constructor blocks instances.
 */
public final class StreamUtils {

    /** Reads all bytes from an input stream and writes them to an output stream. */
    public static void copy(InputStream source, OutputStream sink)
            throws IOException {
        // InputStream.transferTo is only available on Android from API 33 (TIRAMISU). Older
        // versions use the manual loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            source.transferTo(sink);
        } else {
            // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here;
            // that stays with the caller.
            byte[] buf = new byte[4096];
            int n;
            while ((n = source.read(buf)) != -1) {
                sink.write(buf, 0, n);
            }
        }
    }

    private StreamUtils() {
        // no instance needed
    }
}
