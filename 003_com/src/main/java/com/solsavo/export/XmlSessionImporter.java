/*
 * Imports an XML session by streaming the file through a SAX parser whose handler writes into the
 * given session or a new one.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;
import com.xk72.io.SaxContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlSessionImporter extends AbstractSessionImporter {

    @Override
    public final @NonNull Session2 importSession(File file, Session2 session) throws IOException {
        if (null == session) {
            session = new Session2();
        }
        final XmlSessionImporter importer = this;
        final Session2 target = session;
        // The handler gets both this importer and the target session.
        final CharlesSessionHandler handler = new CharlesSessionHandler(importer, target);
        final SaxContext saxContext = new SaxContext(handler);
        saxContext.init();
        try {
            // The reader always decodes the file as UTF-8, and a SAXException is rethrown wrapped
            // in an IOException.
            saxContext.parse(new InputSource(new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8")));
            return session;
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }
}
