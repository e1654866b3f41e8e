/*
 * Contract that supplies a blob store per type name and a JSON file store bound to a file name,
 * class and namespace.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.file.impl.FileBlobStore;

public interface FileStoreProvider {

    FileBlobStore getFileStorage(String type);

    JsonFileStorage getObjectStorage(String fileName, Class<?> type, String namespace);

}
