/*
 * Persists passwords in a JCEKS key store file, storing each one as a PBE secret key whose key
 * spec carries the password characters. The constructor loads the file, first writing an empty key
 * store if the file is missing or zero-length, and obtains the PBE secret key factory used to wrap
 * passwords on write and unwrap them on read. Each setPassword adds or replaces the entry under
 * its identifier and then rewrites the whole file. Both accessors are synchronized on the
 * instance, and checked failures are wrapped in PasswordStoreException.
 */
package com.solsavo.store;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class KeyStorePasswordStore implements PasswordStore {
    /**
     * One fixed password protects both the key store file and every entry in it.
     */
    private static final char[] password = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
    private final File file;
    /**
     * Reads come from this loaded copy, not from the file, so changes made to the file by others
     * after construction are not seen.
     */
    private final KeyStore keyStore;
    private final SecretKeyFactory secretKeyFactory;
    
    public KeyStorePasswordStore(File file) throws PasswordStoreException {
        this.file = file;
        try {
            keyStore = loadKeyStore(file, password);
        } catch (KeyStoreException e) {
            throw new PasswordStoreException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new PasswordStoreException(e);
        } catch (CertificateException e) {
            throw new PasswordStoreException(e);
        } catch (IOException e) {
            throw new PasswordStoreException(e);
        }
        try {
            // Both directions of the key spec round trip in getPassword and setPassword use this
            // one factory.
            secretKeyFactory = SecretKeyFactory.getInstance("PBE");
        } catch (NoSuchAlgorithmException e) {
            throw new PasswordStoreException(e);
        }
    }
    
    @Override
    public final synchronized char[] getPassword(String identifier) throws PasswordStoreException {
        try {
            // setPassword writes only SecretKeyEntry values, which is what this cast expects.
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(identifier, new KeyStore.PasswordProtection(password));
            // A missing alias gives null, as the in-memory store does for unknown identifiers.
            if (entry == null) {
                return null;
            }
            // The stored secret key is a PBE key whose spec holds the original password
            return ((PBEKeySpec) secretKeyFactory.getKeySpec(entry.getSecretKey(), PBEKeySpec.class)).getPassword();
        } catch (NoSuchAlgorithmException e) {
            throw new PasswordStoreException(e);
        } catch (UnrecoverableEntryException e) {
            throw new PasswordStoreException(e);
        } catch (KeyStoreException e) {
            throw new PasswordStoreException(e);
        } catch (InvalidKeySpecException e) {
            throw new PasswordStoreException(e);
        }
    }
    
    @Override
    public final synchronized void setPassword(String identifier, char[] password) throws PasswordStoreException {
        try {
            // The identifier becomes the key store alias, and an existing alias is overwritten.
            keyStore.setEntry(identifier, new KeyStore.SecretKeyEntry(secretKeyFactory.generateSecret(new PBEKeySpec(password))), new KeyStore.PasswordProtection(KeyStorePasswordStore.password));
            // Saved right after the entry is set, so an exception while saving leaves the entry in
            // memory but not on disk.
            saveKeyStore(keyStore, file, KeyStorePasswordStore.password);
        } catch (InvalidKeySpecException e) {
            throw new PasswordStoreException(e);
        } catch (KeyStoreException e) {
            throw new PasswordStoreException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new PasswordStoreException(e);
        } catch (CertificateException e) {
            throw new PasswordStoreException(e);
        } catch (IOException e) {
            throw new PasswordStoreException(e);
        }
    }
    
    private static KeyStore loadKeyStore(File file, char[] password) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // A zero-length file is replaced with a freshly written empty key store, just like a
        // missing file, before loading.
        if (!file.exists() || file.length() == 0) {
            createKeyStore(file);
        }
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            // Must be the same type createKeyStore writes, JCEKS, for the load to succeed.
            KeyStore keyStore = KeyStore.getInstance("JCEKS");
            keyStore.load(inputStream, password);
            return keyStore;
        }
    }
    
    /**
     * Non-I/O failures become IllegalStateException, which the constructor does not catch, so they
     * escape unwrapped rather than as PasswordStoreException.
     */
    private static void createKeyStore(File file) throws IOException {
        try {
            // The file needs a parent path, since getParentFile is dereferenced here.
            file.getParentFile().mkdirs();
            KeyStore keyStore = KeyStore.getInstance("JCEKS");
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // Loading from a null stream initialises an empty key store, which is then written
                // out so loadKeyStore can read it back.
                keyStore.load(null, password);
                keyStore.store(outputStream, password);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            } catch (CertificateException e) {
                throw new IllegalStateException(e);
            }
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }
    
    private static void saveKeyStore(KeyStore keyStore, File file, char[] password) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Parent directories are created before writing so the output stream can open the file.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates the file, so the whole key store is rewritten on every save.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            keyStore.store(outputStream, password);
        }
    }
}
