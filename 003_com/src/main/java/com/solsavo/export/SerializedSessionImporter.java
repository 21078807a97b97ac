package com.solsavo.export;

import com.solsavo.model.Session2;
import com.solsavo.model.SessionConverter;
import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link com.solsavo.export.SessionImporter} that can handle serialized Charles session files.
 */
public final class SerializedSessionImporter implements SessionImporter {

    @Generated
    static final Logger log = LoggerFactory.getLogger("com.solsavo.export.SerializedSessionImporter");

    /**
     * The classes a session file holds: the session model with the proxy's headers, SSL extensions
     * and WebSocket messages, the JDK values, collections, addresses and certificates of their
     * fields, and the exception recorded on a transaction, of whatever type. Any other class is
     * refused before an object of it is made.
     */
    private static final ObjectInputFilter SESSION_CLASSES = ObjectInputFilter.rejectUndecidedClass(ObjectInputFilter.merge(
            ObjectInputFilter.allowFilter(Throwable.class::isAssignableFrom, ObjectInputFilter.Status.UNDECIDED),
            ObjectInputFilter.Config.createFilter("com.xk72.charles.model.*;com.xk72.charles.validator.*;com.xk72.proxy.**;"
                    + "java.lang.*;java.util.*;java.net.Inet*;java.security.cert.*;sun.security.x509.X509CertImpl")));

    @Override
    public final @NonNull Session2 importSession(File file, Session2 session) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return readSession(fileInputStream, session);
        }
    }

    private static @NonNull Session2 readSession(InputStream stream, Session2 existingSession) throws IOException {
        if (existingSession != null) {
            throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
        }

        try (ObjectInputStream objectInputStream = new SerialVersionFixingInputStream(new BufferedInputStream(stream))) {
            objectInputStream.setObjectInputFilter(SESSION_CLASSES);
            final Session charlesSession = (Session) objectInputStream.readObject();
            if (null == charlesSession) {
                throw new IOException("Failed to load session file as it contained a null session");
            }

            final SessionConverter converter = new SessionConverter();
            return converter.convertSession(charlesSession);
        } catch (ClassNotFoundException e) {
            throw new IOException("Failed to load session file: " + e);
        }
    }
}
