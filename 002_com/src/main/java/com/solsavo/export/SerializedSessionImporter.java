/*
 * Loads a Java-serialized Session from a file through SessionInputStream and converts it to the
 * Session2 model with ModelTreeConverter. importFile opens the file and hands the stream to
 * readSession, and try-with-resources closes both streams. Only a fresh import is supported, so a
 * non-null target is rejected.
 */
package com.solsavo.export;

import com.solsavo.model.ModelTreeConverter;
import com.solsavo.model.Session2;
import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports from a saved session file
 */
public final class SerializedSessionImporter implements SessionImporter {
	static final Logger log = LoggerFactory.getLogger(SerializedSessionImporter.class);

	@Override
	public final @NonNull Session2 importFile(File file, Session2 target) throws IOException {
		try (var fin = new FileInputStream(file)) {
			return readSession(fin, target);
		}
	}

	private static @NonNull Session2 readSession(InputStream in, Session2 target) throws IOException {
		// The target is checked before anything is read, so this case fails with
		// IllegalArgumentException rather than IOException.
		if (target != null) {
			throw new IllegalArgumentException(
					"SerializedSessionImporter doesn't support import into an existing session");
		}

		try (var oin = new SessionInputStream(new BufferedInputStream(in))) {
			Session session = (Session) oin.readObject();
			if (session == null) {
				throw new IOException("Failed to load session file as it contained a null session");
			}

			// Convert to new model
			return new ModelTreeConverter().convertSession(session);
		} catch (ClassNotFoundException e) {
			// A missing class during deserialization is reported as an IOException, so callers
			// only deal with the declared exception type.
			throw new IOException("Failed to load session file: " + e);
		}
	}
}
