/*
 * Keeps private keys and certificate chains in a password-protected PKCS12 file and tracks whether
 * that file is missing, locked or unlocked. The state is derived on each call from the file and
 * the in-memory password, which only unlocking or initialising sets and reset clears. Every change
 * reloads the whole key store from disk, edits it, writes it back and then tells certificate
 * listeners. All public methods are synchronized, so listener callbacks run while the lock is
 * held.
 */
package com.solsavo.ssl;

import com.solsavo.security.PasswordAttempt;
import com.solsavo.security.PasswordAuthenticator;
import com.solsavo.security.PasswordAuthenticatorException;
import com.xk72.keystore.KeyEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateStore {

	private static Logger log = LoggerFactory.getLogger("com.solsavo.ssl.CertificateStore");

	/**
	 * Sent the recomputed state after each unlock, initialise or reset; adding or removing
	 * certificates does not notify them.
	 */
	private final List<CertificateStoreListener> stateListeners = new ArrayList();
	/**
	 * Receive each key entry found when the store is unlocked, each entry added, and each entry
	 * removed.
	 */
	private final List<CertificateChangeListener> certificateListeners = new ArrayList();

	private final File file;
	private final PasswordAuthenticator passwordAuthenticator;
	/**
	 * Null while locked or uninitialised. Once set, it opens the key store and also protects every
	 * key entry in it.
	 */
	private char[] password = null;

	public CertificateStore(File file, PasswordAuthenticator passwordAuthenticator) {
		this.file = file;
		this.passwordAuthenticator = passwordAuthenticator;
	}

	public enum CertificateStoreState {
		UNINITIALISED,
		LOCKED,
		UNLOCKED
	}

	/**
	 * Returns the current state so a new listener can start from it without waiting for the next
	 * change.
	 */
	public final synchronized CertificateStoreState addStateListener(@NonNull CertificateStoreListener listener) {
		stateListeners.add(listener);
		return getState();
	}

	public final synchronized CertificateStoreState getState() {
		// A missing or empty file counts as uninitialised whatever the password, so deleting the
		// file outside this class makes the store read as uninitialised.
		if (!file.exists() || file.length() <= 0)
			return CertificateStoreState.UNINITIALISED;
		else if (password == null)
			return CertificateStoreState.LOCKED;
		else
			return CertificateStoreState.UNLOCKED;
	}

	public final synchronized void removeStateListener(CertificateStoreListener listener) {
		stateListeners.remove(listener);
	}

	private void notifyStateListeners() {
		CertificateStoreState state = getState();
		for (CertificateStoreListener listener : stateListeners)
			listener.onStateChanged(state);

	}

	/**
	 * Throws the store exceptions (wrong password, failed access) to the caller.
	 */
	@SneakyThrows
	public final synchronized void unlock() throws CertificateStoreException {
		// Unlocking is a no-op when the store is already unlocked or has no file yet.
		if (getState() != CertificateStoreState.LOCKED) return;

		if (!passwordAuthenticator.supportsMode(PasswordAuthenticator.Mode.ASK))
			throw new CertificateStoreLockedException("The certificate store is locked and the store cannot ask for passwords");

		// The first request uses attempt 0. Each failed try that allows a retry increments the
		// attempt and asks again. When the authenticator returns null, the loop ends and the
		// method returns with the store still locked and no exception.
		try {
			PasswordAuthenticator passwordPrompt = null;
			PasswordAuthenticator.Mode passwordPromptMode = null;
			int attempt = 0;
			for (PasswordAttempt passwordAttempt = passwordAuthenticator.requestPassword(file.getAbsolutePath(), PasswordAuthenticator.Mode.ASK, 0, PasswordAuthenticator.createPrompt().withPersist().withTitle("Charles Secure Store").withMessage("Enter your password to unlock the Charles Secure Store. The secure store contains your private SSL certificates.")); passwordAttempt != null; passwordAttempt = passwordPrompt.requestPassword(file.getAbsolutePath(), passwordPromptMode, attempt, PasswordAuthenticator.createPrompt().withPersist().withTitle("Charles Secure Store").withMessage("Enter your password to unlock the Charles Secure Store. The secure store contains your private SSL certificates."))) {
				try {
					char[] chars = passwordAttempt.getPassword();

					// A wrong password surfaces either as a GeneralSecurityException or as an
					// IOException whose cause is one of those or an ArithmeticException; both
					// cases are handled below.
					KeyStore keyStore = PKCS12Reader.loadKeyStore(file, chars);
					Enumeration enumeration = keyStore.aliases();
					while (enumeration.hasMoreElements()) {
						String alias = (String) enumeration.nextElement();
						Certificate certificate = keyStore.getCertificate(alias);
						Certificate[] chain = keyStore.getCertificateChain(alias);
						Key key = keyStore.getKey(alias, chars);
						// Only aliases holding both a key and a chain are announced;
						// certificate-only entries are skipped.
						if (chain != null && key != null) {
							KeyEntry keyEntry = new KeyEntry(alias, certificate, key, chain);
							Iterator iterator = certificateListeners.iterator();

							while (iterator.hasNext()) {
								CertificateChangeListener changeListener = (CertificateChangeListener) iterator.next();
								changeListener.onCertificateAdded(keyEntry);
							}
						}
					}

					// The password is kept only after every alias has been read, so a failure
					// partway leaves the store locked, though listeners may already have received
					// some entries.
					password = chars;
					notifyStateListeners();

					return;
				} catch (GeneralSecurityException e) {
					log.debug("Error unlocking Charles Secure Store", e);
					// When the authenticator forbids retrying, a wrong password ends the loop with
					// an exception instead of a new prompt.
					if (!passwordAttempt.canRetry())
						throw new CertificateStorePasswordException("Incorrect certificate store password");
				} catch (IOException e) {
					if (e.getCause() instanceof GeneralSecurityException || e.getCause() instanceof ArithmeticException) {
						log.debug("Error unlocking Charles Secure Store", e);
						if (!passwordAttempt.canRetry())
							throw new CertificateStorePasswordException("Incorrect certificate store password");
					} else {
						throw new CertificateStoreException("Failed to access certificate store: " + e.getMessage(), e);
					}
				}

				attempt++;
				// The loop's update step runs only after these assignments, so the variables left
				// null for the first pass are set before they are used.
				passwordPrompt = passwordAuthenticator;
				passwordPromptMode = PasswordAuthenticator.Mode.ASK;

			}
		} catch (PasswordAuthenticatorException e) {
			throw new CertificateStoreException("Failed to unlock certificate store: " + e.getMessage(), e);
		}

	}

	/**
	 * Asks for a new password in CREATE mode. A null answer means no password was given, so the
	 * method returns false and writes no file.
	 */
	public final synchronized boolean createStore() throws CertificateStoreException {
		try {
			@Nullable PasswordAttempt passwordAttempt = passwordAuthenticator.requestPassword(file.getAbsolutePath(), PasswordAuthenticator.Mode.CREATE, 0, PasswordAuthenticator.createPrompt().withPersist().withTitle("Charles Secure Store").withMessage("Enter a password to protect the Charles Secure Store.\n\nThe secure store is used to store your private SSL certificates. If you forget this password, you will need to reset the secure store and add your certificates to Charles again."));
			if (passwordAttempt == null) return false;

			return initialise(passwordAttempt.getPassword());

		} catch (PasswordAuthenticatorException e) {
			throw new CertificateStoreException(e.getMessage(), e);
		}
	}

	@SneakyThrows
	public final synchronized boolean initialise(char[] password) throws CertificateStoreException {
		// Refuses to overwrite a file that already holds data, whether the store is locked or
		// unlocked.
		if (getState() != CertificateStoreState.UNINITIALISED)
			throw new CertificateStoreException("The certificate store is already initialised");

		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			// Loading from a null stream creates an empty key store, which is then written to the
			// file under the given password.
			keyStore.load(null, password);
			saveKeyStore(file, password, keyStore);

			this.password = password;
			notifyStateListeners();

			return true;

		} catch (Exception e) {
			log.warn("Error creating Charles Secure Store", e);
			// A partly written file is removed so the store reads as uninitialised again. Reset
			// does nothing if the file was never written or is still empty.
			this.reset();
			throw new CertificateStoreException("Error creating Charles Secure Store: " + e.getMessage());
		}
	}

	public final synchronized void reset() {
		if (getState() == CertificateStoreState.UNINITIALISED) return;

		password = null;
		file.delete();
		// The state sent is computed after the delete, so it reflects whether the file is actually
		// gone.
		notifyStateListeners();
	}

	private static void saveKeyStore(File file, char[] password, KeyStore keyStore) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		FileOutputStream fileOutputStream = new FileOutputStream(file);

		try {
			keyStore.store(fileOutputStream, password);
		} finally {
			fileOutputStream.close();
		}

	}

	public final synchronized List<KeyEntry> listServerCertificates() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		return this.listServerCertificates((CertificateChangeListener) null);
	}

	/**
	 * The listener is kept for later add and remove events even when nothing is returned. The same
	 * listener is kept only once. A locked store is not unlocked here; it returns an empty list.
	 */
	public final synchronized List<KeyEntry> listServerCertificates(CertificateChangeListener listener) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		if (listener != null && !certificateListeners.contains(listener))
			certificateListeners.add(listener);

		// The test matches the UNLOCKED state. Only aliases starting with server_ are returned, so
		// entries added under cert_ are left out.
		if (file.exists() && file.length() > 0L && password != null)
			return PKCS12Reader.loadCertificates(file, password, (alias) -> alias.startsWith("server_"));
		else
			return Collections.emptyList();

	}

	private void ensureUnlocked() throws CertificateStoreException {
		// An uninitialised store throws, an unlocked one passes, and a locked one prompts for the
		// password through unlock.
		switch (getState()) {
			case UNINITIALISED:
				throw new CertificateStoreUninitialisedException("Certificate store does not exist");

			case LOCKED:
				this.unlock();

				// Unlock can return with the store still locked when no password was supplied, so
				// the state is checked again.
				if (getState() != CertificateStoreState.UNLOCKED)
					throw new CertificateStoreLockedException("Certificate store is locked");

			default:

		}
	}

	public final synchronized KeyEntry addServerCertificate(KeyEntry keyEntry) throws CertificateStoreException, IOException {
		try {
			// Server certificates are stored under aliases prefixed server_, which is how the
			// server listing finds them.
			return storeCertificate("server_", keyEntry);
		} catch (GeneralSecurityException e) {
			throw new CertificateStoreException("Failed to access the certificate store: " + e.getMessage(), e);
		}
	}

	public final synchronized KeyEntry addClientCertificate(KeyEntry keyEntry) throws CertificateStoreException, IOException {
		try {
			return storeCertificate("cert_", keyEntry);
		} catch (GeneralSecurityException e) {
			throw new CertificateStoreException("Failed to access the certificate store: " + e.getMessage(), e);
		}
	}

	/**
	 * Unlocks if needed, picks the first free alias for the prefix, writes the key under it and
	 * saves. The alias inside the given entry is ignored, and the returned entry carries the new
	 * one.
	 */
	private synchronized KeyEntry storeCertificate(String type, KeyEntry keyEntry) throws CertificateStoreException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		ensureUnlocked();

		KeyStore keyStore = PKCS12Reader.loadKeyStore(file, password);
		int i = 0;
		String suffix;
		// The first check and the first step both use suffix 0, and then the counter climbs by
		// one. With server_0 and server_1 taken, the checks are server_0, server_0, server_1 and
		// server_2, which gives server_2.
		for (suffix = "0"; keyStore.containsAlias(type + suffix); suffix = "" + i++) ;

		// The private key is protected with the store password, the same one unlock later uses to
		// read it back.
		keyStore.setKeyEntry(type + suffix, keyEntry.getPrivateKey(), password, keyEntry.getCertificateChain());
		saveKeyStore(file, password, keyStore);

		KeyEntry result = new KeyEntry(type + suffix, keyEntry.getCertificate(), keyEntry.getPrivateKey(), keyEntry.getCertificateChain());
		Iterator iterator = certificateListeners.iterator();

		while (iterator.hasNext()) {
			CertificateChangeListener changeListener = (CertificateChangeListener) iterator.next();
			changeListener.onCertificateAdded(result);
		}

		return result;
	}

	public final synchronized boolean removeCertificate(KeyEntry keyEntry) throws CertificateStoreException, IOException {
		return removeCertificateByAlias(keyEntry.getAlias());
	}

	public final synchronized boolean removeCertificateByAlias(String alias) throws CertificateStoreException, IOException {
		ensureUnlocked();

		try {
			KeyStore keyStore = PKCS12Reader.loadKeyStore(file, password);
			// An unknown alias returns false without touching the file.
			if (!keyStore.containsAlias(alias)) return false;

			Certificate certificate = keyStore.getCertificate(alias);
			Certificate[] chain = keyStore.getCertificateChain(alias);
			Key key = keyStore.getKey(alias, password);
			// Entries lacking a key or chain are left in place and the method returns false, so
			// only full key entries can be removed this way.
			if (chain != null && key != null) {
				keyStore.deleteEntry(alias);
				saveKeyStore(file, password, keyStore);

				KeyEntry keyEntry = new KeyEntry(alias, certificate, key, chain);
				Iterator iterator = certificateListeners.iterator();

				while (iterator.hasNext()) {
					CertificateChangeListener changeListener = (CertificateChangeListener) iterator.next();
					changeListener.onCertificateRemoved(keyEntry);
				}

				return true;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateStoreException("Failed to remove certificate: " + e.getMessage(), e);
		}

		return false;
	}

	public final synchronized KeyEntry getCertificate(String alias) throws CertificateStoreException, IOException {
		ensureUnlocked();

		try {
			KeyStore keyStore = PKCS12Reader.loadKeyStore(file, password);
			// Non-key aliases give null, as do key entries whose chain or key is null.
			if (!keyStore.isKeyEntry(alias)) return null;

			Certificate certificate = keyStore.getCertificate(alias);
			Certificate[] chain = keyStore.getCertificateChain(alias);
			Key key = keyStore.getKey(alias, password);
			if (chain != null && key != null)
				return new KeyEntry(alias, certificate, key, chain);
		} catch (GeneralSecurityException e) {
			throw new CertificateStoreException("Failed to access certificate: " + e.getMessage(), e);
		}

		return null;
	}

}
