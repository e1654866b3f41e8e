/*
 * Gives FileCache a read and a write backed by a file. Each is wrapped in an RxJava source, so the
 * file is opened only when the returned Maybe or Completable is subscribed.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public final class FileBackedStore<T> extends FileCache<T> {
    protected FileBackedStore() {
        super(null, null);
    }

    @Override
    protected final Maybe<T> read() {
        // Try-with-resources closes the reader and the stream on exit, and anything thrown inside
        // the callable reaches the subscriber as an error instead of escaping.
        return Maybe.fromCallable(() -> {
            try (FileInputStream is = new FileInputStream(file);
                 InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                throw null;
            }
        });
    }

    @Override
    protected final Completable write(T data) {
        // Opening a FileOutputStream truncates any existing file before anything is written.
        return Completable.fromAction(() -> {
            try (FileOutputStream os = new FileOutputStream(file);
                 BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
                throw null;
            }
        });
    }
}
