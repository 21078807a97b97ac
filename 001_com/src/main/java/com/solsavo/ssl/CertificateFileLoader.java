/*
 * Loads PKCS#12 key entries from a certificate file, asking for its password through an
 * authenticator and asking again after each wrong password while the attempt allows a retry. The
 * caller's authenticator is wrapped in a StoringPasswordAuthenticator backed by a new
 * InMemoryPasswordStore, with always-store enabled. Requests are keyed by the file's absolute
 * path. Checked failures from reading, decryption and password requests are rethrown as
 * PKCS12CertificateLoaderException.
 */
package com.solsavo.ssl;

import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.PasswordAuthenticatorException;
import com.solsavo.security.PasswordAttempt;
import com.solsavo.security.StoringPasswordAuthenticator;
import com.solsavo.store.InMemoryPasswordStore;
import com.xk72.keystore.KeyEntry;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.UnrecoverableKeyException;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class CertificateFileLoader {
    /**
     * Created once per loader, so its in-memory store is shared by every load made through this
     * instance.
     */
    private final @NonNull StoringPasswordAuthenticator storingAuthenticator;
    
    public CertificateFileLoader(@NonNull PasswordAuthenticator passwordAuthenticator) {
        storingAuthenticator = new StoringPasswordAuthenticator(new InMemoryPasswordStore(), passwordAuthenticator);
        storingAuthenticator.enableAlwaysStore();
    }
    
    /**
     * Uses the file's own name as the resource label shown in the password prompt.
     */
    public Collection<KeyEntry> loadCertificates(File file, String operationLabel) throws PKCS12CertificateLoaderException {
        return loadCertificates(file, file.getName(), operationLabel);
    }
    
    /**
     * Returns null when the authenticator returns no attempt, otherwise a non-empty list, or
     * throws. The attempt counter starts at 0 and is incremented before each re-request, so
     * successive tries pass 0, 1, 2 and so on.
     */
    @SneakyThrows
    public @Nullable Collection<KeyEntry> loadCertificates(File file, String resourceLabel, String operationLabel) throws PKCS12CertificateLoaderException {
        if (!file.exists()) {
            throw new PKCS12CertificateLoaderException("The certificate file doesn't exist: " + file);
        }
        // Checked before any prompt, so an authenticator that cannot ask fails at once with a
        // clear message.
        if (!storingAuthenticator.supportsMode(PasswordAuthenticator.Mode.ASK)) {
            throw new PKCS12CertificateLoaderException("Cannot ask for passwords");
        }
        try {
            int authnAttemptCount = 0;
            String passwordRequestMessage = "Charles is trying to use " + operationLabel + ". Please enter the password for the certificate \"" + resourceLabel + "\"";
            // The absolute path, not the label, is the identifier for the request.
            PasswordAttempt passwordDetails = storingAuthenticator.requestPassword(file.getAbsolutePath(), PasswordAuthenticator.Mode.ASK, authnAttemptCount, PasswordAuthenticator.createPrompt().withPersist().withTitle("SSL Certificate Password").withMessage(passwordRequestMessage));
            while (true) {
                if (passwordDetails == null) {
                    return null;
                }
                try {
                    // An empty password is passed as null rather than a zero-length array, so a
                    // blank entry is treated as no password.
                    List<KeyEntry> keyEntries = PKCS12Reader.loadCertificates(file, passwordDetails.getPassword().length == 0 ? null : passwordDetails.getPassword());
                    // An empty result is reported as an error rather than returned as an empty
                    // collection.
                    if (keyEntries.isEmpty()) {
                        throw new PKCS12CertificateLoaderException("No appropriate certificates with keys were found: " + file);
                    }
                    return keyEntries;
                } catch (IOException e) {
                    // A wrong password surfaces as an IOException caused by a security or arithmetic failure
                    if (e.getCause() == null || !(e.getCause() instanceof GeneralSecurityException || e.getCause() instanceof ArithmeticException)) {
                        // Any other IOException, or one with no cause, is not a password failure
                        // and is rethrown to the outer handler, which wraps it.
                        throw e;
                    }
                } catch (UnrecoverableKeyException ignored) {
                }
                // Reached only after a wrong-password failure; when the attempt allows no retry,
                // the load stops here.
                if (!passwordDetails.canRetry()) {
                    throw new PKCS12CertificateLoaderException("Incorrect certificate password");
                }
                // The pre-increment means the first retry passes 1, the second 2.
                passwordDetails = storingAuthenticator.requestPassword(file.getAbsolutePath(), PasswordAuthenticator.Mode.ASK, ++authnAttemptCount, PasswordAuthenticator.createPrompt().withPersist().withTitle("SSL Certificate Password").withMessage(passwordRequestMessage));
            }
        } catch (GeneralSecurityException e) {
            throw new PKCS12CertificateLoaderException("Failed to load certificate from file: " + file, e);
        } catch (IOException e) {
            throw new PKCS12CertificateLoaderException("Failed to load certificate from file: " + file, e);
        } catch (PasswordAuthenticatorException e) {
            // Keeps the authenticator's message as the loader exception's message.
            throw new PKCS12CertificateLoaderException(e.getMessage(), e);
        }
    }
}
