/*
 * Reads a session XML file into a Session2 by driving a SessionXmlHandler through an XmlContext.
 * Results are added to the given accumulator, or to a new one when it is null.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;
import com.xk72.util2.XmlContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlModelReader extends AbstractImporter {

	@Override
	public final @NonNull Session2 read(final File session, Session2 accumulator) throws IOException {
		if (accumulator == null) {
			accumulator = new Session2();
		}

		final SessionXmlHandler sessionXmlHandler = new SessionXmlHandler(this, accumulator);
		final XmlContext xmlContext = new XmlContext(sessionXmlHandler);

		// start runs before parse. Because the input is a Reader decoding the file as UTF-8, any
		// encoding named in the XML declaration is not used.
		xmlContext.start();
		try {
			xmlContext.parse(new InputSource(new InputStreamReader(new BufferedInputStream(new FileInputStream(session)),
					"UTF-8")));
		} catch (final SAXException e) {
			// SAX errors are wrapped so that callers only handle IOException.
			throw new IOException(e);
		}

		return accumulator;
	}

}
