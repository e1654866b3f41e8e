package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.FileStorageError;
import com.cyletec.data.persistence.file.impl.FileBlobStore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.core.Single;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FilePersistenceFactory implements FileStoreProvider {

  private final File cacheDir;

  private final File noBackupDir;

  private final ContextProvider contextHolder;

  private final EncryptedStreams crypto;

  private final ObjectMapper objectMapper;

  private final MetricsSink2 metricsReporter;

  public FilePersistenceFactory(
      final ContextProvider contextHolder,
      final EncryptedStreams crypto,
      final ObjectMapper objectMapper,
      final MetricsSink2 metricsReporter) {
    // Both directories are created here. The result of mkdirs is not checked.
    this.cacheDir = contextHolder.getContext().getCacheDir();
    this.noBackupDir = contextHolder.getContext().getNoBackupFilesDir();
    this.contextHolder = contextHolder;
    this.crypto = crypto;
    this.objectMapper = objectMapper;
    this.metricsReporter = metricsReporter;

    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    cacheDir.getAbsolutePath();

    if (!noBackupDir.exists()) {
      noBackupDir.mkdirs();
    }
    noBackupDir.getAbsolutePath();
  }

  @Override
  public final JsonFileStorage getObjectStorage(
      final String key, final Class modelClass, final String password) {

    // Migration runs in order. key.json is renamed to cyletec_key.json. Then any
    // cyletec_key.json is imported into cyletec_key.bin and removed. If the rename fails, the
    // file is only scheduled for deletion on exit.
    final var legacyPlainFile = new File(noBackupDir, key + ".json");
    if (legacyPlainFile.exists()
        && legacyPlainFile.renameTo(new File(noBackupDir, "cyletec_" + key + ".json"))) {
      // Rename worked, the renamed file is imported below.
    } else if (legacyPlainFile.exists()) {
      // Renaming failed. Just delete on exit.
      legacyPlainFile.deleteOnExit();
    }

    final var encFile = new File(noBackupDir, "cyletec_" + key + ".bin");
    final var jsonFileStorage =
        new JsonFileStorage(
            crypto.openEncryptedFile(contextHolder.getContext(), encFile, password),
            modelClass,
            objectMapper,
            metricsReporter);

    final var legacyEncryptedFile = new File(noBackupDir, "cyletec_" + key + ".json");
    // The legacy file is deleted even when the import threw, so the import is tried only once and
    // lost data is not retried.
    if (legacyEncryptedFile.exists()) {
      // One time import needed, read existing contents from file and saved into encrypted
      // file
      try {
        jsonFileStorage
            .save(Single.just(readEncryptedJson(legacyEncryptedFile, modelClass, password)))
            .blockingAwait();
      } catch (IOException ignore) {
      }
      if (!legacyEncryptedFile.delete()) {
        // File.delete reported false, hint for next time
        legacyEncryptedFile.deleteOnExit();
      }
    }

    // Check if any cached data can be read from depending dao on start up.
    //  Result can be ignored.
    jsonFileStorage
        .read()
        .ignoreElement()
        // If reading fails, the error is reported and the cached data is cleared.
        .onErrorResumeNext(
            ignored ->
                metricsReporter
                    .submitMetrics(
                        () ->
                            Single.just(
                                new FileStorageError.Builder(ignored)
                                    .setMessage(
                                        "Unexpected error on initial check of file dao "
                                            + key
                                            + ", must clear cached data")
                                    .build()))
                    .andThen(jsonFileStorage.clear()))
        .subscribe();

    return jsonFileStorage;
  }

  @Override
  public final FileBlobStore getFileStorage(final String key) {
    // Blob files live in the cache directory, which the system may clear. Object storage uses the
    // no-backup directory.
    return new FileBlobStore(new File(cacheDir, "cyletec_" + key));
  }

  /**
   * The whole decrypted content is held in memory before parsing. JsonParseException is rethrown
   * as IOException, which the import in getObjectStorage ignores.
   */
  @Deprecated
  private <T> T readEncryptedJson(
      final File contentFile, final Class<T> modelClass, final String password)
      throws IOException {
    final T result;
    try (final var inputStream = new FileInputStream(contentFile);
        final var outputStream = new ByteArrayOutputStream()) {
      crypto.decryptLegacy(password, inputStream, outputStream);
      try (final var tempStream = new ByteArrayInputStream(outputStream.toByteArray());
          final var reader = new InputStreamReader(tempStream, StandardCharsets.UTF_8)) {
        result = objectMapper.readValue(reader, modelClass);
      }
    } catch (final JsonParseException exception) {
      throw new IOException(exception);
    }
    return result;
  }
}
