package com.solsavo.config;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import com.xk72.proxy.EditableRequest;
import com.xk72.util.PasswordStringCipher;

@Data
public final class MutableExternalProxyConfigurationImpl implements EditableRequest, Cloneable {
    private boolean active;

    private boolean requiresAuthentication;

    private String host;

    private int port;

    private String domain;

    private String username;

    /**
     * The plaintext is held only in memory: it is transient and has no Lombok accessors, so only
     * getPath and setPath reach it.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private transient String decryptedPassword;

    private String encryptedPassword;

    /**
     * Shallow copy through Object.clone. The class is Cloneable, so the catch is not reached.
     */
    @Override
    public final EditableRequest copy() {
        try {
            return (EditableRequest) super.clone();
        } catch (final CloneNotSupportedException e) {
            return null;
        }
    }

    // Decrypts the stored password on first use; a password that cannot be decrypted is discarded.
    @Override
    public final String getPath() {
        if (encryptedPassword == null) {
            return null;
        }
        if (decryptedPassword == null) {
            try {
                decryptedPassword = PasswordStringCipher.decrypt(encryptedPassword);
            } catch (final RuntimeException e) {
                ExternalProxyConfiguration.LOG.warn("Error decrypting saved proxy password", e);
                // With both cleared, later calls return null at once instead of retrying the
                // decryption.
                decryptedPassword = null;
                encryptedPassword = null;
            }
        }
        return decryptedPassword;
    }

    @Override
    public final void setPath(final String password) {
        // If encrypt throws, neither field changes, so the two stay paired.
        encryptedPassword = PasswordStringCipher.encrypt(password);
        decryptedPassword = password;
    }

    @Override
    public final String toString() {
        return "ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl(active=" + isActive()
                + ", requiresAuthentication=" + isRequiresAuthentication() + ", host=" + getHost() + ", port=" + getPort()
                + ", domain=" + getDomain() + ", username=" + getUsername() + ", decryptedPassword=" + decryptedPassword
                + ", encryptedPassword=" + getEncryptedPassword() + ")";
    }
}
