/*
 * Encrypts and decrypts strings with one password-based jasypt encryptor that the static
 * initializer configures and initializes when the class loads; both methods pass null through.
 */
package com.xk72.util;

import org.jasypt.encryption.StringEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public final class PasswordStringCipher {

    /**
     * StandardPBEStringEncryptor salts randomly by default, so encrypting the same text twice
     * gives different outputs that both decrypt back.
     */
    private static final StringEncryptor encryptor;

    static {
        StandardPBEStringEncryptor pbeEncryptor = new StandardPBEStringEncryptor();
        pbeEncryptor.setPassword("ENCRYPTOR_PASSWORD_PLACEHOLDER");
        pbeEncryptor.initialize();
        encryptor = pbeEncryptor;
    }

    public static String encrypt(String in) {
        if (in == null) {
            return null;
        }
        return encryptor.encrypt(in);
    }

    /**
     * Text not produced with this password makes jasypt throw
     * EncryptionOperationNotPossibleException.
     */
    public static String decrypt(String in) {
        if (in == null) {
            return null;
        }
        return encryptor.decrypt(in);
    }
}
