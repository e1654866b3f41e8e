/*
 * Gives encrypted read and write streams for files and raw streams, keyed by a keyset alias.
 * openEncryptedFile uses the Jetpack EncryptedFile scheme when it can be built. If it cannot, it
 * falls back to cipher streams from the SecureStore whose first 16 bytes hold the IV. encryptTo
 * and decryptTo use that same IV-prefixed layout, so output from one can be read back by the other
 * with the same alias.
 */
package com.cyletec.internal;

import android.content.Context;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public final class EncryptedStreams {

    private static final String TAG = "a3";

    private final SecureStore keyProvider;

    public EncryptedStreams(SecureStore keyProvider) {
        this.keyProvider = keyProvider;
    }

    /**
     * Each opener opens the raw file and then wraps it. If wrapping throws, the raw stream is
     * closed before rethrowing so the file handle does not stay open. Opening the output side
     * truncates the file.
     */
    private StreamableFile openCipheredFile(File file, String keysetAlias) {
        return new StreamableFile(file, () -> {
            InputStream fileIs = new FileInputStream(file);
            try {
                return wrapDecrypt(keysetAlias, fileIs);
            } catch (IOException | RuntimeException e) {
                fileIs.close();
                throw e;
            }
        }, () -> {
            OutputStream fileOs = new FileOutputStream(file);
            try {
                return wrapEncrypt(keysetAlias, fileOs);
            } catch (IOException | RuntimeException e) {
                fileOs.close();
                throw e;
            }
        });
    }

    /**
     * The IV is taken from the first 16 bytes by a single read. A read that returns fewer bytes,
     * for example from a stream shorter than 16 bytes, fails with IOException, so no cipher is
     * built from a partial IV.
     */
    private InputStream wrapDecrypt(String keysetAlias, InputStream stream) throws IOException {
        byte[] iv = new byte[16];
        if (stream.read(iv, 0, iv.length) != iv.length) {
            throw new IOException("Unexpected error, data too short");
        }
        Cipher cipher = keyProvider.createCipher(keysetAlias, Cipher.DECRYPT_MODE, iv);
        return new CipherInputStream(stream, cipher);
    }

    private OutputStream wrapEncrypt(String keysetAlias, OutputStream stream) throws IOException {
        // No IV is passed when encrypting. The IV held by the returned cipher is written ahead of
        // the ciphertext, which is exactly where wrapDecrypt reads it back.
        Cipher cipher = keyProvider.createCipher(keysetAlias, Cipher.ENCRYPT_MODE, null);
        byte[] iv = cipher.getIV();
        stream.write(iv);
        return new CipherOutputStream(stream, cipher);
    }

    public StreamableFile openEncryptedFile(Context context, File file, String keysetAlias) {
        EncryptedFile encryptedFile = null;
        try {
            // Failure to create the master key or the file keyset leaves encryptedFile null, and
            // that selects the cipher-stream fallback below.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            encryptedFile = new EncryptedFile.Builder(file, context, masterKeyAlias,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                .setKeysetAlias(keysetAlias)
                .build();
        } catch (GeneralSecurityException | IOException e) {
            // Falls back to the plain cipher streams below
        }

        if (encryptedFile == null) {
            return openCipheredFile(file, keysetAlias);
        }

        final EncryptedFile encrypted = encryptedFile;
        return new StreamableFile(file, () -> {
            try {
                return encrypted.openFileInput();
            } catch (GeneralSecurityException e) {
                throw new IOException("Unexpected error reading file");
            }
        }, () -> {
            // The existing file is removed first because EncryptedFile refuses to open its output
            // over a file that already exists.
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            try {
                return encrypted.openFileOutput();
            } catch (GeneralSecurityException e) {
                throw new IOException("Unexpected error writing file");
            }
        });
    }

    public void clearKeys() {
        keyProvider.clear();
    }

    public void decryptTo(String keysetAlias, InputStream encrypted, OutputStream decrypted) throws IOException {
        // Both streams close when the copy ends. That flushes the buffer and also closes the
        // caller's encrypted and decrypted streams.
        try (InputStream cipherIs = wrapDecrypt(keysetAlias, encrypted); OutputStream bufOs = new BufferedOutputStream(decrypted)) {
            StreamUtils.copy(cipherIs, bufOs);
        }
    }

    @Deprecated
    public void decryptLegacy(String keysetAlias, InputStream encrypted, OutputStream decrypted) throws IOException {
        decryptTo(keysetAlias, encrypted, decrypted);
    }

    public void encryptTo(String keysetAlias, InputStream decrypted, OutputStream encrypted) throws IOException {
        // Closing cipherOs at the end of the block finishes the cipher, writing its final block,
        // and also closes the caller's output stream.
        try (OutputStream cipherOs = wrapEncrypt(keysetAlias, encrypted); BufferedInputStream bufIs = new BufferedInputStream(decrypted)) {
            StreamUtils.copy(bufIs, cipherOs);
        }
    }

}
