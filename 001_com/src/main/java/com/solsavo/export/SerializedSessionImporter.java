/*
 * Loads a session file written with Java object serialization and converts the root Session into
 * the Session2 model. It can only create a fresh session, and any existing session passed in is
 * rejected.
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
import java.io.ObjectInputStream;

import lombok.AccessLevel;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j(access = AccessLevel.PACKAGE)
public final class SerializedSessionImporter implements SessionImporter {
    @Override
    public final @NonNull Session2 read(final File filename, final Session2 session) throws IOException {
        try (final FileInputStream in = new FileInputStream(filename)) {
            return readSession(in, session);
        }
    }

    private static @NonNull Session2 readSession(final InputStream in, final Session2 session) throws IOException {
        // The check runs before any bytes are read. The outer try-with-resources in read still
        // closes the file.
        if (session != null) {
            throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
        }

        try (ObjectInputStream oin = new SuidFixingObjectInputStream(new BufferedInputStream(in))) {
            // Exactly one object is read. It must be a Session, and a null root is turned into an
            // IOException.
            final Session root = (Session) oin.readObject();
            if (root == null) {
                throw new IOException("Failed to load session file as it contained a null session");
            }
            return new ModelTreeConverter().convertSession(root);
        } catch (final ClassNotFoundException e) {
            // The class-lookup failure is rethrown as an IOException whose message includes the
            // original exception's text.
            throw new IOException("Failed to load session file: " + e);
        }
    }
}
