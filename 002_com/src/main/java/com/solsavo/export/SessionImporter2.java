/*
 * Parses a session XML file into a Session2, creating a new one when null is passed, by streaming
 * the file through a SessionXmlHandler that adds each transaction it reads. SAX parse errors are
 * rethrown as IOException.
 */
package com.solsavo.export;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.xk72.core.XmlParseContext;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SessionImporter2 extends AbstractSessionImporter {

    @Override
    public final com.solsavo.model.@NonNull Session2 importSession(File file, com.solsavo.model.Session2 session) throws IOException {
        if (session == null) {
            session = new com.solsavo.model.Session2();
        }

        SessionXmlHandler handler = new SessionXmlHandler(this, session);
        XmlParseContext parser = new XmlParseContext(handler);

        parser.init();

        try {
            // The reader decodes the file as UTF-8, whatever encoding the XML declaration names.
            parser.parse(new InputSource(new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8")));
        } catch (SAXException ex) {
            throw new IOException(ex);
        }

        return session;
    }
}
