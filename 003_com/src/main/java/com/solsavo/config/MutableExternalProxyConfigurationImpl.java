/*
 * Holds external proxy settings as a mutable, cloneable object. The password exists in two forms:
 * encryptedPassword, which Lombok exposes, and a transient decrypted copy filled lazily by
 * getPassword. setPassword keeps both forms in step, and toString masks the decrypted value.
 */
package com.solsavo.config;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import com.xk72.proxy.ExternalProxyConfiguration;
import com.xk72.util.PasswordStringCipher;

@Data
@Slf4j
public final class MutableExternalProxyConfigurationImpl implements ExternalProxyConfiguration, Cloneable {
    private boolean active;

    private boolean requiresAuthentication;

    private String host;

    private int port;

    private String domain;

    private String username;

    /**
     * The plaintext is held only in memory: it is transient and has no Lombok accessors, so only
     * getPassword and setPassword reach it.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private transient String decryptedPassword;

    /**
     * The only form of the password that has Lombok accessors; once it is set, getPassword can
     * rebuild the plaintext from it.
     */
    private String encryptedPassword;

    @Override
    public final ExternalProxyConfiguration copy() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here; the copy is
            // shallow and carries any cached decrypted password along with it.
            return (ExternalProxyConfiguration) super.clone();
        } catch (final CloneNotSupportedException e) {
            return null;
        }
    }

    // Decrypts the stored password on first use; a password that cannot be decrypted is discarded.
    @Override
    public final String getPassword() {
        // Without an encrypted password the result is null, even if a decrypted value is still
        // cached.
        if (encryptedPassword == null) {
            return null;
        }
        if (decryptedPassword == null) {
            try {
                decryptedPassword = PasswordStringCipher.decrypt(encryptedPassword);
            } catch (final RuntimeException e) {
                log.warn("Error decrypting saved proxy password", e);
                decryptedPassword = null;
                // Clearing the encrypted form too makes later calls return null at once instead of
                // trying the decryption again.
                encryptedPassword = null;
            }
        }
        return decryptedPassword;
    }

    public final void setPassword(final String password) {
        // Encryption runs first, so if it throws, neither field changes.
        encryptedPassword = PasswordStringCipher.encrypt(password);
        decryptedPassword = password;
    }

    @Override
    public final String toString() {
        return "ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl(active=" + isActive()
                + ", requiresAuthentication=" + isRequiresAuthentication() + ", host=" + getHost() + ", port=" + getPort()
                + ", domain=" + getDomain() + ", username=" + getUsername() + ", decryptedPassword=" + (decryptedPassword == null ? null : "****")
                + ", encryptedPassword=" + getEncryptedPassword() + ")";
    }
}
