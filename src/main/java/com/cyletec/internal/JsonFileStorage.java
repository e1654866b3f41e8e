/*
 * Persists one object of type T as UTF-8 JSON in a StreamableFile. It hands the file and metrics
 * sink to FileCache and supplies the write and read steps that FileCache calls. ObjectMapper
 * serializes on write and deserializes into valueType on read.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File cache that holds an entry as a serialized Json file.
 *
 * @param <T> the type of entry to be stored
 */
public final class JsonFileStorage<T> extends FileCache<T>
{

    private final ObjectMapper objectMapper;
    private final StreamableFile file;
    private final Class<T> valueType;

    public JsonFileStorage(final StreamableFile file,
                           final Class<T> valueType,
                           final ObjectMapper objectMapper,
                           final MetricsSink2 metricsSource)
    {
        super(file.getFile(), metricsSource);
        this.file = file;
        this.valueType = valueType;
        this.objectMapper = objectMapper;
    }

    /**
     * Write an entry to a file.
     *
     * @param entry the entity to be written
     * @return Completable that writes the entry
     */
    @Override
    protected Completable write(final T entry)
    {
        return Completable.fromAction(() -> {
            // Try-with-resources closes the writer before the file stream, so buffered text is
            // flushed before the stream closes; any exception becomes the Completable's error.
            try(final OutputStream fileOutputStream = file.create();
                final Writer fileWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream,
                                                                                    StandardCharsets.UTF_8)))
            {
                objectMapper.writeValue(fileWriter, entry);
            }
        });
    }

    @Override
    protected Maybe<T> read()
    {

        // Runs only on subscription, and a read or parse failure becomes the Maybe's error; a file
        // holding the JSON literal null gives an empty Maybe, because fromCallable completes on a
        // null result.
        return Maybe.fromCallable(() -> {
            try(final InputStream inputStream = file.read();
                final Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
            {
                return objectMapper.readValue(reader, valueType);
            }
        });
    }
}
