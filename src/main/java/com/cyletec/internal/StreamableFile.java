/*
 * Bundles a File with separate reader and writer strategies and acts as both, delegating read and
 * create to them on each call. The File is only handed back by getFile; neither stream method
 * touches it.
 */
package com.cyletec.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file with its reader and writer.
 */
public class StreamableFile implements InputStreamSupplier, OutputStreamFactory {
    private final File file;
    private final InputStreamSupplier reader;
    private final OutputStreamFactory writer;

    public StreamableFile(File file, InputStreamSupplier reader, OutputStreamFactory writer) {
        this.file = file;
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public final OutputStream create() throws IOException {
        return writer.create();
    }

    public final File getFile() {
        return file;
    }

    @Override
    public final InputStream read() throws IOException {
        return reader.read();
    }
}
