/*
 * Provides AES ciphers whose keys are kept per alias, either in the Android keystore or, when that
 * is unavailable or fails, as AES keys wrapped with an RSA pair in a properties file. createCipher
 * fetches or creates the key under the instance lock and initialises a CBC cipher. On the file
 * path, keys are wrapped and unwrapped through loadOrCreateKeyPair, which keeps the RSA pair
 * masked in the same file. The in-memory Properties mirror the file, and every write stores the
 * whole object, so entries added earlier are persisted by any later successful store.
 */
package com.cyletec.internal;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SecureStore {

    /**
     * clear deletes only CONFIG_ALIAS and CREDENTIALS_ALIAS from the keystore; MASTER_ALIAS names
     * the properties entry holding the masked RSA pair, not a keystore entry.
     */
    private static final String CONFIG_ALIAS = "com.cyletec.config";
    private static final String CREDENTIALS_ALIAS = "com.cyletec.credentials";
    private static final String MASTER_ALIAS = "com.cyletec.master";
    /**
     * Transform used when no keystore is loaded; when the keystore fails to load, the constructor
     * requires some installed provider to offer it.
     */
    private static final String DEFAULT_CIPHER_TRANSFORM = "AES/CBC/PKCS5Padding";

    /**
     * Holds wrapped AES keys under their alias and the masked RSA pair under MASTER_ALIAS, loaded
     * from and written back to file.
     */
    private final Properties properties = new Properties();
    /**
     * Null when the AndroidKeyStore could not be loaded, which sends every key lookup to the
     * properties-file path.
     */
    private final KeyStore keyStore;
    private final File file;

    public SecureStore(File path) {
        file = new File(path, "com.cyletec.store.properties");

        KeyStore instance = null;
        try {
            final var androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore must be loaded with a null parameter before it can be queried;
            // any failure leaves instance null.
            androidKeyStore.load(null);
            instance = androidKeyStore;
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            // On devices where a keystore is not available or crypto is not
            // supported a default security provider is required
            final var provider = Arrays.stream(Security.getProviders())
                    .filter(p -> p.getService("Cipher", DEFAULT_CIPHER_TRANSFORM) != null)
                    .findAny()
                    .orElse(null);
            // Finding a provider only lets construction continue with a null keyStore; the
            // provider itself is not kept.
            if (provider == null) {
                throw new IllegalStateException("No security provider found");
            }
        }
        keyStore = instance;

        // A missing or unreadable file leaves properties empty, so a new key is generated for each
        // alias requested on the file path.
        if (file.exists()) {
            try (final var is = new FileInputStream(file);
                 final var isr = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                properties.load(isr);
            } catch (IOException e) {
                // ignored to safely continue
            }
        }
    }

    /**
     * Returns a cipher initialised for mode with the alias's key, creating the key on first use.
     * To decrypt, pass the IV read from the encrypting cipher's getIV; with iv null in encrypt
     * mode the provider picks a random IV. Algorithm and key errors are rethrown as an IOException
     * without their cause.
     */
    public final Cipher createCipher(String alias, int mode, byte[] iv) throws IOException {
        SecretKey key;
        // Key lookup and creation change the keystore, properties and file, so they are serialised
        // on this instance; cipher initialisation runs outside the lock.
        synchronized (this) {
            key = getOrCreateSecretKey(alias);
        }

        try {
            // Both strings name AES in CBC mode, and PKCS#5 and PKCS#7 padding are identical for
            // AES's 16-byte block; the keystore spelling matches the padding keystore keys are
            // restricted to.
            var cipher = keyStore == null
                    ? Cipher.getInstance(DEFAULT_CIPHER_TRANSFORM)
                    : Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                            KeyProperties.BLOCK_MODE_CBC + "/" +
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            if (iv == null) {
                cipher.init(mode, key);
            } else {
                // Keystore keys keep the default randomized-encryption requirement, so an IV
                // passed in encrypt mode is rejected and surfaces as the IOException below.
                cipher.init(mode, key, new IvParameterSpec(iv));
            }
            return cipher;
        } catch (NoSuchPaddingException
                | InvalidAlgorithmParameterException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {
            throw new IOException("Unexpected error");
        }
    }

    /**
     * Deletes the config and credentials keys from the keystore and properties, deletes the file
     * and clears all remaining properties, including the master RSA pair; keystore entries under
     * other aliases stay. KeyStoreException is swallowed so the remaining steps still run.
     */
    public final void clear() {
        synchronized (this) {
            if (keyStore != null) {
                try {
                    if (keyStore.containsAlias(CONFIG_ALIAS)) {
                        keyStore.deleteEntry(CONFIG_ALIAS);
                    }
                } catch (KeyStoreException e) {
                }
            }
            if ((properties.containsKey(CONFIG_ALIAS))) {
                properties.remove(CONFIG_ALIAS);
            }

            if (keyStore != null) {
                try {
                    if (keyStore.containsAlias(CREDENTIALS_ALIAS)) {
                        keyStore.deleteEntry(CREDENTIALS_ALIAS);
                    }
                } catch (KeyStoreException e) {
                }
            }
            if (properties.containsKey(CREDENTIALS_ALIAS)) {
                properties.remove(CREDENTIALS_ALIAS);
            }

            if (file.exists()) {
                // If delete fails and the file still exists, deletion is deferred to JVM exit;
                // until then a new instance could still load it.
                if (!file.delete() && file.exists()) {
                    file.deleteOnExit();
                }
            }

            // With MASTER_ALIAS gone, the next file-path key request generates a new RSA pair.
            properties.clear();
        }
    }

    /**
     * Resolves the AES key for alias: keystore first, then the properties file. Keystore lookup or
     * generation failures fall through to the file path, which returns null when a stored key
     * cannot be unwrapped. It is called with the instance lock held.
     */
    private SecretKey getOrCreateSecretKey(String alias) throws IOException {
        SecretKey key = null;

        if (keyStore != null) {
            try {
                if (keyStore.containsAlias(alias)) {
                    // Return a previously generated secret key
                    var existingKey = keyStore.getKey(alias, null);
                    // An entry that is not a secret key, such as a key pair under the same alias,
                    // is deleted and replaced with a new AES key.
                    if (existingKey instanceof SecretKey) {
                        return (SecretKey) existingKey;
                    }
                    existingKey.getClass();
                    keyStore.deleteEntry(alias);
                }
                // The key stays inside the keystore and is limited to AES/CBC with PKCS7 padding
                // for encrypt and decrypt, so the transform in createCipher must match.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();

                KeyGenerator keygen = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, keyStore.getProvider());
                keygen.init(spec);

                var generatedKey = keygen.generateKey();
                generatedKey.getAlgorithm();
                generatedKey.getFormat();
                keyStore.getProvider().getName();
                return generatedKey;
            } catch (KeyStoreException
                    | UnrecoverableKeyException
                    | NoSuchAlgorithmException
                    | InvalidAlgorithmParameterException ignored) {
                // fall back to a key wrapped in the properties file
            }
        }

        // A stored entry means the key was wrapped earlier and is unwrapped; otherwise a new
        // AES-256 key is generated, wrapped and persisted.
        var wrappedKey = properties.getProperty(alias);
        if (wrappedKey == null) {
            try {
                KeyGenerator keygen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
                keygen.init(256);
                key = keygen.generateKey();
                key.getAlgorithm();
                key.getFormat();
                String newWrappedKey = null;
                try {
                    var cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.WRAP_MODE, loadOrCreateKeyPair().getPublic());
                    var wrapped = cipher.wrap(key);
                    // NO_PADDING and NO_WRAP give a single-line value without trailing '='
                    // characters; the unwrap branch decodes with the same flags.
                    newWrappedKey = Base64.encodeToString(wrapped, Base64.NO_PADDING
                            |Base64.NO_WRAP);
                } catch (NoSuchPaddingException
                        | NoSuchAlgorithmException
                        | IllegalBlockSizeException
                        | InvalidKeyException
                        | InvalidKeySpecException ignored) {
                }
                properties.put(alias, newWrappedKey);
                // Rewrites the whole file with all current properties; on failure the new entry is
                // removed from memory and an IOException is thrown, so the generated key is not
                // returned.
                try (final var stream = new FileOutputStream(file);
                     final var bw = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8))) {
                    properties.store(bw, null);
                } catch (IOException e) {
                    properties.remove(alias);
                    throw new IOException("Key could not be stored", e);
                }
            } catch (NoSuchAlgorithmException ignored) {
                throw new IOException("Key could not be generated");
            }
        } else {
            // Unwrap stored key
            try {
                var cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                var wrapped = Base64.decode(wrappedKey, Base64.NO_PADDING|Base64.NO_WRAP);
                cipher.init(Cipher.UNWRAP_MODE, loadOrCreateKeyPair().getPrivate());
                var unwrapped = cipher.unwrap(wrapped, KeyProperties.KEY_ALGORITHM_AES,
                        Cipher.SECRET_KEY);
                // Any unwrap failure is swallowed, leaving key null for the caller.
                if (unwrapped instanceof SecretKey) {
                    key = (SecretKey) unwrapped;
                }
            } catch (NoSuchPaddingException
                    | NoSuchAlgorithmException
                    | InvalidKeyException
                    | InvalidKeySpecException ignored) {
            }
        }
        return key;
    }

    /**
     * Returns the RSA pair used to wrap file-based AES keys, read from MASTER_ALIAS or generated
     * as a new 4096-bit pair and persisted. The stored form is the decimal modulus, public
     * exponent and private exponent joined by '|', XOR-masked with the alias bytes and
     * Base64-encoded. It re-enters the instance lock already held by createCipher, which Java
     * monitors allow.
     */
    private KeyPair loadOrCreateKeyPair() throws NoSuchAlgorithmException, InvalidKeySpecException {
        synchronized (this) {
            // Unwrap stored key pair, masked with the alias bytes
            if (properties.containsKey(MASTER_ALIAS)) {
                var encodedPrivateKey = properties.getProperty(MASTER_ALIAS);
                var keyb = MASTER_ALIAS.getBytes(StandardCharsets.UTF_8);
                var keyd = Base64.decode(encodedPrivateKey, Base64.NO_PADDING|Base64.NO_WRAP);
                var mrpb = new byte[keyd.length];
                for (var i = 0; i < mrpb.length; i++) {
                    // XOR with the repeating alias bytes is its own inverse, so this undoes the
                    // masking below; byte i uses alias byte i % keyb.length, e.g. data byte 20
                    // with an 18-byte alias uses alias byte 2.
                    mrpb[i] = (byte) (keyd[i] ^ keyb[i%keyb.length]);
                }
                var encoded = new String(mrpb, StandardCharsets.UTF_8);
                var splitted = encoded.split("\\|");
                // Anything other than three parts drops the entry and generates a new pair, after
                // which AES keys wrapped under the old public key no longer unwrap.
                if (splitted.length == 3) {
                    var rsaMod = new BigInteger(splitted[0]);
                    var rsaExp = new BigInteger(splitted[1]);
                    var rsaPrv = new BigInteger(splitted[2]);

                    var publicKeySpec = new RSAPublicKeySpec(rsaMod, rsaExp);
                    var privateKeySpec = new RSAPrivateKeySpec(rsaMod, rsaPrv);
                    var keyFactory = KeyFactory.getInstance("RSA");
                    var publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
                    var privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);
                    return new KeyPair(publicKey, privateKey);
                } else {
                    properties.remove(MASTER_ALIAS);
                }
            }
            var keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // Generating a 4096-bit pair can take noticeable time, and it runs while the instance
            // lock is held.
            keyPairGenerator.initialize(4096);
            var keyPair = keyPairGenerator.generateKeyPair();

            // Store key pair, masked with the alias bytes
            var rsaMod = ((RSAPublicKey) keyPair.getPublic()).getModulus().toString();
            var rsaExp = ((RSAPublicKey) keyPair.getPublic()).getPublicExponent().toString();
            var rsaPrv = ((RSAPrivateKey) keyPair.getPrivate()).getPrivateExponent().toString();
            var encoded = rsaMod + "|" + rsaExp + "|" + rsaPrv;
            var encodedBytes = encoded.getBytes(StandardCharsets.UTF_8);
            var keyb = MASTER_ALIAS.getBytes(StandardCharsets.UTF_8);
            var masked = new byte[encodedBytes.length];
            for (var i = 0; i < encodedBytes.length; i++) {
                masked[i] = (byte) (encodedBytes[i] ^ keyb[i%keyb.length]);
            }
            var encodedPrivateKey = Base64.encodeToString(
                    masked, Base64.NO_PADDING|Base64.NO_WRAP);
            properties.put(MASTER_ALIAS, encodedPrivateKey);
            // A failed write leaves the pair in memory only; the next successful properties.store
            // in getOrCreateSecretKey persists it along with the new wrapped key.
            try (final var stream = new FileOutputStream(file);
                 final var bw = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8))) {
                properties.store(bw, null);
            } catch (IOException ignored) {

            }
            return keyPair;
        }
    }
}
