/*
 * Declares a file-backed store. An editor, obtained within a timeout, exposes an output stream and
 * its own commit, while the store itself can clear, commit and report a Uri when one exists.
 */
package com.cyletec.internal;

import android.net.Uri;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface CachedFileStore {
   
    Editor openEditor(TimeUnit timeout) throws IOException, InterruptedException;

    Completable clear();

    Maybe<Uri> getUri();

    Completable commit();
    
    interface Reader extends Closeable {
    }

    
    interface Editor extends Closeable {

        FileOutputStream get();

        void commit() throws IOException;
    }
}
